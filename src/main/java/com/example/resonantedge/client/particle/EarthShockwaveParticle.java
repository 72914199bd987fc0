/*
 * Draws a flat shockwave quad that travels horizontally, grows slightly and fades out. The
 * constructor turns the x and z speeds into a unit heading and reads the y speed as size. Each
 * tick keeps vertical motion at zero and updates size and alpha from the f_107224_/f_107225_
 * ratio. Rendering builds a quad in world axes, oriented by the heading, instead of facing the
 * camera. Provider passes the spawn arguments straight through.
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class EarthShockwaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;
    private final double directionX;
    private final double directionZ;

    private EarthShockwaveParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        // Passing 0.0 keeps the size value out of the superclass's vertical motion.
        super(level, x, y, z, xSpeed, 0.0, zSpeed);
        this.sprites = sprites;
        double horizontalLength = Math.sqrt(xSpeed * xSpeed + zSpeed * zSpeed);
        // The heading is the normalized (xSpeed, zSpeed): speeds 3 and 4 give length 5 and heading
        // (0.6, 0.8). A near-zero speed falls back to (0, 1), so a stationary wave still has a
        // defined orientation.
        if (horizontalLength > 0.000001) {
            this.directionX = xSpeed / horizontalLength;
            this.directionZ = zSpeed / horizontalLength;
        } else {
            this.directionX = 0.0;
            this.directionZ = 1.0;
        }
        this.f_107225_ = 8 + f_107223_.m_188503_(3);
        // The vertical speed argument carries the requested wave size.
        float requestedSize = (float) ySpeed;
        // The jittered size is clamped to 0.68..1.42, so a requested 2.0 becomes 1.42 and 0.3
        // becomes 0.68.
        this.baseSize = Math.max(0.68F, Math.min(1.42F, requestedSize + (f_107223_.m_188501_() - 0.5F) * 0.05F));
        this.f_107663_ = baseSize;
        this.f_107215_ = xSpeed;
        this.f_107216_ = 0.0;
        this.f_107217_ = zSpeed;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.93F;
        this.m_107253_(1.0F, 1.0F, 1.0F);
        this.baseAlpha = 0.86F;
        this.f_107230_ = baseAlpha;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (f_107220_) {
            return;
        }
        // Reset every tick so vertical motion stays zero after the superclass update.
        this.f_107216_ = 0.0;
        // Size scales from 0.94 to 1.16 of baseSize. Alpha stays at 0.86 until the ratio reaches
        // 0.25, then falls linearly to 0 at a ratio of 1. At a ratio of 0.5 the scale is 1.05 and
        // alpha is 0.86 * 2/3 ≈ 0.573.
        float lifeRatio = f_107224_ / (float) f_107225_;
        this.f_107663_ = baseSize * (0.94F + lifeRatio * 0.22F);
        if (lifeRatio > 0.25F) {
            float fade = 1.0F - (lifeRatio - 0.25F) / 0.75F;
            // Math.max keeps alpha from going negative if the ratio passes 1.
            this.f_107230_ = baseAlpha * Math.max(0.0F, fade);
        }
        this.m_108339_(sprites);
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 cameraPosition = camera.m_90583_();
        double cameraX = cameraPosition.f_82479_;
        double cameraY = cameraPosition.f_82480_;
        double cameraZ = cameraPosition.f_82481_;

        double centerX = Mth.m_14139_((double) partialTick, f_107209_, f_107212_) - cameraX;
        // Each coordinate is blended by partialTick between its pair of position fields (f_107209_
        // and f_107212_ for x), then made camera-relative. y is lifted by 0.035.
        double centerY = Mth.m_14139_((double) partialTick, f_107210_, f_107213_) - cameraY + 0.035;
        double centerZ = Mth.m_14139_((double) partialTick, f_107211_, f_107214_) - cameraZ;

        // (-dz, dx) is the heading turned a quarter turn in the horizontal plane, so the width
        // spans across the direction of travel.
        double tangentX = -directionZ;
        double tangentZ = directionX;
        // At size 1.0 the quad is 2.6 wide across the heading and 1.04 deep along it.
        double halfWidth = f_107663_ * 1.30;
        double halfDepth = f_107663_ * 0.52;

        double frontDX = directionX * halfDepth;
        double frontDZ = directionZ * halfDepth;
        double backDX = -directionX * halfDepth;
        double backDZ = -directionZ * halfDepth;
        double leftDX = -tangentX * halfWidth;
        double leftDZ = -tangentZ * halfWidth;
        double rightDX = tangentX * halfWidth;
        double rightDZ = tangentZ * halfWidth;

        // Vertices go front-left, back-left, back-right, front-right. V runs from front (minV) to
        // back (maxV), and U runs from left (maxU) to right (minU).
        float minU = m_5970_();
        float maxU = m_5952_();
        float minV = m_5951_();
        float maxV = m_5950_();
        int light = m_6355_(partialTick);

        // Particle別のbillboard回転を使わず、ワールド座標で広がるQuadにする。
        vertexConsumer.m_5483_(centerX + frontDX + leftDX, centerY, centerZ + frontDZ + leftDZ)
                .m_7421_(maxU, minV).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        vertexConsumer.m_5483_(centerX + backDX + leftDX, centerY, centerZ + backDZ + leftDZ)
                .m_7421_(maxU, maxV).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        vertexConsumer.m_5483_(centerX + backDX + rightDX, centerY, centerZ + backDZ + rightDZ)
                .m_7421_(minU, maxV).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
        vertexConsumer.m_5483_(centerX + frontDX + rightDX, centerY, centerZ + frontDZ + rightDZ)
                .m_7421_(minU, minV).m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Holds the SpriteSet given at registration and hands it to every particle it creates, for the
     * m_108339_ calls in the constructor and in each tick.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Nullable
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed) {
            return new EarthShockwaveParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
