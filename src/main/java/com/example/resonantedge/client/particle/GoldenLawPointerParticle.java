/*
 * Motionless client particle whose three spawn "velocity" values carry a scale, an alpha and an
 * ignored third value instead. The Provider passes them straight into the constructor, which
 * zeroes motion, scales f_107663_ and sets f_107230_. m_5989_ skips the superclass tick and only
 * counts f_107224_ up to f_107225_.
 */
package com.example.resonantedge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class GoldenLawPointerParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private GoldenLawPointerParticle(ClientLevel level, double x, double y, double z, double scale, double alpha, double unused, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        // With f_107225_ at 2, the first tick raises f_107224_ to 1 and keeps the particle; the
        // second tick reaches 2 and calls m_107274_.
        this.f_107225_ = 2;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        // Scale passes through Mth.m_14008_ with 0.1 and 2.0 before the 0.205 multiplier; alpha
        // goes through it with 0.0 and 1.0.
        float safeScale = (float) Mth.m_14008_(scale, 0.1D, 2.0D);
        this.f_107663_ = 0.205F * safeScale;
        this.f_107230_ = (float) Mth.m_14008_(alpha, 0.0D, 1.0D);
        this.m_107253_(1.0F, 0.98F, 0.8F);
        this.f_107231_ = 0.0F;
        this.f_107204_ = 0.0F;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        // Copying f_107212_, f_107213_ and f_107214_ into f_107209_, f_107210_ and f_107211_ keeps
        // each pair equal, since nothing in this class writes to the first three.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;
        this.f_107224_++;
        if (this.f_107224_ >= this.f_107225_) {
            // The return skips m_108339_ for a particle that m_107274_ has just ended.
            this.m_107274_();
            return;
        }
        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // A constant, independent of partialTick.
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
            // velocityX, velocityY and velocityZ arrive in the constructor as scale, alpha and the
            // ignored third argument.
            return new GoldenLawPointerParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
