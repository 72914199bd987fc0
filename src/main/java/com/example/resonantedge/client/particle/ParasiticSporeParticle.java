/*
 * Client particle for a drifting spore. The Provider builds one per spawn from its sprite set. The
 * constructor randomizes the size and f_107225_, adds a small upward push to the given velocity
 * and sets f_107230_ to 0.85F. Each tick, m_5989_ runs the base update, recomputes f_107230_ from
 * the ratio of f_107224_ to f_107225_, and passes the same sprite set to m_108339_ again.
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

/**
 * Small pale-green spore that drifts slowly upward with the caller's velocity and fades out over
 * the second half of its life.
 */
public final class ParasiticSporeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private ParasiticSporeParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 16 + this.f_107223_.m_188503_(12);
        this.f_107663_ = 0.05F + this.f_107223_.m_188501_() * 0.04F;
        this.f_172258_ = 0.92F;
        this.f_107226_ = -0.004F;
        this.f_107219_ = false;
        this.f_107215_ = velocityX;
        // The 0.005D is added on top of the caller's vertical velocity, so a spore spawned with
        // zero velocity still starts moving up.
        this.f_107216_ = velocityY + 0.005D;
        this.f_107217_ = velocityZ;
        this.m_107253_(0.58F + this.f_107223_.m_188501_() * 0.1F, 0.78F, 0.32F);
        // 0.85F is also the ceiling that the fade in m_5989_ scales down from, so change both
        // together.
        this.f_107230_ = 0.85F;

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // f_107220_ is checked after the base update, so a particle that the base has already
        // ended skips the fade and the sprite call.
        if (this.f_107220_) {
            return;
        }

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Full alpha for the first half of life, then linear to 0.
        if (lifeRatio > 0.5F) {
            // Example: at a ratio of 0.75 this gives 0.85 × (1 − 0.25/0.5) = 0.425, and at 1.0 it
            // gives 0. Math.max keeps a ratio past 1 from producing a negative value.
            this.f_107230_ = Math.max(0.0F, 0.85F * (1.0F - (lifeRatio - 0.5F) / 0.5F));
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
            // The type argument is ignored; every spawn gets the sprite set that was handed to
            // this provider when it was built.
            return new ParasiticSporeParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
