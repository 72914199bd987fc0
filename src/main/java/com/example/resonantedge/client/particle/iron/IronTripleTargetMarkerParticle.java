/*
 * Short-lived client marker. The Provider creates one per spawn with its sprite set. The
 * constructor fixes f_107225_ at 10, zeroes the three velocity fields and sets the colour and
 * f_107230_. Each tick, m_5989_ runs the base update, derives f_107230_ from the clamped ratio of
 * f_107224_ to f_107225_, and passes the sprite set to m_108339_ again. m_6355_ returns a
 * constant, so its result never depends on partialTicks.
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

/**
 * Steel-white marker sprite that stays where it is spawned, holds its alpha over the first half of
 * its span and then fades to zero.
 */
public final class IronTripleTargetMarkerParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private IronTripleTargetMarkerParticle(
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

        this.f_107225_ = 10;
        this.f_107663_ = 0.22F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // These are the fields the spore particle sets from the caller's velocity; zeroing them
        // here after super keeps the marker where it was spawned, whatever speed the spawner
        // passed.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107230_ = 0.9F;
        this.m_107253_(0.86F, 0.90F, 0.96F);

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // This check runs after the base update, so a marker that the base has already ended skips
        // the fade and the sprite call.
        if (this.f_107220_) {
            return;
        }

        // Clamping keeps progress in 0..1 even if f_107224_ runs past f_107225_, so the fade below
        // can never produce a value under 0.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // With f_107225_ = 10: an f_107224_ of 4 gives 0.4 and keeps 0.9; 8 gives 0.8 and 0.9 × (1
        // − 0.3/0.5) = 0.36; 10 gives 0.
        this.f_107230_ = progress < 0.5F ? 0.9F : 0.9F * (1.0F - (progress - 0.5F) / 0.5F);
        this.m_108339_(this.sprites);
    }

    @Override
    public int m_6355_(float partialTicks) {
        // This is a constant for every partialTicks and every position; TrialDetectionParticle
        // returns the same value.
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
            // The speeds are forwarded to the constructor, which overrides them, as it does every
            // other motion setting.
            return new IronTripleTargetMarkerParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
