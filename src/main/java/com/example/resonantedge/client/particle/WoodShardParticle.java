/*
 * Client particle that keeps the spawn velocity and fades and shrinks late in its run, with the
 * sprite's roll set at draw time from the camera-relative direction of its velocity. The
 * constructor picks a size and a random shade, and m_5989_ runs after the superclass tick and
 * handles the fade. m_5744_ computes the roll just before handing off to the superclass draw, so
 * this class never advances the roll per tick.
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

public final class WoodShardParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private WoodShardParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 18 + this.f_107223_.m_188503_(9);
        this.baseSize = 0.11F + this.f_107223_.m_188501_() * 0.06F;
        this.f_107663_ = this.baseSize;
        this.f_107215_ = velocityX;
        this.f_107216_ = velocityY;
        this.f_107217_ = velocityZ;
        this.f_107219_ = false;
        this.f_107226_ = 0.38F;
        this.f_172258_ = 0.96F;
        this.f_107230_ = 1.0F;
        float shade = 0.88F + this.f_107223_.m_188501_() * 0.12F;
        // One random shade sets all three channels, the second at 94% and the third at 82% of it.
        this.m_107253_(shade, shade * 0.94F, shade * 0.82F);
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // After ratio 0.68, fade drops from 1 to 0 at ratio 1; it sets f_107230_ directly and sets
        // f_107663_ to between 1.0 and 0.72 of baseSize. Ratio 0.84 gives a fade of 0.5 and a size
        // of 0.86 baseSize.
        if (lifeRatio > 0.68F) {
            float fade = 1.0F - ((lifeRatio - 0.68F) / 0.32F);
            fade = Math.max(0.0F, fade);
            this.f_107230_ = fade;
            this.f_107663_ = this.baseSize * (0.72F + fade * 0.28F);
        }

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        // Align the sprite's roll with the on-screen direction of travel
        Vec3 velocity = new Vec3(this.f_107215_, this.f_107216_, this.f_107217_);
        // When m_82556_ is at or below 1.0E-6 the roll is left as it was, so a shard that has
        // almost stopped keeps its last angle instead of taking one from near-zero components.
        if (velocity.m_82556_() > 1.0E-6D) {
            org.joml.Vector3f forward = camera.m_253058_();
            org.joml.Vector3f up = camera.m_253028_();
            // right is the normalised cross product of the vectors named forward and up, giving an
            // axis perpendicular to both.
            org.joml.Vector3f right = new org.joml.Vector3f(forward).cross(up).normalize();
            // Dot products with right and up project the velocity onto those two screen axes.
            double screenX = velocity.f_82479_ * right.x() + velocity.f_82480_ * right.y() + velocity.f_82481_ * right.z();
            double screenY = velocity.f_82479_ * up.x() + velocity.f_82480_ * up.y() + velocity.f_82481_ * up.z();
            // atan2(-screenX, screenY) gives 0 when motion points straight along up, and -π/2 when
            // it points along right (screenX 1, screenY 0).
            float targetRoll = (float) Math.atan2(-screenX, screenY);
            // Both roll fields take the target, so no difference between them remains for the
            // superclass draw.
            this.f_107204_ = targetRoll;
            this.f_107231_ = targetRoll;
        }

        // The superclass call comes last so that the draw uses the roll written just above.
        super.m_5744_(consumer, camera, partialTick);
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
            return new WoodShardParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
