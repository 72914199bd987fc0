/*
 * Draws a flat, square, upright plate that stands across a horizontal facing direction and fades
 * out over a short life. The provider passes the spawn's xSpeed and zSpeed in as that facing and
 * the rounded ySpeed as a mode from 0 to 2. The mode picks the life length, size and starting
 * alpha. Each tick m_5989_ lowers alpha after a mode-dependent point. Each frame m_5744_ builds
 * the four corners from the facing, the camera-relative position and a size that grows in at
 * spawn.
 */
package com.example.resonantedge.client.particle.iron;

import com.example.resonantedge.client.particle.diamond.DirectTextureParticle;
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
import org.joml.Vector3f;

public final class IronWallPlateParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/iron/iron_wall_plate.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Unit horizontal facing, taken from the spawn's x and z speeds. It is fixed for the
     * particle's life, so the plate never turns.
     */
    private final float facingX;
    private final float facingZ;
    /**
     * 0, 1 or 2, taken from the spawn's ySpeed. Mode 2 makes the largest and most opaque plate,
     * with the shortest life.
     */
    private final int mode;
    private final float baseHalfSize;
    private final float initialAlpha;

    /**
     * The speed arguments carry facing and mode rather than motion, so the super call gets zero
     * speed and the velocity fields are cleared again below.
     */
    private IronWallPlateParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        Vec3 facing = new Vec3(xSpeed, 0.0D, zSpeed);
        // A facing of near-zero length cannot be normalised, so it falls back to +Z and the plate
        // still renders.
        if (facing.m_82556_() <= 0.0001D) {
            facing = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            facing = facing.m_82541_();
        }

        this.facingX = (float) facing.f_82479_;
        this.facingZ = (float) facing.f_82481_;
        // Rounding and then clamping means, for example, ySpeed 1.6 gives mode 2, 0.4 gives mode
        // 0, and -3 also gives mode 0.
        this.mode = Mth.m_14045_((int) Math.round(ySpeed), 0, 2);

        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        // Per-mode table: f_107225_ (the life in ticks) is 6, 7 or 9, the half-size is 0.34, 0.25
        // or 0.22, and the starting alpha is 0.92, 0.62 or 0.34 for modes 2, 1 and 0.
        if (this.mode == 2) {
            this.f_107225_ = 6;
            this.baseHalfSize = 0.34F;
            this.initialAlpha = 0.92F;
        } else if (this.mode == 1) {
            this.f_107225_ = 7;
            this.baseHalfSize = 0.25F;
            this.initialAlpha = 0.62F;
        } else {
            this.f_107225_ = 9;
            this.baseHalfSize = 0.22F;
            this.initialAlpha = 0.34F;
        }

        this.f_107230_ = this.initialAlpha;
        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        // The age over the life, clamped to 0..1.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        // Alpha keeps its constructor value until progress passes fadeStart, then falls linearly
        // to 0. In mode 2 with life 6, age 4 gives progress 0.667, fade 0.667 and alpha 0.92 ×
        // 0.667 ≈ 0.61.
        float fadeStart = this.mode == 0 ? 0.30F : 0.50F;
        if (progress > fadeStart) {
            float fade = 1.0F - ((progress - fadeStart) / (1.0F - fadeStart));
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(fade, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.m_90583_();

        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camPos.f_82479_);
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camPos.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camPos.f_82481_);

        // Adds partialTicks so the size changes smoothly between ticks.
        float progress = Mth.m_14036_((this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // The size grows from 0 to full over the first 22% of the life. In mode 2 at age 0 with
        // partialTicks 0.5, progress is 0.083, spawnScale is 0.379, contactScale is 1.11, and
        // halfSize is 0.34 × 0.379 × 1.11 ≈ 0.143.
        float spawnScale = Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F);
        float contactScale = this.mode == 2 ? 1.0F + (1.0F - progress) * 0.12F : 1.0F;
        float halfSize = this.baseHalfSize * spawnScale * contactScale;

        // Rotating the facing a quarter turn in the horizontal plane gives the plate's width axis,
        // so the quad faces along the facing. A facing of (0, 0, 1) gives a tangent of (-1, 0, 0).
        Vector3f tangent = new Vector3f(-this.facingZ, 0.0F, this.facingX).mul(halfSize);
        Vector3f upOffset = new Vector3f(0.0F, halfSize, 0.0F);
        Vector3f center = new Vector3f(px, py, pz);

        Vector3f bottomLeft = new Vector3f(center).sub(tangent).sub(upOffset);
        Vector3f topLeft = new Vector3f(center).sub(tangent).add(upOffset);
        Vector3f topRight = new Vector3f(center).add(tangent).add(upOffset);
        Vector3f bottomRight = new Vector3f(center).add(tangent).sub(upOffset);

        int packedLight = this.m_6355_(partialTicks);
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);

        // The vertices go bottom-left, top-left, top-right, bottom-right, with v = 1 at the
        // bottom, so the texture is drawn upright.
        consumer.m_5483_(bottomLeft.x(), bottomLeft.y(), bottomLeft.z())
                .m_7421_(0.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        consumer.m_5483_(topLeft.x(), topLeft.y(), topLeft.z())
                .m_7421_(0.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        consumer.m_5483_(topRight.x(), topRight.y(), topRight.z())
                .m_7421_(1.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        consumer.m_5483_(bottomRight.x(), bottomRight.y(), bottomRight.z())
                .m_7421_(1.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Gives ySpeed the extra meaning of the mode and xSpeed and zSpeed the meaning of the facing.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            return new IronWallPlateParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
