/*
 * Spawns short-lived, tinted, spinning flakes that keep their spawn velocity and shrink and fade
 * over the last part of their life. The nested Provider holds a SpriteSet and builds one particle
 * per spawn request with it. The constructor randomizes life, size, tint, starting angle and spin
 * direction. Each tick then advances the angle, applies the late fade and re-applies the sprite
 * set.
 */
package com.example.resonantedge.client.particle.iron;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class IronArmorBreakFragmentParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;

    private IronArmorBreakFragmentParticle(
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

        // f_107225_ is the divisor of the progress ratio in m_5989_, so it sets how many ticks the
        // fade schedule spans: 10 plus a random draw bounded by 7.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(7);
        // The draw is kept as baseSize so the late shrink in m_5989_ scales from it; a draw of 0.5
        // gives 0.085 + 0.0325 = 0.1175.
        this.baseSize = 0.085F + this.f_107223_.m_188501_() * 0.065F;
        this.f_107663_ = this.baseSize;
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_107219_ = false;
        this.f_107226_ = 0.34F;
        this.f_172258_ = 0.92F;
        this.f_107230_ = 1.0F;

        // The three channel factors rise from 1.02 to 1.08, so the third channel is boosted most;
        // Math.min caps overshoot, e.g. shade 0.95 gives 0.969, 0.988 and 1.026 capped to 1.0.
        float shade = 0.68F + this.f_107223_.m_188501_() * 0.30F;
        this.m_107253_(
                Math.min(1.0F, shade * 1.02F),
                Math.min(1.0F, shade * 1.04F),
                Math.min(1.0F, shade * 1.08F)
        );

        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        // Both angle fields start equal, matching how m_5989_ copies f_107231_ into f_107204_
        // before each step.
        this.f_107204_ = this.f_107231_;
        // The boolean draw picks the spin direction and the float draw the magnitude, from 0.14 up
        // to 0.36 added to the angle per tick.
        this.spinSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.14F + this.f_107223_.m_188501_() * 0.22F);

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once the base tick has set f_107220_, the angle, fade and sprite updates are skipped.
        if (this.f_107220_) {
            return;
        }

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.spinSpeed;

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Alpha and size stay untouched until 58% of the life has passed. After that, fade falls
        // linearly to 0 at the end and size to 55% of baseSize. With a life of 12 at age 9:
        // progress 0.75, fade 1 - 0.17/0.42 ≈ 0.595, size ≈ 0.818 × baseSize.
        if (progress > 0.58F) {
            float fade = Mth.m_14036_(1.0F - (progress - 0.58F) / 0.42F, 0.0F, 1.0F);
            this.f_107230_ = fade;
            this.f_107663_ = this.baseSize * (0.55F + 0.45F * fade);
        }

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        super.m_5744_(consumer, camera, partialTicks);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Keeps the SpriteSet passed to its constructor and hands it to every particle it creates; the
     * particle type argument is not read.
     */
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
            return new IronArmorBreakFragmentParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
