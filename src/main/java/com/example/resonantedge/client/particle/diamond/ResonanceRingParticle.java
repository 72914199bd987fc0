/*
 * Draws a ring that stays in place, grows and fades out. The Provider turns xSpeed into a strong
 * or weak flag and ignores the other speeds. On each tick, m_5989_ eases quadSize from initialSize
 * toward maximumSize and reduces f_107230_ with the square of the remaining progress.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class ResonanceRingParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/resonance_ring.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final float initialSize;
    private final float maximumSize;
    private final float initialAlpha;

    private ResonanceRingParticle(ClientLevel level, double x, double y, double z, boolean strong) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        // A strong ring has f_107225_ 13 and runs from 0.28 to 0.92 at alpha 0.72; a weak one has
        // 9, 0.20 to 0.60, and 0.55.
        this.f_107225_ = strong ? 13 : 9;
        this.initialSize = strong ? 0.28F : 0.20F;
        this.maximumSize = strong ? 0.92F : 0.60F;
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;

        this.initialAlpha = strong ? 0.72F : 0.55F;
        this.f_107230_ = this.initialAlpha;

        // Пастельная циановая гамма.
        this.f_107227_ = 0.78F;
        this.f_107228_ = 0.97F;
        this.f_107229_ = 1.00F;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // Zeroed again after the superclass constructor, which already received zero speeds.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        // Ease-out curve, where growth is fastest early. For a weak ring at f_107224_ 3 of 9:
        // progress 0.333 gives eased 0.556, so size 0.422 and alpha 0.55 × 0.444 ≈ 0.244.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        this.quadSize = initialSize + (maximumSize - initialSize) * eased;
        this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - progress) * (1.0F - progress));
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        public @Nullable Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            // xSpeed only acts as a flag, with 0.5 as the threshold; ySpeed and zSpeed are unused.
            boolean strong = xSpeed >= 0.5D;
            return new ResonanceRingParticle(level, x, y, z, strong);
        }
    }
}
