/*
 * Draws a short-lived, tilted slash from two textured quads, a main blade and a smaller, darker
 * tail, using the spawn's dx and dz as direction and heat rather than motion. The constructor
 * derives a unit forward direction and heat from the horizontal length of (dx, dz). Heat sets the
 * starting alpha and the green and blue colour values, and at render time it also sets an overall
 * size factor. After the superclass update each tick changes only alpha. The render method
 * recomputes length and thickness from sub-tick progress and hands both quads to renderSlashQuad,
 * which emits each corner through vertex.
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

public final class NetheriteRuinBladeParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_ruin_blade.png"
    );

    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private static final float BASE_HALF_LENGTH = 0.46F;
    private static final float BASE_HALF_THICKNESS = 0.34F;

    private final float forwardX;
    private final float forwardZ;
    private final float heat;
    private final float initialAlpha;

    private NetheriteRuinBladeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double dx,
            double dy,
            double dz
    ) {
        // Zero velocity goes to super and f_107215_ to f_107217_ are cleared below, so the spawn
        // arguments are not used as motion here.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        double horizontalLength = Math.sqrt(dx * dx + dz * dz);

        // Falls back to +Z when the horizontal length is near zero, so the division below never
        // divides by almost nothing.
        if (horizontalLength <= 0.0001D) {
            this.forwardX = 0.0F;
            this.forwardZ = 1.0F;
        } else {
            this.forwardX = (float) (dx / horizontalLength);
            this.forwardZ = (float) (dz / horizontalLength);
        }

        // Example: dx = 0 and dz = 1.07 give forward (0, 1) and heat (1.07 - 0.86) / 0.42 = 0.5.
        // Lengths up to 0.86 give heat 0, and lengths from 1.28 give heat 1.
        this.heat = Mth.m_14036_((float) ((horizontalLength - 0.86D) / 0.42D), 0.0F, 1.0F);

        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        this.f_107225_ = 6;

        this.initialAlpha = Mth.m_14179_(this.heat, 0.78F, 0.98F);
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 1.0F;
        this.f_107228_ = Mth.m_14179_(this.heat, 0.34F, 0.92F);
        this.f_107229_ = Mth.m_14179_(this.heat, 0.34F, 0.68F);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_(this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        // Alpha holds through progress 0.30, then fades. Because f_107225_ is 6, f_107224_ = 4
        // gives progress of about 0.667 and a factor of about 0.48.
        if (progress < 0.30F) {
            this.f_107230_ = this.initialAlpha;
        } else {
            float fadeProgress = 1.0F - ((progress - 0.30F) / 0.70F);
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(fadeProgress, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();

        float renderX = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);

        float renderY = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);

        float renderZ = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0F, 1.0F);

        // The length overshoots: it grows from 0.82 to 1.10 in the first 16% of progress, holds at
        // 1.10 until 0.58, then settles toward 0.90. The thickness stays at 1.0 until 0.60 and
        // then thins toward 0.52.
        float lengthScale;
        if (progress < 0.16F) {
            lengthScale = Mth.m_14179_(progress / 0.16F, 0.82F, 1.10F);
        } else if (progress < 0.58F) {
            lengthScale = 1.10F;
        } else {
            lengthScale = Mth.m_14179_((progress - 0.58F) / 0.42F, 1.10F, 0.90F);
        }

        float thicknessScale = progress < 0.60F
                ? 1.0F
                : Mth.m_14179_((progress - 0.60F) / 0.40F, 1.0F, 0.52F);

        // Hotter slashes are drawn larger, from 0.98 times at heat 0 to 1.18 times at heat 1; the
        // same factor also scales the tail offset below.
        float heatScale = Mth.m_14179_(this.heat, 0.98F, 1.18F);

        Vector3f forward = new Vector3f(this.forwardX, 0.0F, this.forwardZ).normalize();

        // 옆 방향 벡터 = (forwardZ, 0, -forwardX)
        Vector3f right = new Vector3f(this.forwardZ, 0.0F, -this.forwardX).normalize();

        // 두께 축: 옆 방향에 약간의 위쪽 성분을 더해 사선으로 세운다.
        Vector3f up = new Vector3f(right).mul(1.08F).add(0.0F, 0.34F, 0.0F).normalize();

        // Example: forward (0, 0, 1) gives right (1, 0, 0), and up (1.08, 0.34, 0) normalizes to
        // about (0.954, 0.300, 0). The thickness axis therefore rises about 17.5 degrees above
        // horizontal, and since it stays perpendicular to forward, the quad is a slanted
        // rectangle.
        Vector3f halfLength = new Vector3f(forward).mul(BASE_HALF_LENGTH * lengthScale * heatScale);
        Vector3f halfThickness = new Vector3f(up).mul(BASE_HALF_THICKNESS * thicknessScale * heatScale);

        Vector3f center = new Vector3f(renderX, renderY, renderZ);

        int packedLight = 15728880;
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        // The main slash is emitted first and the tail second, each as its own four-vertex quad on
        // the same consumer.
        renderSlashQuad(consumer, center, halfLength, halfThickness, packedLight, red, green, blue, a);

        // 뒤쪽에 더 작고 어두운 보조 슬래시
        Vector3f tailCenter = new Vector3f(center).sub(
                new Vector3f(forward).mul(0.10F * heatScale)
        ).add(
                new Vector3f(right).mul(0.08F * heatScale)
        ).sub(0.0F, 0.035F, 0.0F);

        // The tail is 78% as long and 62% as thick as the main slash. Its centre sits 0.10 *
        // heatScale behind the main centre, 0.08 * heatScale to the right and 0.035 lower.
        Vector3f tailHalfLength = new Vector3f(halfLength).mul(0.78F);
        Vector3f tailHalfThickness = new Vector3f(halfThickness).mul(0.62F);

        // Green and blue are cut more than red, which darkens the tail; for example, red 255
        // becomes 234 and alpha 200 becomes 148.
        int tailRed = Mth.m_14045_((int) (red * 0.92F), 0, 255);
        int tailGreen = Mth.m_14045_((int) (green * 0.58F), 0, 255);
        int tailBlue = Mth.m_14045_((int) (blue * 0.68F), 0, 255);
        int tailAlpha = Mth.m_14045_((int) (a * 0.74F), 0, 255);

        renderSlashQuad(
                consumer,
                tailCenter,
                tailHalfLength,
                tailHalfThickness,
                packedLight,
                tailRed,
                tailGreen,
                tailBlue,
                tailAlpha
        );
    }

    /**
     * Builds one quad from a centre and two half-axis vectors, with the corners in perimeter
     * order. p1 to p2 moves along halfThickness and changes v, and p2 to p3 moves along halfLength
     * and changes u.
     */
    private static void renderSlashQuad(
            VertexConsumer consumer,
            Vector3f center,
            Vector3f halfLength,
            Vector3f halfThickness,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        Vector3f p1 = new Vector3f(center)
                .sub(halfLength)
                .sub(halfThickness);

        Vector3f p2 = new Vector3f(center)
                .sub(halfLength)
                .add(halfThickness);

        Vector3f p3 = new Vector3f(center)
                .add(halfLength)
                .add(halfThickness);

        Vector3f p4 = new Vector3f(center)
                .add(halfLength)
                .sub(halfThickness);

        vertex(consumer, p1, 0.0F, 1.0F, packedLight, red, green, blue, alpha);
        vertex(consumer, p2, 0.0F, 0.0F, packedLight, red, green, blue, alpha);
        vertex(consumer, p3, 1.0F, 0.0F, packedLight, red, green, blue, alpha);
        vertex(consumer, p4, 1.0F, 1.0F, packedLight, red, green, blue, alpha);
    }

    private static void vertex(
            VertexConsumer consumer,
            Vector3f pos,
            float u,
            float v,
            int packedLight,
            int red,
            int green,
            int blue,
            int alpha
    ) {
        consumer.m_5483_(pos.x(), pos.y(), pos.z())
                .m_7421_(u, v)
                .m_6122_(red, green, blue, alpha)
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
            return new NetheriteRuinBladeParticle(level, x, y, z, dx, dy, dz);
        }
    }
}
