/*
 * Draws a small spinning shard that keeps its spawn velocity. The constructor randomizes
 * f_107225_, size, alpha, spin and starting angle, and sets f_172258_ to 0.93. On each tick,
 * m_5989_ advances the angle, grows then shrinks quadSize, and fades f_107230_ after progress
 * 0.55.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class ResonanceShardParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/resonance_shard.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final float initialSize;
    private final float initialAlpha;
    private final float rotationSpeed;

    private ResonanceShardParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // 11 plus a random offset from m_188503_(7), so the shards do not all finish together.
        this.f_107225_ = 11 + this.f_107223_.m_188503_(7);
        // For m_188501_ values between 0 and 1, the size ranges from 0.065 to 0.11.
        this.initialSize = 0.065F + this.f_107223_.m_188501_() * 0.045F;
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;

        this.initialAlpha = 0.78F + this.f_107223_.m_188501_() * 0.15F;
        this.f_107230_ = this.initialAlpha;

        // Пастельно-циановая стеклянная крошка.
        this.f_107227_ = 0.76F;
        this.f_107228_ = 0.96F;
        this.f_107229_ = 1.00F;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.93F;

        // Spin of up to ±0.16 per tick, in either direction.
        this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.32F;
        // Random starting angle; f_107204_ is set to the same value so both match before the first
        // tick copies it again.
        this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2.0D);
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        // progress is not clamped here; the Math.max below keeps alpha from going negative.
        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        // Grows from 0.58 to 1.0 of initialSize over the first 18%, then shrinks 0.22 per unit of
        // progress; at progress 0.59, the size is 0.91 × initialSize.
        if (progress < 0.18F) {
            this.quadSize = this.initialSize * (0.58F + (progress / 0.18F) * 0.42F);
        } else {
            this.quadSize = this.initialSize * (1.0F - (progress - 0.18F) * 0.22F);
        }

        // Alpha holds until 0.55, then falls linearly to zero at 1.0; progress 0.775 gives half of
        // initialAlpha.
        if (progress > 0.55F) {
            this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - ((progress - 0.55F) / 0.45F)));
        }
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
            // Forwards all spawn arguments unchanged, so the shard moves with the given speeds.
            return new ResonanceShardParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
