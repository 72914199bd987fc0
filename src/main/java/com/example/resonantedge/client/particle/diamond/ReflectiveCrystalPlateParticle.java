/*
 * Draws a flat square plate that stands upright and faces a horizontal direction, in one of three
 * modes that set its f_107225_, size and starting alpha. The spawn velocity only carries data: dx
 * and dz give the facing, dy gives the mode, and the superclass receives zero motion. m_5989_
 * fades f_107230_ after a point that depends on the mode. m_5744_ grows the quad in over the first
 * 22% of the run, and in mode 2 also shrinks it from a slightly enlarged start.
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

public final class ReflectiveCrystalPlateParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "resonantedge",
        "textures/particle/diamond/reflective_crystal_plate.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);
    private final float facingX;
    private final float facingZ;
    private final int mode;
    private final float baseHalfSize;
    private final float initialAlpha;

    private ReflectiveCrystalPlateParticle(ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
        super(worldIn, x, y, z, 0.0D, 0.0D, 0.0D);

        Vec3 facing = new Vec3(dx, 0.0D, dz);
        // Horizontal input with a squared length of at most 1.0E-4 falls back to facing +Z (0, 0,
        // 1); otherwise the vector from m_82541_ is used.
        if (facing.m_82556_() <= 1.0E-4D) {
            facing = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            facing = facing.m_82541_();
        }
        this.facingX = (float) facing.f_82479_;
        this.facingZ = (float) facing.f_82481_;

        // The vertical velocity component carries the plate mode (0 to 2)
        this.mode = Mth.m_14045_((int) Math.round(dy), 0, 2);

        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        // Higher modes are larger and more opaque but shorter-lived: mode 2 has an f_107225_ of 6,
        // half size 0.32 and alpha 0.88, while mode 0 has 11, 0.205 and 0.30; any dy that rounds
        // to 0 or below lands in mode 0.
        if (this.mode == 2) {
            this.f_107225_ = 6;
            this.baseHalfSize = 0.32F;
            this.initialAlpha = 0.88F;
        } else if (this.mode == 1) {
            this.f_107225_ = 7;
            this.baseHalfSize = 0.235F;
            this.initialAlpha = 0.58F;
        } else {
            this.f_107225_ = 11;
            this.baseHalfSize = 0.205F;
            this.initialAlpha = 0.30F;
        }

        this.f_107230_ = this.initialAlpha;
        this.f_107227_ = 0.82F;
        this.f_107228_ = 0.97F;
        this.f_107229_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Mode 0 starts fading at 30% of the run and the others at 50%, then alpha falls linearly
        // to zero; in mode 1 at f_107224_=5, progress is about 0.714, t about 0.429, and alpha
        // about 0.58*0.571, roughly 0.33.
        float fadeStart = this.mode == 0 ? 0.30F : 0.50F;
        if (progress > fadeStart) {
            float t = (progress - fadeStart) / (1.0F - fadeStart);
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(1.0F - t, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera renderInfo, float partialTicks) {
        Vec3 camera = renderInfo.m_90583_();
        float ox = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camera.f_82479_);
        float oy = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camera.f_82480_);
        float oz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camera.f_82481_);

        float progress = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        // appear rises from 0 to 1 over the first 22% so the plate scales up from a point, and the
        // mode 2 pulse starts at 1.12 and eases to 1; in mode 2 at progress 0.11, size is
        // 0.32*0.5*1.1068, about 0.177.
        float appear = Mth.m_14036_(progress / 0.22F, 0.0F, 1.0F);
        float pulse = this.mode == 2 ? 1.0F + (1.0F - progress) * 0.12F : 1.0F;
        float size = this.baseHalfSize * appear * pulse;

        // right is the facing turned a quarter turn in the XZ plane and up is world Y, both scaled
        // to the half size, so the plate lies perpendicular to the facing with no Y part in it.
        Vector3f right = new Vector3f(-this.facingZ, 0.0F, this.facingX).mul(size);
        Vector3f up = new Vector3f(0.0F, size, 0.0F);
        Vector3f center = new Vector3f(ox, oy, oz);

        // The corners run bottom-left, top-left, top-right, bottom-right relative to right and up,
        // and match the m_7421_ pairs (0,1), (0,0), (1,0), (1,1) given below.
        Vector3f v0 = new Vector3f(center).sub(right).sub(up);
        Vector3f v1 = new Vector3f(center).sub(right).add(up);
        Vector3f v2 = new Vector3f(center).add(right).add(up);
        Vector3f v3 = new Vector3f(center).add(right).sub(up);

        int light = this.m_6355_(partialTicks);
        int r = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int g = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int b = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        buffer.m_5483_(v0.x(), v0.y(), v0.z()).m_7421_(0.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(v1.x(), v1.y(), v1.z()).m_7421_(0.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(v2.x(), v2.y(), v2.z()).m_7421_(1.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        buffer.m_5483_(v3.x(), v3.y(), v3.z()).m_7421_(1.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
            return new ReflectiveCrystalPlateParticle(worldIn, x, y, z, dx, dy, dz);
        }
    }
}
