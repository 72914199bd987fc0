/*
 * Draws a flat, rotated square lying on the ground, whose size, duration and alpha curve depend on
 * one of three modes. Provider forwards only ySpeed, which the constructor maps to the mode, and
 * the particle gets no motion. After the superclass update, each m_5989_ step recomputes f_107230_
 * with a mode-specific pulse and fade. m_5744_ rotates four corners about the camera-relative
 * centre through rotateGroundCorner and writes them with vertex, using white colour and a constant
 * light value.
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

public final class NetheriteGeothermalCrackParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_geothermal_crack.png"
    );
    private static final ParticleRenderType RENDER_TYPE = DirectTextureParticle.createDirectRenderType(TEXTURE);

    /**
     * Chosen at random per mode in the constructor and fixed for the particle's life.
     */
    private final float halfSize;
    /**
     * A random angle from 0 to 2π that turns the square in the XZ plane and also offsets the mode
     * 2 pulse.
     */
    private final float rotationAngle;
    private final float initialAlpha;
    private final int mode;

    private NetheriteGeothermalCrackParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double ySpeed
    ) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        // The vertical speed selects the mode: 0, 1 or 2.
        this.mode = ySpeed >= 1.5D ? 2 : (ySpeed >= 0.5D ? 1 : 0);
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        // Mode 1 is shortest at 14 counts, mode 2 lasts 26, and mode 0 lasts 30.
        this.f_107225_ = mode == 1 ? 14 : (mode == 2 ? 26 : 30);

        // With m_188501_ in [0, 1), the half sizes fall in 0.44–0.56 for mode 1, 0.34–0.42 for
        // mode 2 and 0.30–0.39 for mode 0.
        this.halfSize = mode == 1
                ? 0.440F + this.f_107223_.m_188501_() * 0.120F
                : (mode == 2
                ? 0.340F + this.f_107223_.m_188501_() * 0.080F
                : 0.300F + this.f_107223_.m_188501_() * 0.090F);

        this.rotationAngle = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        // Peak alpha per mode, before m_5989_ applies the pulse and fade.
        this.initialAlpha = mode == 1 ? 0.90F : (mode == 2 ? 0.80F : 0.56F);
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

        float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        if (this.mode == 1) {
            // The sine keeps the pulse between 0.76 and 1.0. The fade over the last 34% of life
            // drops alpha to 0 by the end. Worked example: age 12 of 14 gives life 0.857 and fade
            // (0.143 / 0.34) ≈ 0.42.
            float pulse = 0.88F + 0.12F * Mth.m_14031_(this.f_107224_ * 0.72F);
            float fade = 1.0F - life;
            this.f_107230_ = this.initialAlpha * pulse * Mth.m_14036_(fade / 0.34F, 0.0F, 1.0F);
        } else if (this.mode == 2) {
            // Pulses between 0.80 and 1.0. Adding rotationAngle puts separately spawned cracks out
            // of phase.
            float pulse = 0.90F + 0.10F * Mth.m_14031_(this.f_107224_ * 0.28F + this.rotationAngle);
            // Stays at full strength until 72% of life, then falls linearly to 0.
            float fade = life < 0.72F ? 1.0F : Mth.m_14036_((1.0F - life) / 0.28F, 0.0F, 1.0F);
            this.f_107230_ = this.initialAlpha * pulse * fade;
        } else if (life < 0.68F) {
            this.f_107230_ = this.initialAlpha;
        } else {
            float fade = 1.0F - ((life - 0.68F) / 0.32F);
            this.f_107230_ = this.initialAlpha * Math.max(0.0F, fade);
        }
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();
        float cx = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float cy = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float cz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        // cos and sin are computed once and shared by all four corners.
        float cos = Mth.m_14089_(this.rotationAngle);
        float sin = Mth.m_14031_(this.rotationAngle);

        // The local corners sit at ±halfSize and follow the same winding order as the texture
        // coordinates written below.
        Vector3f[] corners = new Vector3f[]{
                rotateGroundCorner(-this.halfSize, -this.halfSize, cos, sin, cx, cy, cz),
                rotateGroundCorner(-this.halfSize, this.halfSize, cos, sin, cx, cy, cz),
                rotateGroundCorner(this.halfSize, this.halfSize, cos, sin, cx, cy, cz),
                rotateGroundCorner(this.halfSize, -this.halfSize, cos, sin, cx, cy, cz)
        };

        // A fixed packed light value, so brightness does not depend on the surroundings.
        int light = 0x00F000F0;
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        vertex(vertexConsumer, corners[0], 0.0F, 1.0F, light, alpha);
        vertex(vertexConsumer, corners[1], 0.0F, 0.0F, light, alpha);
        vertex(vertexConsumer, corners[2], 1.0F, 0.0F, light, alpha);
        vertex(vertexConsumer, corners[3], 1.0F, 1.0F, light, alpha);
    }

    private static Vector3f rotateGroundCorner(
            float localX,
            float localZ,
            float cos,
            float sin,
            float centerX,
            float centerY,
            float centerZ
    ) {
        // A standard 2D rotation in the XZ plane. Worked example: at an angle of π/2, the local
        // corner (h, −h) becomes (h, h). Y stays at the centre height, so the square lies flat.
        float rotatedX = localX * cos - localZ * sin;
        float rotatedZ = localX * sin + localZ * cos;
        return new Vector3f(centerX + rotatedX, centerY, centerZ + rotatedZ);
    }

    private static void vertex(
            VertexConsumer consumer,
            Vector3f pos,
            float u,
            float v,
            int light,
            int alpha
    ) {
        // Writes a white vertex in which only alpha varies, so colour comes from the texture
        // alone.
        consumer.m_5483_(pos.x(), pos.y(), pos.z())
                .m_7421_(u, v)
                .m_6122_(255, 255, 255, alpha)
                .m_85969_(light)
                .m_5752_();
    }

    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Discards xSpeed and zSpeed and passes only ySpeed on as the mode selector.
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
            return new NetheriteGeothermalCrackParticle(level, x, y, z, ySpeed);
        }
    }
}
