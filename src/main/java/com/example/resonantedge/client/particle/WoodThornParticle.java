/*
 * A thin sprite particle that keeps its spawn velocity, shrinks and fades late in its run, and
 * turns its sprite to follow its motion on screen. The constructor stores the velocity arguments
 * in f_107215_..f_107217_ and seeds size and the other fields. m_5989_ recomputes alpha and size
 * each step from the ratio f_107224_/f_107225_. m_5744_ reads the stored velocity back to set both
 * roll fields before the superclass draw runs. Provider holds one SpriteSet and passes it to every
 * particle it creates, and m_108339_ receives that same set at construction and after each step.
 */
package com.example.resonantedge.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public final class WoodThornParticle extends TextureSheetParticle {
    /**
     * Comes from the Provider and is passed to m_108339_ in the constructor and again after every
     * m_5989_ step.
     */
    private final SpriteSet sprites;
    /**
     * Reference size kept apart from f_107663_, so the late shrink in m_5989_ scales from the
     * starting value instead of compounding step after step.
     */
    private final float baseSize;

    private WoodThornParticle(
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
        this.f_107225_ = 22 + this.f_107223_.m_188503_(7);
        this.baseSize = 0.08F + this.f_107223_.m_188501_() * 0.04F;
        this.f_107663_ = this.baseSize;
        // The spawn velocity is copied here so m_5744_ can read it back as a direction for the
        // sprite's roll.
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_107219_ = false;
        this.f_107226_ = 0.48F;
        this.f_172258_ = 0.97F;
        this.f_107230_ = 1.0F;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once super.m_5989_ has set f_107220_, no fade, resize or sprite update runs.
        if (this.f_107220_) {
            return;
        }

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Past 0.62 the fade runs linearly from 1 to 0 over the remaining 0.38. For example,
        // lifeRatio 0.81 gives fade 1 - 0.19/0.38 = 0.5, so f_107230_ becomes 0.5 and f_107663_
        // becomes baseSize * (0.82 + 0.09) = 0.91 * baseSize.
        if (lifeRatio > 0.62F) {
            float fade = 1.0F - ((lifeRatio - 0.62F) / 0.38F);
            // Clamped at zero in case lifeRatio goes past 1, which would make fade negative.
            this.f_107230_ = Math.max(0.0F, fade);
            // At fade 0 the size bottoms out at 82 percent of baseSize, so the thorn shrinks only
            // a little while it fades out completely.
            this.f_107663_ = this.baseSize * (0.82F + 0.18F * Math.max(0.0F, fade));
        }
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 velocity = new Vec3(this.f_107215_, this.f_107216_, this.f_107217_);
        // With a squared speed at or below 1e-6 the direction is too short to give a stable angle,
        // so both roll fields are left as they were.
        if (velocity.m_82556_() > 1.0E-6D) {
            // Align the sprite's roll with the velocity projected onto the screen plane
            Vector3f forward = camera.m_253058_();
            Vector3f up = camera.m_253028_();
            // right is forward crossed with up, normalized. screenX and screenY are the velocity's
            // dot products with right and up, which gives its components in the screen plane.
            Vector3f right = new Vector3f(forward).cross(up).normalize();

            double screenX = velocity.f_82479_ * right.x() + velocity.f_82480_ * right.y() + velocity.f_82481_ * right.z();
            double screenY = velocity.f_82479_ * up.x() + velocity.f_82480_ * up.y() + velocity.f_82481_ * up.z();
            // Measures the roll from screen-up. Motion straight along up gives atan2(0, 1) = 0,
            // and motion straight along right gives atan2(-1, 0) = -π/2.
            float targetRoll = (float) Math.atan2(-screenX, screenY);
            // Both roll fields get the same value, so any blend between them yields this angle and
            // the sprite does not sweep from an older one.
            this.f_107204_ = targetRoll;
            this.f_107231_ = targetRoll;
        }
        super.m_5744_(vertexConsumer, camera, partialTick);
    }

    @Override
    public net.minecraft.client.particle.ParticleRenderType m_7556_() {
        return net.minecraft.client.particle.ParticleRenderType.f_107431_;
    }

    /**
     * One instance holds the SpriteSet, and m_6966_ builds a new particle on each call without
     * using the type argument.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double velocityX,
                double velocityY,
                double velocityZ
        ) {
            return new WoodThornParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
