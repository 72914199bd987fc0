/*
 * Draws a short streak of light as two crossed textured quads, one flat in the horizontal plane
 * and one standing vertically, both lying along one horizontal direction. The constructor fixes
 * that direction and its perpendicular once from the spawn arguments. m_5989_ lowers f_107230_
 * over the later part of the run, and m_5744_ reads f_107224_, f_107225_ and partialTicks again to
 * taper the streak while drawing it. Every instance shares one render type built from the streak
 * texture.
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

public final class LightPathStreakParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "resonantedge",
        "textures/particle/diamond/light_path_streak.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);
    /**
     * Unit horizontal direction of the streak; sideX and sideZ hold the same direction turned a
     * quarter turn in the XZ plane, which is the axis the horizontal quad's width runs along.
     */
    private final float dirX;
    private final float dirZ;
    private final float sideX;
    private final float sideZ;
    private final float initialAlpha;
    private final float baseHalfLength;
    private final float baseHalfThickness;

    private LightPathStreakParticle(ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
        super(worldIn, x, y, z, 0.0D, 0.0D, 0.0D);

        // The horizontal velocity only sets the streak direction; a random one is used when it is zero
        double len = Math.sqrt(dx * dx + dz * dz);
        // The small threshold guards the division below; for example, dx=3 and dz=4 give len=5 and
        // direction (0.6, 0.8), while dx=dz=0 takes a random yaw from f_107223_ instead.
        if (len <= 1.0E-6D) {
            double yaw = this.f_107223_.m_188500_() * Math.PI * 2.0D;
            this.dirX = (float) Math.cos(yaw);
            this.dirZ = (float) Math.sin(yaw);
        } else {
            this.dirX = (float) (dx / len);
            this.dirZ = (float) (dz / len);
        }
        // Turning (dirX, dirZ) a quarter turn gives the sideways axis; for (0.6, 0.8) this is
        // (-0.8, 0.6), whose dot product with the direction is zero.
        this.sideX = -this.dirZ;
        this.sideZ = this.dirX;

        this.f_107225_ = 11;
        this.initialAlpha = 0.92F;
        this.f_107230_ = this.initialAlpha;
        this.f_107227_ = 0.92F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        // These are half extents, so at full taper the streak is 0.68 long and 0.06 wide; baseSize
        // and quadSize take the half length.
        this.baseHalfLength = 0.34F;
        this.baseHalfThickness = 0.03F;
        this.baseSize = this.baseHalfLength;
        this.quadSize = this.baseHalfLength;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // Past 48% of f_107225_ the fade falls linearly toward zero; with f_107225_=11 and
        // f_107224_=8, progress is about 0.727, fade about 0.525 and f_107230_ about 0.48.
        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        if (progress > 0.48F) {
            float fade = Mth.m_14036_(1.0F - ((progress - 0.48F) / 0.52F), 0.0F, 1.0F);
            this.f_107230_ = this.initialAlpha * fade;
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera renderInfo, float partialTicks) {
        Vec3 camera = renderInfo.m_90583_();
        float ox = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camera.f_82479_);
        float oy = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camera.f_82480_);
        float oz = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camera.f_82481_);

        // Adding partialTicks lets the taper change between ticks. Past 55% the length only drops
        // to 94% but the width drops to 28%, so the streak thins far more than it shortens; at
        // progress 0.775 the taper is 0.5, the half length about 0.33 and the half width about
        // 0.019.
        float progress = Mth.m_14036_(((float) this.f_107224_ + partialTicks) / (float) this.f_107225_, 0.0F, 1.0F);
        float taper = progress <= 0.55F ? 1.0F : Mth.m_14036_(1.0F - ((progress - 0.55F) / 0.45F), 0.0F, 1.0F);
        float halfLength = this.baseHalfLength * (0.94F + (taper * 0.06F));
        float halfWidth = this.baseHalfThickness * (0.28F + (taper * 0.72F));

        int light = this.m_6355_(partialTicks);
        int r = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int g = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int b = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int a = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        Vector3f h0 = point(ox, oy, oz, -halfLength, -halfWidth, false);
        Vector3f h1 = point(ox, oy, oz, -halfLength, halfWidth, false);
        Vector3f h2 = point(ox, oy, oz, halfLength, halfWidth, false);
        Vector3f h3 = point(ox, oy, oz, halfLength, -halfWidth, false);
        emitQuad(buffer, h0, h1, h2, h3, r, g, b, a, light);

        // Same corners, but the width is offset along Y, forming a cross so the streak does not
        // vanish when seen edge-on; this quad is drawn at 82% of the other quad's alpha.
        Vector3f v0 = point(ox, oy, oz, -halfLength, -halfWidth, true);
        Vector3f v1 = point(ox, oy, oz, -halfLength, halfWidth, true);
        Vector3f v2 = point(ox, oy, oz, halfLength, halfWidth, true);
        Vector3f v3 = point(ox, oy, oz, halfLength, -halfWidth, true);
        emitQuad(buffer, v0, v1, v2, v3, r, g, b, Math.max(0, (int) (a * 0.82F)), light);
    }

    /**
     * along moves the point along the streak direction; side moves it up when vertical is true and
     * otherwise along the side axis, so the same four (along, side) pairs build either quad.
     */
    private Vector3f point(float cx, float cy, float cz, float along, float side, boolean vertical) {
        float x = cx + (this.dirX * along);
        float y = cy;
        float z = cz + (this.dirZ * along);

        if (vertical) {
            y += side;
        } else {
            x += this.sideX * side;
            z += this.sideZ * side;
        }

        return new Vector3f(x, y, z);
    }

    private static void emitQuad(
        VertexConsumer consumer,
        Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3,
        int r, int g, int b, int a, int light
    ) {
        // The corners get the m_7421_ pairs (1,1), (1,0), (0,0), (0,1) in order, so the first
        // value is 1 at the rear end of the streak and 0 at the front.
        consumer.m_5483_(p0.x(), p0.y(), p0.z()).m_7421_(1.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(p1.x(), p1.y(), p1.z()).m_7421_(1.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(p2.x(), p2.y(), p2.z()).m_7421_(0.0F, 0.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_5483_(p3.x(), p3.y(), p3.z()).m_7421_(0.0F, 1.0F).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
            return new LightPathStreakParticle(worldIn, x, y, z, dx, dy, dz);
        }
    }
}
