/*
 * A spark drawn as a thin textured line that m_5744_ builds itself instead of using the superclass
 * quad. The draw makes four corners from a half length and half thickness and turns them by a copy
 * of camera.m_253121_() plus the blended roll. It then offsets them to the camera-relative
 * position and writes them to the VertexConsumer. The constructor picks a short, thick, slightly
 * spinning line when spawned with motion, or a longer, thinner, unrotated one when still. m_5989_
 * only advances the roll pair and fades alpha past progress 0.55. The late thinning and shortening
 * is computed per frame in m_5744_ using partialTick.
 */
package com.example.resonantedge.client.particle.diamond;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LightPathSparkParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/light_path_spark.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final boolean moving;
    private final float initialAlpha;
    /**
     * The unscaled half extents of the line. m_5744_ scales these each frame and never reads
     * quadSize.
     */
    private final float baseLineHalfLength;
    private final float baseLineHalfThickness;
    private final float rotationSpeed;

    private LightPathSparkParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        double speedSq = velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ;
        this.moving = speedSq > 1.0E-6D;

        // Still sparks use 10 for f_107225_, against 8 for moving ones.
        this.f_107225_ = moving ? 8 : 10;
        if (moving) {
            this.baseLineHalfLength = 0.145F;
            this.baseLineHalfThickness = 0.025F;
        } else {
            this.baseLineHalfLength = 0.215F;
            this.baseLineHalfThickness = 0.018F;
        }
        // baseSize and quadSize get the half length for the superclass's use, while the custom
        // draw reads the two half-extent fields directly.
        this.baseSize = baseLineHalfLength;
        this.quadSize = this.baseSize;

        this.initialAlpha = moving ? 0.88F : 0.82F;
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 0.88F;
        this.f_107228_ = 0.99F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = moving ? 0.88F : 1.0F;

        if (moving) {
            // (r - 0.5) * 0.18 keeps the starting tilt near zero, and the spin factor of 0.035 is
            // far smaller than the shard particles use, so a moving spark barely turns.
            this.f_107231_ = (this.f_107223_.m_188501_() - 0.5F) * 0.18F;
            this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.035F;
        } else {
            this.f_107231_ = 0.0F;
            this.rotationSpeed = 0.0F;
        }
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The old roll is saved before spin is added, which gives m_5744_ a previous and a current
        // value to blend.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        // Alpha is set to initialAlpha up to progress 0.55, then fades to zero at 1. Progress
        // 0.775 gives fade 0.5, so a moving spark shows 0.44.
        if (progress > 0.55F) {
            float fade = 1.0F - ((progress - 0.55F) / 0.45F);
            fade = Mth.m_14036_(fade, 0.0F, 1.0F);
            this.f_107230_ = this.initialAlpha * fade;
        } else {
            this.f_107230_ = this.initialAlpha;
        }
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 cameraPosition = camera.m_90583_();
        // Each axis is blended between its field pair with Mth.m_14139_ by partialTick and taken
        // relative to camera.m_90583_(), so the corners are built in camera-relative space.
        float renderX = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPosition.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPosition.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPosition.f_82481_);

        // A new Quaternionf copy is made so that rotateZ below changes only this local rotation,
        // not the camera's.
        Quaternionf rotation = new Quaternionf(camera.m_253121_());
        // Blends the previous and current roll. When the result is exactly zero, the extra rotateZ
        // is skipped.
        float interpolatedRoll = Mth.m_14179_(partialTick, this.f_107204_, this.f_107231_);
        if (interpolatedRoll != 0.0F) {
            rotation.rotateZ(interpolatedRoll);
        }

        // Thin the line out and shorten it slightly near the end of its life
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
        // Adding partialTick to the count gives a per-frame progress, so the thinning moves
        // smoothly between steps instead of jumping once per step.
        float lengthScale = 1.0F;
        float thicknessScale = 1.0F;
        // From progress 0.60, end falls from 1 to 0, taking thickness down to 35 percent and
        // length to 90 percent. At progress 0.80, end is 0.5, so a still spark's half extents are
        // 0.215 * 0.95 ≈ 0.204 by 0.018 * 0.675 ≈ 0.012.
        if (progress > 0.60F) {
            float end = Mth.m_14036_(1.0F - ((progress - 0.60F) / 0.40F), 0.0F, 1.0F);
            thicknessScale = 0.35F + end * 0.65F;
            lengthScale = 0.90F + end * 0.10F;
        }
        float halfLength = this.baseLineHalfLength * lengthScale;
        float halfThickness = this.baseLineHalfThickness * thicknessScale;

        // The corners sit in local space with the long axis along x, in loop order: bottom-left,
        // top-left, top-right, bottom-right.
        Vector3f[] corners = new Vector3f[]{
                new Vector3f(-halfLength, -halfThickness, 0.0F),
                new Vector3f(-halfLength, halfThickness, 0.0F),
                new Vector3f(halfLength, halfThickness, 0.0F),
                new Vector3f(halfLength, -halfThickness, 0.0F)
        };

        // Each corner is rotated before it is moved. Doing it the other way would swing the world
        // offset around the origin.
        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.add(renderX, renderY, renderZ);
        }

        int light = this.m_6355_(partialTick);
        // The color and alpha floats are scaled to 0 to 255 ints and passed through Mth.m_14045_
        // with bounds 0 and 255.
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int particleAlpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        // The u coordinate runs opposite to x: the left corners get u 1 and the right corners get
        // u 0, so the texture's u = 0 edge lies at +halfLength. v is 0 on the top edge.
        vertexConsumer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z())
                .m_7421_(1.0F, 1.0F)
                .m_6122_(red, green, blue, particleAlpha)
                .m_85969_(light)
                .m_5752_();
        vertexConsumer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z())
                .m_7421_(1.0F, 0.0F)
                .m_6122_(red, green, blue, particleAlpha)
                .m_85969_(light)
                .m_5752_();
        vertexConsumer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z())
                .m_7421_(0.0F, 0.0F)
                .m_6122_(red, green, blue, particleAlpha)
                .m_85969_(light)
                .m_5752_();
        vertexConsumer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z())
                .m_7421_(0.0F, 1.0F)
                .m_6122_(red, green, blue, particleAlpha)
                .m_85969_(light)
                .m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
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
            return new LightPathSparkParticle(level, x, y, z, velocityX, velocityY, velocityZ);
        }
    }
}
