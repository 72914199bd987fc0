/*
 * Draws a rising, swaying quad that faces the camera, with its strength taken from one of three
 * modes picked by ySpeed. The constructor sets a per-mode count in f_107225_, peak alpha, size and
 * tint. It also records the spawn X and Z plus a random phase, and sets f_107216_ to a per-mode
 * value while the other two speed fields stay zero. After the superclass update, each m_5989_ step
 * rewrites f_107212_ and f_107214_ as origin plus sine and cosine offsets that grow with age, and
 * sets f_107230_ from a fade-in times a fade-out. m_5744_ grows the quad with age, turns it by the
 * camera rotation and lights it with the mode value from m_6355_.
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
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class NetheriteGeothermalHeatHazeParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_geothermal_heat_haze.png"
    );
    private static final ParticleRenderType RENDER_TYPE = DirectTextureParticle.createDirectRenderType(TEXTURE);

    private final int mode;
    /**
     * Fixed anchors. The sway is added to these instead of accumulating, so the offsets never
     * drift away from the spawn column.
     */
    private final double originX;
    private final double originZ;
    /**
     * A random start angle, so haze columns spawned together do not sway in step.
     */
    private final float phase;
    private final float initialAlpha;
    /**
     * Half extents before m_5744_ scales them by progress.
     */
    private final float baseHalfWidth;
    private final float baseHalfHeight;

    private NetheriteGeothermalHeatHazeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        // The vertical speed selects the intensity mode: 0, 1 or 2.
        this.mode = ySpeed >= 1.5D ? 2 : (ySpeed >= 0.5D ? 1 : 0);
        this.originX = x;
        this.originZ = z;
        this.phase = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;

        if (this.mode == 2) {
            // The strongest mode lives 18–22 counts and is the most opaque, widest and most
            // orange. The weaker modes last longer and are paler.
            this.f_107225_ = 18 + this.f_107223_.m_188503_(5);
            this.initialAlpha = 0.44F;
            this.baseHalfWidth = 0.31F;
            this.baseHalfHeight = 0.86F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.61F;
            this.f_107229_ = 0.34F;
        } else if (this.mode == 1) {
            this.f_107225_ = 23 + this.f_107223_.m_188503_(6);
            this.initialAlpha = 0.30F;
            this.baseHalfWidth = 0.25F;
            this.baseHalfHeight = 0.70F;
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.74F;
            this.f_107229_ = 0.52F;
        } else {
            this.f_107225_ = 30 + this.f_107223_.m_188503_(8);
            this.initialAlpha = 0.19F;
            this.baseHalfWidth = 0.20F;
            this.baseHalfHeight = 0.58F;
            this.f_107227_ = 0.92F;
            this.f_107228_ = 0.82F;
            this.f_107229_ = 0.70F;
        }

        // Starts invisible and relies on the fade-in in m_5989_ to bring alpha up.
        this.f_107230_ = 0.0F;
        this.f_107215_ = 0.0D;
        // A per-mode value of 0.055, 0.039 or 0.025 in f_107216_, while the other two speed fields
        // stay zero.
        this.f_107216_ = this.mode == 2 ? 0.055D : (this.mode == 1 ? 0.039D : 0.025D);
        this.f_107217_ = 0.0D;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        double swayStrength = this.mode == 2 ? 0.145D : (this.mode == 1 ? 0.100D : 0.066D);
        // Multiplying by progress makes the sway start at zero and widen with age. The cross axis
        // uses 55% of the strength and a different frequency and phase, so the path is not a
        // straight line. Worked example: mode 2 at progress 0.5 gives up to 0.0725 on X and 0.04
        // on Z.
        double sway = Math.sin(this.phase + this.f_107224_ * 0.42F) * swayStrength * progress;
        double crossSway = Math.cos(this.phase * 0.73F + this.f_107224_ * 0.31F) * swayStrength * 0.55D * progress;

        // Sets the coordinates directly from the origin, replacing whatever the superclass step
        // left in f_107212_ and f_107214_.
        this.f_107212_ = this.originX + sway;
        this.f_107214_ = this.originZ + crossSway;

        // Fade-in reaches 1 at 18% of progress. Fade-out starts at 66% and reaches 0 at the end.
        // Worked example: progress 0.1 gives fade-in 0.56, and progress 0.83 gives fade-out 0.5.
        float fadeIn = Mth.m_14036_(progress / 0.18F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((1.0F - progress) / 0.34F, 0.0F, 1.0F);
        this.f_107230_ = this.initialAlpha * fadeIn * fadeOut;
    }

    @Override
    public void m_5744_(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        Vec3 cameraPos = camera.m_90583_();

        float renderX = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float renderY = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float renderZ = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        // Includes partialTick so the growth is smooth between updates.
        float progress = Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
        // Width grows from 72% to 134% of its base and height from 80% to 120%. Worked example:
        // mode 2 ends 0.415 wide and 1.03 tall (half extents).
        float width = this.baseHalfWidth * Mth.m_14179_(progress, 0.72F, 1.34F);
        float height = this.baseHalfHeight * Mth.m_14179_(progress, 0.80F, 1.20F);

        // The corners are built in the XY plane and rotated by the camera's orientation, so the
        // quad always faces the viewer before it is moved to the centre.
        Quaternionf rotation = new Quaternionf(camera.m_253121_());
        Vector3f[] corners = new Vector3f[]{
                new Vector3f(-width, -height, 0.0F),
                new Vector3f(-width, height, 0.0F),
                new Vector3f(width, height, 0.0F),
                new Vector3f(width, -height, 0.0F)
        };

        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.add(renderX, renderY, renderZ);
        }

        int packedLight = this.m_6355_(partialTick);
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);

        // The first pair written per corner runs from 1 at −width to 0 at +width, the reverse of
        // the other quads in this package.
        vertexConsumer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z())
                .m_7421_(1.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z())
                .m_7421_(1.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z())
                .m_7421_(0.0F, 0.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
        vertexConsumer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z())
                .m_7421_(0.0F, 1.0F)
                .m_6122_(red, green, blue, alpha)
                .m_85969_(packedLight)
                .m_5752_();
    }

    /**
     * Gives brighter fixed light to stronger modes; m_5744_ reads it for every vertex.
     */
    @Override
    protected int m_6355_(float partialTick) {
        if (this.mode == 2) {
            return 0x00F000F0;
        }
        if (this.mode == 1) {
            return 0x00D000D0;
        }
        return 0x00B000B0;
    }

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
            return new NetheriteGeothermalHeatHazeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
