/*
 * Motionless client particle that shows its sprite at a caller-given rotation, scale and alpha,
 * passed in through the spawn call's three velocity values. The constructor zeroes motion and
 * fixes those properties. m_5989_ does not call the superclass tick; it only advances f_107224_
 * and calls m_107274_ on reaching f_107225_, so each particle ends on its second tick and never
 * turns.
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

public final class GoldenLawWheelParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private GoldenLawWheelParticle(ClientLevel level, double x, double y, double z, double rotation, double scale, double alpha, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        this.f_107225_ = 2;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        // The scale is run through Mth.m_14008_ with 0.1 and 1.5, then multiplied by 0.7; alpha
        // goes through it with 0.0 and 1.0.
        float safeScale = (float) Mth.m_14008_(scale, 0.1D, 1.5D);
        this.f_107663_ = 0.7F * safeScale;
        this.f_107230_ = (float) Mth.m_14008_(alpha, 0.0D, 1.0D);
        this.m_107253_(1.0F, 1.0F, 1.0F);
        // The rotation is used as given, with no clamp, and both roll fields get it, so the sprite
        // is drawn at that angle from the start.
        this.f_107231_ = (float) rotation;
        this.f_107204_ = this.f_107231_;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // f_107231_ is never changed after the constructor, so this copy keeps both roll fields at
        // the spawn angle.
        this.f_107204_ = this.f_107231_;
        this.f_107224_++;
        // f_107224_ goes from 0 to 1 and the particle is kept; it then goes from 1 to 2, meets
        // f_107225_ and ends the particle before m_108339_ is reached.
        if (this.f_107224_ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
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
            // The velocity arguments map in order to rotation, scale and alpha.
            return new GoldenLawWheelParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
