/*
 * Draws a wide, flat, upright textured band that spans sideways across the horizontal direction
 * given by the spawn velocity, instead of facing the camera. The constructor reads the velocity
 * once to fix a horizontal right axis, then zeroes it so the band never moves. m_5989_ shapes
 * alpha per tick over a four-tick life. Each frame, m_5744_ widens the band early and squashes it
 * late, then emits its four corners.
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

public final class IronHorizontalSweepParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/iron/iron_horizontal_sweep.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private static final float BASE_HALF_WIDTH = 2.7F;
    private static final float BASE_HALF_HEIGHT = 0.5F;

    private final float rightX;
    private final float rightZ;
    private final float initialAlpha;

    private IronHorizontalSweepParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        // The velocity only carries the horizontal facing; the quad spans perpendicular to it.
        double horizontalLength = Math.sqrt(velocityX * velocityX + velocityZ * velocityZ);
        // The XZ velocity is normalized, with a near-zero length falling back to facing +Z.
        // Velocity (3, y, 4) has length 5 and direction (0.6, 0.8), giving a right axis of (-0.8,
        // 0.6). Zero velocity gives a right axis of (-1, 0).
        double directionX = horizontalLength > 1.0E-6D ? velocityX / horizontalLength : 0.0D;
        double directionZ = horizontalLength > 1.0E-6D ? velocityZ / horizontalLength : 1.0D;
        // The direction is turned a quarter turn in the XZ plane; the dot product -dz·dx + dx·dz
        // is 0, so the right axis is perpendicular to the facing.
        this.rightX = (float) (-directionZ);
        this.rightZ = (float) directionX;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // With 4 ticks the per-tick progress values are 0, 0.25, 0.5, 0.75 and 1.0.
        this.f_107225_ = 4;
        this.initialAlpha = 0.88F;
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

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Alpha rises from 70% to full over the first quarter, then falls linearly to 0, meeting
        // at 1.0 at progress 0.25. Progress 0 gives 0.88 × 0.70 = 0.616, 0.5 gives 0.88 × 0.667 ≈
        // 0.587, and 0.75 gives ≈ 0.293.
        if (progress < 0.25F) {
            this.f_107230_ = this.initialAlpha * (0.70F + progress / 0.25F * 0.30F);
        } else {
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(1.0F - (progress - 0.25F) / 0.75F, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        float renderX = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        float progress = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // Width grows from 86% to full over the first quarter; height shrinks from full to 62%
        // after 55%. Progress 0.9 gives heightScale 1 - (0.35/0.45) × 0.38 ≈ 0.704, so halfHeight
        // ≈ 0.352.
        float widthScale = progress < 0.25F ? Mth.m_14179_(progress / 0.25F, 0.86F, 1.0F) : 1.0F;
        float heightScale = progress < 0.55F
                ? 1.0F
                : Mth.m_14179_((progress - 0.55F) / 0.45F, 1.0F, 0.62F);
        float halfWidth = BASE_HALF_WIDTH * widthScale;
        float halfHeight = BASE_HALF_HEIGHT * heightScale;

        // The right axis comes from the stored horizontal direction and up is world vertical, so
        // the band keeps its world orientation however the camera turns.
        Vector3f right = new Vector3f(this.rightX, 0.0F, this.rightZ).mul(halfWidth);
        Vector3f up = new Vector3f(0.0F, halfHeight, 0.0F);
        Vector3f center = new Vector3f(renderX, renderY, renderZ);

        // The corner order and UV pairing match the slash particle: bottom-left, top-left,
        // top-right, bottom-right with V = 0 on the top edge.
        Vector3f bottomLeft = new Vector3f(center).sub(right).sub(up);
        Vector3f topLeft = new Vector3f(center).sub(right).add(up);
        Vector3f topRight = new Vector3f(center).add(right).add(up);
        Vector3f bottomRight = new Vector3f(center).add(right).sub(up);

        int light = this.m_6355_(partialTicks);
        // The color floats are scaled to 0–255 and clamped before packing.
        int r = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int g = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int b = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        consumer.m_5483_(bottomLeft.x(), bottomLeft.y(), bottomLeft.z()).m_7421_(0.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(topLeft.x(), topLeft.y(), topLeft.z()).m_7421_(0.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(topRight.x(), topRight.y(), topRight.z()).m_7421_(1.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(bottomRight.x(), bottomRight.y(), bottomRight.z()).m_7421_(1.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Needs no sprite set because the texture is fixed through RENDER_TYPE; the spawn speeds are
     * forwarded only to set the facing.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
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
            return new IronHorizontalSweepParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
