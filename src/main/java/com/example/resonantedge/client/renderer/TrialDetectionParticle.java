/*
 * Client mote that moves in a straight line from its spawn point to spawn + delta. The Provider
 * treats the spawn's last three arguments as that delta. The constructor stores the start and the
 * delta and passes zero velocity to super. Each tick, m_5989_ does its own aging instead of
 * calling the base update: it sets the position to start + delta × progress, fades f_107230_ over
 * the last third, and calls m_108339_ with the sprite set.
 */
package com.example.resonantedge.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

/**
 * Trial detection mote: travels in a straight line from its spawn point to spawn + (xd, yd, zd)
 * over its life, without physics, and fades over the last third.
 */
public final class TrialDetectionParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * The start and delta are fixed at construction. Each tick the position is recomputed from
     * them rather than by adding up steps, so rounding cannot make the end point drift.
     */
    private final double startX;
    private final double startY;
    private final double startZ;
    private final double deltaX;
    private final double deltaY;
    private final double deltaZ;

    private TrialDetectionParticle(ClientLevel level, double x, double y, double z, double deltaX, double deltaY, double deltaZ, SpriteSet sprites) {
        // Zero velocity is passed here because the position is set directly each tick, not moved
        // by speed.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;

        this.f_107225_ = 14 + this.f_107223_.m_188503_(6);
        this.f_107663_ = 0.08F + this.f_107223_.m_188501_() * 0.04F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.m_107253_(0.55F, 0.85F, 1.0F);
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        // This copies f_107212_–f_107214_ into f_107209_–f_107211_ before the move, so those
        // fields hold the previous tick's values; super.m_5989_ is never called, so nothing else
        // here updates them.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The post-increment means the test sees the old count. Example with f_107225_ = 14: an
        // old value of 13 passes and becomes 14, progress is 1.0, and the mote sits exactly at
        // spawn + delta with f_107230_ at 0. On the next tick the old value 14 fails the test and
        // m_107274_ ends it.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        this.m_107264_(this.startX + this.deltaX * progress, this.startY + this.deltaY * progress, this.startZ + this.deltaZ * progress);
        if (progress > 0.66F) {
            // Example: at progress 0.83, 1 − 0.17/0.34 = 0.5.
            this.f_107230_ = Math.max(0.0F, 1.0F - (progress - 0.66F) / 0.34F);
        }
        this.m_108339_(this.sprites);
    }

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
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double deltaX, double deltaY, double deltaZ) {
            // The last three spawn arguments are read as the whole displacement, not as a speed.
            return new TrialDetectionParticle(level, x, y, z, deltaX, deltaY, deltaZ, this.sprites);
        }
    }
}
