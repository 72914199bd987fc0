/*
 * Spawns a tiny, near-white, spinning sparkle whose light value is fixed rather than read from its
 * surroundings. It grows quickly early in its short life and fades out over the second half. The
 * Provider passes its SpriteSet into each particle, and the constructor randomizes life, size,
 * tint and spin. Each tick steps the angle, recomputes size and alpha from progress and re-applies
 * the sprite set.
 */
package com.example.resonantedge.client.particle.iron;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class IronSharpenGlintParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;

    private IronSharpenGlintParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        // Life is 6 plus a random draw bounded by 3, far shorter than the fragment's.
        this.f_107225_ = 6 + this.f_107223_.m_188503_(3);
        // A draw of 0.5 gives a base size of 0.085 + 0.0175 = 0.1025.
        this.baseSize = 0.085F + this.f_107223_.m_188501_() * 0.035F;
        this.f_107663_ = this.baseSize;
        this.f_107219_ = false;
        // f_107226_ is 0 here, where the fragment uses 0.34.
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.9F;
        this.f_107230_ = 0.92F;

        // Each channel has a high floor (0.90, 0.93, 0.97) plus a small random share, keeping the
        // tint close to white.
        this.m_107253_(
                0.90F + this.f_107223_.m_188501_() * 0.10F,
                0.93F + this.f_107223_.m_188501_() * 0.07F,
                0.97F + this.f_107223_.m_188501_() * 0.03F
        );

        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // The spin magnitude is 0.06 to 0.14 per tick, slower than the fragment's.
        this.spinSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.06F + this.f_107223_.m_188501_() * 0.08F);

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spinSpeed;

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Size eases from 65% to full over the first quarter, and alpha holds until 45% and then
        // falls linearly to 0. With a life of 8: age 1 gives progress 0.125, size 0.825 × base and
        // alpha 0.92. Age 6 gives progress 0.75 and alpha 0.92 × (1 - 0.30/0.55) ≈ 0.418.
        float sizeProgress = progress < 0.25F ? Mth.m_14179_(progress / 0.25F, 0.65F, 1.0F) : 1.0F;
        float alphaProgress = progress < 0.45F
                ? 1.0F
                : Mth.m_14036_(1.0F - (progress - 0.45F) / 0.55F, 0.0F, 1.0F);

        this.f_107663_ = this.baseSize * sizeProgress;
        this.f_107230_ = 0.92F * alphaProgress;
        this.m_108339_(this.sprites);
    }

    /**
     * Returns one constant packed light value for every frame, so the glint's brightness does not
     * depend on the light where it is.
     */
    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0;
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
            return new IronSharpenGlintParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
