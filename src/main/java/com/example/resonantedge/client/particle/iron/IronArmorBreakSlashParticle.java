/*
 * Draws one camera-facing textured quad that stays where it was spawned, widens and brightens
 * briefly, then fades out while flattening vertically over a five-tick life. The constructor
 * discards the incoming velocity and fixes life, peak alpha and a white color. m_5989_ sets alpha
 * once per tick from progress. m_5744_ recomputes the quad size every frame from progress
 * including partialTicks, then writes four vertices itself under the render type built once from
 * TEXTURE.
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
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class IronArmorBreakSlashParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/iron/iron_armor_break_slash.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Half extents in world units, so the full-scale quad is 3.6 wide and 1.4 tall.
     */
    private static final float BASE_HALF_WIDTH = 1.8F;
    private static final float BASE_HALF_HEIGHT = 0.7F;

    /**
     * Peak alpha; both branches of the tick curve scale from it.
     */
    private final float initialAlpha;

    private IronArmorBreakSlashParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        // The spawn speeds are dropped here and the velocity fields zeroed below, so the slash
        // never drifts.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // With 5 ticks the per-tick progress values are 0, 0.2, 0.4, 0.6, 0.8 and 1.0.
        this.f_107225_ = 5;
        this.initialAlpha = 0.96F;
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
        // Alpha blends from 72% to 100% of initialAlpha over the first fifth, then falls linearly
        // to 0. Progress 0 gives 0.96 × 0.72 ≈ 0.691, 0.2 gives 0.96, and 0.6 gives 0.96 × (1 -
        // 0.4/0.8) = 0.48.
        if (progress < 0.2F) {
            this.f_107230_ = this.initialAlpha * Mth.m_14179_(progress / 0.2F, 0.72F, 1.0F);
        } else {
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(1.0F - (progress - 0.2F) / 0.8F, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        // Position is blended between the previous and current coordinates by partialTicks, then
        // made relative to the camera, which is the space the vertices below are written in.
        float renderX = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        // Turning unit X and Y by the camera orientation gives screen-aligned right and up axes,
        // so the quad always faces the viewer.
        Quaternionf orientation = new Quaternionf(camera.m_253121_());
        // Unlike the tick alpha, this progress adds partialTicks so the size changes smoothly
        // between ticks.
        float progress = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // Width grows from 72% to full over the first quarter; height shrinks from full to 38%
        // after 55%. Progress 0.1 gives halfWidth 1.8 × 0.832 ≈ 1.498. Progress 0.8 gives
        // heightScale 1 - (0.25/0.45) × 0.62 ≈ 0.656, so halfHeight ≈ 0.459.
        float widthScale = progress < 0.25F ? Mth.m_14179_(progress / 0.25F, 0.72F, 1.0F) : 1.0F;
        float heightScale = progress < 0.55F
                ? 1.0F
                : Mth.m_14179_((progress - 0.55F) / 0.45F, 1.0F, 0.38F);
        float halfWidth = BASE_HALF_WIDTH * widthScale;
        float halfHeight = BASE_HALF_HEIGHT * heightScale;

        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(orientation).mul(halfWidth);
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(orientation).mul(halfHeight);
        Vector3f center = new Vector3f(renderX, renderY, renderZ);

        // Corners are listed bottom-left, top-left, top-right, bottom-right. They are paired below
        // with UVs (0,1), (0,0), (1,0), (1,1), so the top of the texture sits on the up side.
        Vector3f bottomLeft = new Vector3f(center).sub(right).sub(up);
        Vector3f topLeft = new Vector3f(center).sub(right).add(up);
        Vector3f topRight = new Vector3f(center).add(right).add(up);
        Vector3f bottomRight = new Vector3f(center).add(right).sub(up);

        int light = this.m_6355_(partialTicks);
        // The color floats are scaled to 0–255 and clamped, so a value above 1.0 cannot overflow a
        // channel.
        int r = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int g = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int b = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        // Each vertex chains position, texture coordinates, color and light before it is ended,
        // and all four share one color and light value.
        consumer.m_5483_(bottomLeft.x(), bottomLeft.y(), bottomLeft.z()).m_7421_(0.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(topLeft.x(), topLeft.y(), topLeft.z()).m_7421_(0.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(topRight.x(), topRight.y(), topRight.z()).m_7421_(1.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(bottomRight.x(), bottomRight.y(), bottomRight.z()).m_7421_(1.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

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
            return new IronArmorBreakSlashParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
