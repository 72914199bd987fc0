/*
 * Client particle whose size and f_107230_ follow fixed curves over the ratio of f_107224_ to
 * f_107225_, while its roll turns by a per-particle rotationSpeed. The nested Provider holds one
 * SpriteSet and builds a particle from each spawn's position and velocity. The constructor picks a
 * random baseSize, speed and starting roll, and m_5989_ reshapes the particle after the superclass
 * tick has run.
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

public final class GoldSparkleParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;
    private final float rotationSpeed;

    private GoldSparkleParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 10 + this.f_107223_.m_188503_(7);
        this.baseSize = 0.105F + this.f_107223_.m_188501_() * 0.055F;
        // Starting at 0.35 of baseSize matches the growth curve in m_5989_ at ratio zero, so the
        // first tick brings no jump in size.
        this.f_107663_ = this.baseSize * 0.35F;
        this.m_107253_(1.0F, 0.86F, 0.24F);
        this.baseAlpha = 0.95F;
        this.f_107230_ = this.baseAlpha;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.92F;
        this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.1F;
        // The same random angle goes into both roll fields, so the particle starts with no
        // difference between them.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once the superclass tick has set f_107220_, the size, roll and alpha updates below are
        // skipped.
        if (this.f_107220_) {
            return;
        }

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // The old roll is saved before rotationSpeed is added; swapping these two lines would
        // leave both fields equal.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float sizeFactor;
        // Size grows from 0.35 to 1.2 of baseSize over the first 0.22 of the ratio, then shrinks
        // linearly to 0.48 at ratio 1; at ratio 0.61, shrinkRatio is 0.5 and the factor is 0.84.
        if (lifeRatio < 0.22F) {
            sizeFactor = 0.35F + (lifeRatio / 0.22F) * 0.85F;
        } else {
            float shrinkRatio = (lifeRatio - 0.22F) / 0.78F;
            sizeFactor = 1.2F - shrinkRatio * 0.72F;
        }
        // The 0.35 floor only applies once the ratio passes about 1.14, since the shrink branch
        // still gives 0.48 at ratio 1.
        this.f_107663_ = this.baseSize * Math.max(0.35F, sizeFactor);

        // f_107230_ rises from zero to baseAlpha by ratio 0.18, holds until 0.58, then falls to
        // zero at ratio 1; at ratio 0.79 fade is 0.5, giving 0.475.
        if (lifeRatio < 0.18F) {
            this.f_107230_ = this.baseAlpha * (lifeRatio / 0.18F);
        } else if (lifeRatio > 0.58F) {
            float fade = 1.0F - ((lifeRatio - 0.58F) / 0.42F);
            this.f_107230_ = this.baseAlpha * Math.max(0.0F, fade);
        } else {
            this.f_107230_ = this.baseAlpha;
        }

        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Returns the same constant whatever partialTick is.
        return 0x00F000F0;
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
            return new GoldSparkleParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
