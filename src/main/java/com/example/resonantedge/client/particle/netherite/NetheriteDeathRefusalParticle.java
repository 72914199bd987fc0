/*
 * Shows a still, textured burst that pops up in size, settles slightly, slowly rotates and then
 * fades. An enhanced variant, chosen at spawn, is larger, lives longer, spins faster and settles
 * less. The constructor picks a random size spread, starting angle and spin direction. Each tick,
 * m_5989_ sets quadSize and alpha from age over life and steps the angle. Drawing is left to the
 * inherited rendering, with a fixed light value.
 */
package com.example.resonantedge.client.particle.netherite;

import com.example.resonantedge.client.particle.diamond.DirectTextureParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class NetheriteDeathRefusalParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_death_refusal.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Full size before any random spread is the peak of the pop. Scale is given relative to it.
     */
    private final float initialSize;
    private final float initialAlpha;
    private final float rotationSpeed;
    private final boolean enhanced;

    private NetheriteDeathRefusalParticle(ClientLevel level, double x, double y, double z, boolean enhanced) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        this.enhanced = enhanced;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        this.f_107225_ = enhanced ? 11 : 9;
        // The base of 0.54 for enhanced or 0.46 otherwise is multiplied by a random 0.90 to 1.08.
        // quadSize starts at 0.42 of that, matching where the pop curve begins.
        this.initialSize = (enhanced ? 0.54F : 0.46F) * (0.90F + level.f_46441_.m_188501_() * 0.18F);
        this.quadSize = this.initialSize * 0.42F;
        this.initialAlpha = enhanced ? 1.0F : 0.94F;
        this.f_107230_ = this.initialAlpha;
        // A random whole-degree starting angle, stored in radians.
        this.f_107231_ = (float) Math.toRadians(level.f_46441_.m_188503_(360));
        this.f_107204_ = this.f_107231_;

        // The spin direction is picked at random. The spin rate per tick is 0.018 for enhanced and
        // 0.012 otherwise.
        this.rotationSpeed = (level.f_46441_.m_188499_() ? 1.0F : -1.0F) * (enhanced ? 0.018F : 0.012F);
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        // Rapid pop from a small size up to full size, then a slight settle.
        float scale;
        // For the first 22% of the life the scale rises from 0.42 to 1, and after that it sinks to
        // 0.90 for enhanced or 0.84 otherwise. Enhanced with life 11 at age 2 gives progress 0.18,
        // pop 0.83 and scale ≈ 0.90.
        if (progress < 0.22F) {
            float pop = progress / 0.22F;
            scale = Mth.m_14179_(pop, 0.42F, 1.0F);
        } else {
            float settle = (progress - 0.22F) / 0.78F;
            scale = Mth.m_14179_(settle, 1.0F, this.enhanced ? 0.90F : 0.84F);
        }
        this.quadSize = this.initialSize * scale;

        // Short hold, then smooth fade.
        float fadeStart = 0.46F;
        // Alpha holds until 46% of the life, then falls with the square of a linear ramp. Not
        // enhanced, with life 9 at age 7, gives progress 0.78, fade 0.41 and alpha 0.94 × 0.17 ≈
        // 0.16.
        if (progress <= fadeStart) {
            this.f_107230_ = this.initialAlpha;
        } else {
            float fade = 1.0F - ((progress - fadeStart) / (1.0F - fadeStart));
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(fade * fade, 0.0F, 1.0F);
        }

        // The previous angle is stored before the step so both are on hand for interpolation.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double enhancedFlag,
                double ySpeed,
                double zSpeed
        ) {
            // Only xSpeed is read: a value above 0.5 selects the enhanced variant, and ySpeed and
            // zSpeed are ignored.
            return new NetheriteDeathRefusalParticle(level, x, y, z, enhancedFlag > 0.5D);
        }
    }
}
