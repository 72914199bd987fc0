/*
 * Client particle that keeps the spawn velocity, spins at a random signed rate in a random shade,
 * and fades and shrinks together over its last stretch. The constructor picks the size, shade,
 * starting roll and spin, and sets f_107219_ true and f_107226_ to 0.78. m_5989_ runs after the
 * superclass tick, advances the roll, and applies the late fade through f_107230_ and f_107663_.
 */
package com.example.resonantedge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

public final class RockShardParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float rotationSpeed;

    private RockShardParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 14 + this.f_107223_.m_188503_(7);
        this.baseSize = 0.20F + this.f_107223_.m_188501_() * 0.10F;
        this.f_107663_ = this.baseSize;
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_107219_ = true;
        this.f_107226_ = 0.78F;
        this.f_172258_ = 0.94F;
        // One random shade drives all three channels, with the second at 96% and the third at 90%
        // of it, so shards differ in brightness but keep the same ratio between channels.
        float shade = 0.72F + this.f_107223_.m_188501_() * 0.22F;
        this.m_107253_(shade, shade * 0.96F, shade * 0.90F);
        this.f_107230_ = 1.0F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // m_188499_ picks the sign, and the magnitude is 0.12 plus a random multiple of 0.18.
        this.rotationSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.12F + this.f_107223_.m_188501_() * 0.18F);
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The old roll is saved before rotationSpeed is added, so the two roll fields stay one
        // step apart.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Past ratio 0.72, fade falls from 1 to 0 at ratio 1; it sets f_107230_ directly and sets
        // f_107663_ to between 1.0 and 0.82 of baseSize. At ratio 0.86 fade is 0.5, giving an
        // alpha of 0.5 and a size of 0.91 baseSize.
        if (lifeRatio > 0.72F) {
            float fade = 1.0F - ((lifeRatio - 0.72F) / 0.28F);
            this.f_107230_ = Math.max(0.0F, fade);
            // Math.max keeps the size factor at or above 0.82 even if the ratio passes 1.
            this.f_107663_ = this.baseSize * (0.82F + 0.18F * Math.max(0.0F, fade));
        }

        this.m_108339_(this.sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
            return new RockShardParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
