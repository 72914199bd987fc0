/*
 * Draws a short-lived flat flame quad whose direction and colour come from the spawn speed.
 * Provider passes all six coordinates to the private constructor. The constructor turns the
 * horizontal speed into a unit direction (tangentX, tangentZ) and a heat value from 0 to 1,
 * derives alpha and the colour fields from heat, and creates the particle with zero motion. After
 * the superclass step, each m_5989_ call recomputes f_107230_ from the age ratio. m_5744_ builds
 * an upright quad along the stored direction, sized by age and heat, at a camera-relative
 * interpolated position.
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

public final class NetheriteFlameSlashParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_flame_slash.png"
    );
    /**
     * Built once from TEXTURE and shared by every instance; m_7556_ returns it.
     */
    private static final ParticleRenderType RENDER_TYPE = DirectTextureParticle.createDirectRenderType(TEXTURE);

    /**
     * Half extents before age and heat scaling, so at scale 1 the quad is 0.68 wide and 0.60 tall.
     */
    private static final float BASE_HALF_WIDTH = 0.34F;
    private static final float BASE_HALF_HEIGHT = 0.30F;

    /**
     * Unit vector in the XZ plane along which the quad's width runs; tangentY is implicitly zero.
     */
    private final float tangentX;
    private final float tangentZ;
    /**
     * Set once in the constructor, bounded to 0..1, and later read by the alpha, colour and
     * flameKick formulas.
     */
    private final float heat;
    private final float initialAlpha;

    private NetheriteFlameSlashParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        // The superclass gets zero speeds, because the real xSpeed and zSpeed are read only as
        // encoded direction and heat.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        // The horizontal speed encodes the slash direction; its length encodes the heat.
        double horizontalLength = Math.sqrt(xSpeed * xSpeed + zSpeed * zSpeed);
        // A near-zero horizontal speed has no usable direction, so dividing by it is avoided and
        // the slash falls back to +X.
        if (horizontalLength <= 0.0001D) {
            this.tangentX = 1.0F;
            this.tangentZ = 0.0F;
        } else {
            this.tangentX = (float) (xSpeed / horizontalLength);
            this.tangentZ = (float) (zSpeed / horizontalLength);
        }

        // Worked example: a horizontal length of 1.05 gives (1.05 − 0.86) / 0.38 = 0.5. Lengths up
        // to 0.86 give heat 0, and lengths from 1.24 upward give 1.
        this.heat = Mth.m_14036_((float) ((horizontalLength - 0.86D) / 0.38D), 0.0F, 1.0F);

        // Overwrites whatever the superclass stored, so the particle stays at its spawn point.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        // Divisor of the age ratio in m_5989_ and m_5744_, so the whole animation runs over three
        // counts.
        this.f_107225_ = 3;
        // Heat 0 gives 0.74, heat 1 gives 0.98, and heat 0.5 gives 0.86. m_5989_ fades relative to
        // this stored value.
        this.initialAlpha = Mth.m_14179_(this.heat, 0.74F, 0.98F);
        this.f_107230_ = this.initialAlpha;

        // Red stays fixed at 1. Green runs from 0.44 to 1 and blue from 0.30 to 1 as heat rises,
        // so hotter slashes read whiter.
        this.f_107227_ = 1.0F;
        this.f_107228_ = Mth.m_14179_(this.heat, 0.44F, 1.0F);
        this.f_107229_ = Mth.m_14179_(this.heat, 0.30F, 1.0F);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // When the superclass step has set f_107220_, no alpha work is done.
        if (this.f_107220_) {
            return;
        }

        // With f_107225_ at 3, the ratio steps through 0, 0.33, 0.67 and 1.
        float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Alpha is held until 28% of the age, then falls linearly to 0 at the end. Worked example:
        // life 0.67 gives fade 1 − 0.39 / 0.72 ≈ 0.46.
        if (life < 0.28F) {
            this.f_107230_ = this.initialAlpha;
        } else {
            float fade = 1.0F - (life - 0.28F) / 0.72F;
            this.f_107230_ = this.initialAlpha * Mth.m_14036_(fade, 0.0F, 1.0F);
        }
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();

        // Blends the previous and current coordinates by partialTick, then subtracts the camera
        // position so vertices are camera-relative.
        float renderX = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        // Adding partialTick lets the size animate smoothly between updates instead of jumping
        // once per count.
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
        // Width grows from 0.82 to 1.0 over the first 22% of progress and then stays at 1.0.
        float widthScale = progress < 0.22F ? Mth.m_14179_(progress / 0.22F, 0.82F, 1.00F) : 1.0F;
        // Height holds until 48% of progress, then shrinks to 0.28. Worked example: progress 0.74
        // gives (0.74 − 0.48) / 0.52 = 0.5, so heightScale is 0.64.
        float heightScale = progress < 0.48F ? 1.0F : Mth.m_14179_((progress - 0.48F) / 0.52F, 1.0F, 0.28F);
        // Hotter slashes are up to 8% taller, and cold ones 10% shorter.
        float flameKick = Mth.m_14179_(this.heat, 0.90F, 1.08F);

        float halfWidth = BASE_HALF_WIDTH * widthScale;
        float halfHeight = BASE_HALF_HEIGHT * heightScale * flameKick;

        // side is horizontal and up is vertical, so the quad stands upright along the slash
        // direction rather than facing the camera.
        Vector3f side = new Vector3f(this.tangentX, 0.0F, this.tangentZ).mul(halfWidth);
        Vector3f up = new Vector3f(0.0F, halfHeight, 0.0F);
        Vector3f center = new Vector3f(renderX, renderY, renderZ);

        // The corners run bottom-minus-side, top-minus-side, top-plus-side, bottom-plus-side,
        // giving one consistent winding for the four vertices below.
        Vector3f v0 = new Vector3f(center).sub(side).sub(up);
        Vector3f v1 = new Vector3f(center).sub(side).add(up);
        Vector3f v2 = new Vector3f(center).add(side).add(up);
        Vector3f v3 = new Vector3f(center).add(side).sub(up);

        int packedLight = this.m_6355_(partialTick);
        // Each float channel is scaled to 0..255 and bounded, so values above 1 cannot overflow
        // the byte.
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        // The 0/1 pairs after each position pin the texture's corners to v0 through v3 in the same
        // winding order.
        vertexConsumer.m_5483_(v0.x(), v0.y(), v0.z())
                .m_7421_(0.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(v1.x(), v1.y(), v1.z())
                .m_7421_(0.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(v2.x(), v2.y(), v2.z())
                .m_7421_(1.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(v3.x(), v3.y(), v3.z())
                .m_7421_(1.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
    }

    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    /**
     * Ignores the particle type and forwards every coordinate and speed unchanged.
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
            return new NetheriteFlameSlashParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
