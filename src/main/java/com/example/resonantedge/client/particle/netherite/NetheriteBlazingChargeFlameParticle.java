/*
 * Draws a short-lived, flat horizontal streak of flame whose colour and opacity are set by a heat
 * value. The provider's xSpeed and zSpeed carry the streak's direction, and ySpeed carries the
 * heat, so the particle itself never moves. The constructor fixes the direction, heat, colour and
 * starting alpha. Each tick, m_5989_ fades alpha quadratically. Each frame, m_5744_ builds an
 * upright quad stretched along the direction that shortens and thins with progress.
 */
package com.example.resonantedge.client.particle.netherite;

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

public final class NetheriteBlazingChargeFlameParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_wrath.png"
    );
    private static final ParticleRenderType RENDER_TYPE =
            createDirectRenderType(TEXTURE);

    private final float forwardX;
    private final float forwardZ;
    /**
     * Clamped to 0..1 and used as the blend factor for alpha, colour and streak height.
     */
    private final float heat;
    private final float initialAlpha;

    private NetheriteBlazingChargeFlameParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double horizontalX,
            double heat,
            double horizontalZ
    ) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        // A horizontal length at or below 0.0001 cannot be normalised, so the streak points along
        // +Z instead.
        double length = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        if (length <= 0.0001D) {
            this.forwardX = 0.0F;
            this.forwardZ = 1.0F;
        } else {
            this.forwardX = (float) (horizontalX / length);
            this.forwardZ = (float) (horizontalZ / length);
        }

        this.heat = Mth.m_14036_((float) heat, 0.0F, 1.0F);

        // The speed arguments carry direction and heat rather than motion, so all velocity and
        // gravity are zeroed.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        // Very short-lived burst that fades quickly.
        this.f_107225_ = 4;
        // Hotter flames are brighter and more opaque. Heat 0.5 gives alpha 0.81, green 0.655 and
        // blue 0.39 with red at 1, while heat 0 gives a deeper orange.
        this.initialAlpha = Mth.m_14179_(this.heat, 0.66F, 0.96F);
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 1.0F;
        this.f_107228_ = Mth.m_14179_(this.heat, 0.36F, 0.95F);
        this.f_107229_ = Mth.m_14179_(this.heat, 0.16F, 0.62F);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Squaring makes the fade steep. With a life of 4, age 2 gives progress 0.5 and alpha one
        // quarter of its starting value.
        float fade = 1.0F - progress;
        this.f_107230_ = this.initialAlpha * fade * fade;
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.m_90583_();

        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camPos.f_82479_);
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camPos.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camPos.f_82481_);

        // Adds partialTicks so the streak changes smoothly between the four ticks.
        float progress = Mth.m_14036_((this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);

        // One clean forward-facing streak. No wiggle.
        float length = Mth.m_14179_(progress, 0.58F, 0.34F);
        float halfHeight = Mth.m_14179_(this.heat, 0.055F, 0.08F) * Mth.m_14179_(progress, 1.0F, 0.55F);

        // The quad is stretched along the forward direction itself, so it lies in the vertical
        // plane that holds the forward direction and is seen side-on along it.
        Vector3f forward = new Vector3f(this.forwardX, 0.0F, this.forwardZ).mul(length);
        Vector3f upOffset = new Vector3f(0.0F, halfHeight, 0.0F);
        Vector3f center = new Vector3f(px, py, pz);

        Vector3f bottomLeft = new Vector3f(center).sub(forward).sub(upOffset);
        Vector3f topLeft = new Vector3f(center).sub(forward).add(upOffset);
        Vector3f topRight = new Vector3f(center).add(forward).add(upOffset);
        Vector3f bottomRight = new Vector3f(center).add(forward).sub(upOffset);

        // A fixed light value is used here instead of calling m_6355_.
        int packedLight = 0x00F000F0;
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);

        // u runs from 0 at the back end to 1 at the front end, and v runs from 1 at the bottom to
        // 0 at the top.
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

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double horizontalX,
                double heat,
                double horizontalZ
        ) {
            // The spawn's ySpeed is passed through as heat, and xSpeed and zSpeed as the
            // direction.
            return new NetheriteBlazingChargeFlameParticle(level, x, y, z, horizontalX, heat, horizontalZ);
        }
    }
}
