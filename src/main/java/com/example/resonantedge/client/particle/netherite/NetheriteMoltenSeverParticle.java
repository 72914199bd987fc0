/*
 * Draws a flat horizontal rectangle with the molten sever texture, using the spawn's dx, dy and dz
 * as shape parameters rather than as motion. The constructor turns the horizontal part (dx, dz)
 * into a unit forward direction and a heat value, and turns |dy| into a size multiplier; heat then
 * sets the starting alpha and the green and blue colour values. After the superclass update each
 * tick changes only alpha. The render method rebuilds the quad every frame from sub-tick progress,
 * scales it in and out, and emits four vertices.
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

public final class NetheriteMoltenSeverParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_molten_sever.png"
    );

    /**
     * Built once per class from TEXTURE; m_7556_ returns this same object for every instance.
     */
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private static final float BASE_HALF_WIDTH = 0.43F;
    private static final float BASE_HALF_LENGTH = 0.58F;

    private final float forwardX;
    private final float forwardZ;
    private final float heat;
    private final float sizeMultiplier;
    private final float initialAlpha;

    private NetheriteMoltenSeverParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz
    ) {
        // Zero velocity goes to super, and f_107215_ to f_107217_ are cleared again below, so dx,
        // dy and dz are not used as motion here.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        double horizontalLength = Math.sqrt(dx * dx + dz * dz);

        // Falls back to +Z, (0, 1), when the horizontal length is near zero, so the division below
        // never divides by almost nothing.
        if (horizontalLength <= 0.0001D) {
            this.forwardX = 0.0F;
            this.forwardZ = 1.0F;
        } else {
            this.forwardX = (float) (dx / horizontalLength);
            this.forwardZ = (float) (dz / horizontalLength);
        }

        // Example: dx = 1.07 and dz = 0 give horizontalLength 1.07, forward (1, 0) and heat (1.07
        // - 0.90) / 0.34 = 0.5. Lengths at or below 0.90 give heat 0, and lengths at or above 1.24
        // give heat 1.
        this.heat = Mth.m_14036_((float) ((horizontalLength - 0.90D) / 0.34D), 0.0F, 1.0F);
        // The sign of dy is ignored and its magnitude is kept between 0.48 and 1.10, so dy = -0.8
        // gives 0.8.
        this.sizeMultiplier = Mth.m_14036_((float) Math.abs(dy), 0.48F, 1.10F);

        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        this.f_107225_ = 12;

        this.initialAlpha = Mth.m_14179_(this.heat, 0.80F, 1.0F);
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 1.0F;
        this.f_107228_ = Mth.m_14179_(this.heat, 0.42F, 1.0F);
        this.f_107229_ = Mth.m_14179_(this.heat, 0.08F, 0.70F);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_(this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        // Alpha holds at initialAlpha through progress 0.46, then fades to 0 at the end. With
        // f_107225_ = 12, f_107224_ = 9 gives progress 0.75 and a factor of about 0.46.
        if (progress <= 0.46F) {
            this.f_107230_ = this.initialAlpha;
        } else {
            float fadeProgress = 1.0F - ((progress - 0.46F) / 0.54F);
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(fadeProgress, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();

        float renderX = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        // Unlike the tick, this adds partialTick, so the scale changes smoothly between ticks.
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0F, 1.0F);

        // The scale ramps up from 0.62 over the first 16% of progress and shrinks toward 0.76
        // after 72%; between those points both factors are 1.
        float appearScale = progress < 0.16F
                ? Mth.m_14179_(progress / 0.16F, 0.62F, 1.0F)
                : 1.0F;

        float disappearScale = progress < 0.72F
                ? 1.0F
                : Mth.m_14179_((progress - 0.72F) / 0.28F, 1.0F, 0.76F);

        float scale = this.sizeMultiplier * appearScale * disappearScale;

        float halfWidth = BASE_HALF_WIDTH * scale;
        float halfLength = BASE_HALF_LENGTH * scale;

        Vector3f center = new Vector3f(renderX, renderY, renderZ);

        Vector3f length = new Vector3f(this.forwardX, 0.0F, this.forwardZ)
                .mul(halfLength);

        // (forwardZ, 0, -forwardX) is forward turned a quarter turn in the horizontal plane, so
        // length and width are perpendicular and the quad lies flat with no vertical extent.
        Vector3f width = new Vector3f(this.forwardZ, 0.0F, -this.forwardX)
                .mul(halfWidth);

        // The corners run around the perimeter: p1 to p2 moves along length and p2 to p3 along
        // width, so the UVs below map v along the length axis and u across the width.
        Vector3f p1 = new Vector3f(center).sub(length).sub(width);
        Vector3f p2 = new Vector3f(center).add(length).sub(width);
        Vector3f p3 = new Vector3f(center).add(length).add(width);
        Vector3f p4 = new Vector3f(center).sub(length).add(width);

        int packedLight = 15728880;
        // The colour and alpha fields become ints from 0 to 255; for example, an f_107230_ of 0.8
        // gives 204.
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        consumer.m_5483_(p1.x(), p1.y(), p1.z())
                .m_7421_(0.0F, 1.0F)
                .m_6122_(red, green, blue, a)
                .m_85969_(packedLight)
                .m_5752_();

        consumer.m_5483_(p2.x(), p2.y(), p2.z())
                .m_7421_(0.0F, 0.0F)
                .m_6122_(red, green, blue, a)
                .m_85969_(packedLight)
                .m_5752_();

        consumer.m_5483_(p3.x(), p3.y(), p3.z())
                .m_7421_(1.0F, 0.0F)
                .m_6122_(red, green, blue, a)
                .m_85969_(packedLight)
                .m_5752_();

        consumer.m_5483_(p4.x(), p4.y(), p4.z())
                .m_7421_(1.0F, 1.0F)
                .m_6122_(red, green, blue, a)
                .m_85969_(packedLight)
                .m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        public @Nullable Particle m_6966_(
                SimpleParticleType typeData,
                ClientLevel level,
                double x,
                double y,
                double z,
                double dx,
                double dy,
                double dz
        ) {
            return new NetheriteMoltenSeverParticle(level, x, y, z, dx, dy, dz);
        }
    }
}
