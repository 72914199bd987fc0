/*
 * Client particle that keeps only a small part of the spawn's horizontal velocity, grows to full
 * size early, sways its roll back and forth around zero, and fades at the end. The constructor
 * stores baseSize, a random sway phase and speed, and picks one of three tints. m_5989_ runs after
 * the superclass tick and recomputes roll, f_107663_ and f_107230_ from f_107224_ and its ratio to
 * f_107225_.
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

public final class NaturalShacklesParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float swayPhase;
    private final float swaySpeed;

    private NaturalShacklesParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 50 + this.f_107223_.m_188503_(21);
        this.baseSize = 0.42F + this.f_107223_.m_188501_() * 0.2F;
        this.f_107663_ = this.baseSize;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.97F;
        // Only 4% of the horizontal spawn velocity is kept, and the vertical part is dropped, so
        // that field starts at zero.
        this.f_107215_ = velocityX * 0.04D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = velocityZ * 0.04D;
        // This starting tilt lasts only until the first tick, when m_5989_ replaces the roll with
        // the sway value.
        this.f_107231_ = (this.f_107223_.m_188501_() - 0.5F) * 0.36F;
        this.f_107204_ = this.f_107231_;
        this.swayPhase = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.swaySpeed = 0.16F + this.f_107223_.m_188501_() * 0.08F;

        float colorVariant = this.f_107223_.m_188501_();
        if (colorVariant < 0.30F) {
            this.m_107253_(0.20F, 0.52F, 0.16F);
        } else if (colorVariant < 0.65F) {
            this.m_107253_(0.30F, 0.68F, 0.20F);
        } else {
            this.m_107253_(0.46F, 0.78F, 0.26F);
        }

        // 0.92 equals the value the fade formula gives at ratio 0.70, so the fade starts without a
        // jump.
        this.f_107230_ = 0.92F;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        this.f_107204_ = this.f_107231_;
        // The roll is set, not accumulated: it is the sine of swayPhase plus f_107224_ times
        // swaySpeed, scaled by 0.055, so it swings between -0.055 and 0.055 instead of spinning.
        float wave = (float) Math.sin(this.swayPhase + (float) this.f_107224_ * this.swaySpeed);
        this.f_107231_ = wave * 0.055F;

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Over the first 0.18 of the ratio the size rises from 0.68 to the full baseSize; at ratio
        // 0.09 the factor is 0.68 + 0.5 * 0.32 = 0.84.
        if (lifeRatio < 0.18F) {
            this.f_107663_ = this.baseSize * (0.68F + (lifeRatio / 0.18F) * 0.32F);
        } else {
            this.f_107663_ = this.baseSize;
        }

        // After ratio 0.70, f_107230_ falls linearly from 0.92 to zero at ratio 1; ratio 0.85
        // gives 0.46.
        if (lifeRatio > 0.70F) {
            this.f_107230_ = Math.max(0.0F, 0.92F * (1.0F - ((lifeRatio - 0.70F) / 0.30F)));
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
            return new NaturalShacklesParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
