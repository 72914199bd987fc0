/*
 * Defines a textured particle with two behaviours, chosen by the spawn velocity. A ySpeed of at
 * least 9.5 makes a stationary vertical plate, and xSpeed and zSpeed set the plate's facing; any
 * other velocity makes a spinning shard. The constructor fixes the mode, f_107225_, size and alpha
 * once. m_5989_ then recomputes quadSize and f_107230_ on each tick from progress, the ratio of
 * f_107224_ to f_107225_. Shards are drawn by the superclass m_5744_, while plates emit their own
 * four vertices here.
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
import org.joml.Vector3f;

public final class ReflectiveCrystalShardParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/reflective_crystal_plate.png"
    );
    /**
     * Built once per class from TEXTURE and returned by m_7556_ for every instance.
     */
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final boolean plateMode;
    /**
     * 0, 1 or 2 in plate mode and -1 for shards; it picks f_107225_, size, alpha and the tick
     * behaviour, and only mode 0 fades in from zero alpha.
     */
    private final int plateDisplayMode;
    /**
     * facingX and facingZ form the plate's horizontal facing direction; shards store (0, 1), but
     * their rendering goes through the superclass and never reads it.
     */
    private final float facingX;
    private final float facingZ;

    private final boolean moving;
    private final float initialSize;
    private final float initialAlpha;
    /**
     * Added to f_107231_ on every shard tick; it is zero for plates.
     */
    private final float rotationSpeed;

    private ReflectiveCrystalShardParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // A ySpeed of about 10..12 selects a vertical plate; xSpeed/zSpeed then give its facing.
        this.plateMode = ySpeed >= 9.5D;
        if (this.plateMode) {
            // Rounding ySpeed - 10 maps 11.2 to 1 and 9.6 to 0, with 0 and 2 as the limits passed
            // alongside.
            this.plateDisplayMode = Mth.m_14045_((int) Math.round(ySpeed - 10.0D), 0, 2);
            Vec3 facing = new Vec3(xSpeed, 0.0D, zSpeed);
            // When xSpeed and zSpeed are both near zero, the plate falls back to facing (0, 0, 1)
            // so it still has a direction; otherwise the vector goes through m_82541_ before its x
            // and z are stored.
            if (facing.m_82556_() <= 1.0E-4D) {
                facing = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                facing = facing.m_82541_();
            }
            this.facingX = (float) facing.f_82479_;
            this.facingZ = (float) facing.f_82481_;
            // Zeroed because in plate mode the speed arguments encode facing and mode rather than
            // motion.
            this.f_107215_ = 0.0D;
            this.f_107216_ = 0.0D;
            this.f_107217_ = 0.0D;
            this.moving = false;

            // Higher modes are shorter, larger and more opaque: mode 2 has the smallest f_107225_,
            // so progress climbs fastest, with size 0.31 and alpha 0.94; mode 0 has f_107225_ 12
            // with 0.205 and 0.30.
            if (this.plateDisplayMode == 2) {
                this.f_107225_ = 6;
                this.initialSize = 0.31F;
                this.initialAlpha = 0.94F;
            } else if (this.plateDisplayMode == 1) {
                this.f_107225_ = 8;
                this.initialSize = 0.245F;
                this.initialAlpha = 0.70F;
            } else {
                this.f_107225_ = 12;
                this.initialSize = 0.205F;
                this.initialAlpha = 0.30F;
            }
            this.rotationSpeed = 0.0F;
            this.f_107231_ = 0.0F;
            this.f_107204_ = 0.0F;
        } else {
            this.plateDisplayMode = -1;
            this.facingX = 0.0F;
            this.facingZ = 1.0F;

            // Speeds count as moving once the squared speed exceeds 1.0E-6; for example, (0, 0.01,
            // 0) gives 1.0E-4 and is moving.
            double speedSq = xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed;
            this.moving = speedSq > 1.0E-6D;
            this.f_107225_ = this.moving ? 10 : 8;

            // For m_188501_ values between 0 and 1, moving shards are 0.115 to 0.14 and spin up to
            // ±0.21 per tick. Resting shards are 0.135 to 0.157 and spin up to ±0.009.
            this.initialSize = this.moving
                    ? 0.115F + this.f_107223_.m_188501_() * 0.025F
                    : 0.135F + this.f_107223_.m_188501_() * 0.022F;
            this.initialAlpha = this.moving ? 0.90F : 0.76F;

            // Random starting angle within a full turn; copying it into f_107204_ keeps both equal
            // before the first tick, just as m_5989_ copies f_107231_ there before advancing it.
            this.f_107231_ = this.f_107223_.m_188501_() * (float) (Math.PI * 2.0D);
            this.f_107204_ = this.f_107231_;
            this.rotationSpeed = this.moving
                    ? (this.f_107223_.m_188501_() - 0.5F) * 0.42F
                    : (this.f_107223_.m_188501_() - 0.5F) * 0.018F;
        }

        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;
        // Mode-0 plates start invisible because m_5989_ fades them in over the first quarter of
        // progress; every other case starts at initialAlpha.
        this.f_107230_ = (plateMode && plateDisplayMode == 0) ? 0.0F : this.initialAlpha;
        this.f_107227_ = 0.90F;
        this.f_107228_ = 0.99F;
        this.f_107229_ = 1.00F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // Only moving shards get 0.84; plates and resting shards keep 1.0.
        this.f_172258_ = plateMode ? 1.0F : moving ? 0.84F : 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // When f_107220_ is true after the superclass tick, size and alpha are left unchanged.
        if (this.f_107220_) {
            return;
        }

        // For example, f_107224_ 3 with f_107225_ 12 gives 0.25; the bounds 0 and 1 keep the later
        // formulas in range.
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        if (this.plateMode) {
            if (this.plateDisplayMode == 0) {
                this.quadSize = this.initialSize;
                float fadeIn = Mth.m_14036_(progress / 0.25F, 0.0F, 1.0F);
                // The alpha rises to initialAlpha by progress 0.25, holds, then drops to zero
                // between 0.67 and 1.0; at 0.835, fadeOut is 0.5, so alpha is 0.15.
                float fadeOut = progress <= 0.67F ? 1.0F : Mth.m_14036_(1.0F - ((progress - 0.67F) / 0.33F), 0.0F, 1.0F);
                this.f_107230_ = this.initialAlpha * Math.min(fadeIn, fadeOut);
            } else {
                // Modes 1 and 2 grow from zero over the first 20% of progress, and mode 2 also
                // starts 12% oversized, shrinking linearly to normal. For example, mode 2 at
                // progress 0.5 gives 0.31 × 1 × 1.06 ≈ 0.329.
                float appearScale = Mth.m_14036_(progress / 0.20F, 0.0F, 1.0F);
                float pulseScale = this.plateDisplayMode == 2
                        ? 1.0F + (1.0F - progress) * 0.12F
                        : 1.0F;
                this.quadSize = this.initialSize * appearScale * pulseScale;
                float fadeStart = 0.52F;
                // Alpha keeps its constructor value until progress 0.52, then falls linearly to
                // zero at 1.0; progress 0.76 gives half of initialAlpha.
                if (progress > fadeStart) {
                    this.f_107230_ = this.initialAlpha * Mth.m_14036_(1.0F - ((progress - fadeStart) / (1.0F - fadeStart)), 0.0F, 1.0F);
                }
            }
        } else {
            // The current angle is saved into f_107204_ before the spin is added.
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.rotationSpeed;

            if (this.moving) {
                float scale;
                // Moving shards grow from 0.72 to 1.0 of initialSize in the first 20%, then shrink
                // 1.02 per unit of progress, hitting the 0.22 floor near progress 0.965.
                if (progress < 0.20F) {
                    scale = 0.72F + (progress / 0.20F) * 0.28F;
                } else {
                    scale = Math.max(0.22F, 1.0F - (progress - 0.20F) * 1.02F);
                }
                this.quadSize = this.initialSize * scale;
            } else {
                float scale;
                // Resting shards grow from 0.70 to 1.0 in the first 18%, then shrink slowly to
                // about 0.82 at progress 1.
                if (progress < 0.18F) {
                    scale = 0.70F + (progress / 0.18F) * 0.30F;
                } else {
                    scale = Math.max(0.74F, 1.0F - (progress - 0.18F) * 0.22F);
                }
                this.quadSize = this.initialSize * scale;
            }

            // Shards fade linearly from initialAlpha after progress 0.42; at 0.71, alpha is half
            // of initialAlpha.
            if (progress > 0.42F) {
                this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - (progress - 0.42F) / 0.58F));
            }
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        if (!this.plateMode) {
            super.m_5744_(buffer, camera, partialTicks);
            return;
        }

        Vec3 cameraPos = camera.m_90583_();
        // Each axis combines the two stored coordinates with partialTicks through m_14139_ and
        // subtracts the camera position, so the vertices are camera-relative.
        float px = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float py = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        float half = this.quadSize;
        // (-facingZ, facingX) is perpendicular to the facing, so the quad spans the vertical plane
        // across it; facing (0, 1) gives side (-1, 0).
        float sideX = -this.facingZ;
        float sideZ = this.facingX;
        Vector3f side = new Vector3f(sideX, 0.0F, sideZ).mul(half);
        // quadSize is the half-width, and the half-height is 1.16 times that, so the plate is
        // taller than wide.
        Vector3f up = new Vector3f(0.0F, half * 1.16F, 0.0F);
        Vector3f center = new Vector3f(px, py, pz);

        // Corners run -side bottom, -side top, +side top, +side bottom, matching the UVs (0,1),
        // (0,0), (1,0), (1,1) below so the texture stands upright.
        Vector3f p1 = new Vector3f(center).sub(side).sub(up);
        Vector3f p2 = new Vector3f(center).sub(side).add(up);
        Vector3f p3 = new Vector3f(center).add(side).add(up);
        Vector3f p4 = new Vector3f(center).add(side).sub(up);

        int light = this.m_6355_(partialTicks);
        // Colour floats are scaled from 0..1 to whole 0..255 channel values.
        int r = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int g = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int b = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        buffer.m_5483_(p1.x(), p1.y(), p1.z()).m_7421_(0.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(p2.x(), p2.y(), p2.z()).m_7421_(0.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(p3.x(), p3.y(), p3.z()).m_7421_(1.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(p4.x(), p4.y(), p4.z()).m_7421_(1.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Passes the spawn arguments unchanged; the constructor decides between plate and shard.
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
            return new ReflectiveCrystalShardParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
