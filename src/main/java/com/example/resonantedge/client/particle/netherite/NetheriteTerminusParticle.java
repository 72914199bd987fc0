/*
 * Draws a textured, motionless flash in one of two variants, which the spawner picks through the x
 * speed argument. The impact variant is larger, brighter and paler; the trail variant is smaller,
 * dimmer and red-tinted. The constructor stores the variant with its starting size and alpha. Each
 * tick rescales both from those starting values by the clamped fraction of lifetime elapsed, using
 * a different curve for each variant.
 */
package com.example.resonantedge.client.particle.netherite;

import com.example.resonantedge.client.particle.diamond.DirectTextureParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class NetheriteTerminusParticle extends DirectTextureParticle {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/netherite/netherite_terminus.png"
    );

    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    /**
     * Fixed at construction. It selects lifetime, starting size, alpha, tint and the tick curve,
     * so the constructor and m_5989_ branches must stay in step.
     */
    private final boolean impact;
    /**
     * Starting values that the tick multiplies; keeping them apart from quadSize and alpha stops
     * the scaling from compounding from tick to tick.
     */
    private final float initialSize;
    private final float initialAlpha;

    private NetheriteTerminusParticle(ClientLevel level, double x, double y, double z, boolean impact) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);

        this.impact = impact;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;

        // Impact: 7 ticks, size 0.34, alpha 1.0. Trail: 8 ticks, size 0.26, alpha 0.62.
        this.f_107225_ = impact ? 7 : 8;
        this.initialSize = impact ? 0.34F : 0.26F;
        this.initialAlpha = impact ? 1.0F : 0.62F;
        this.quadSize = initialSize;
        this.f_107230_ = initialAlpha;

        // The tint multiplies the texture colours: impact keeps red full and lowers green and blue
        // a little, while the trail keeps mostly red.
        if (impact) {
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.72F;
            this.f_107229_ = 0.68F;
        } else {
            this.f_107227_ = 0.70F;
            this.f_107228_ = 0.08F;
            this.f_107229_ = 0.09F;
        }
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        if (impact) {
            // Impact swells from 0.72 to 1.16 over the first 22 percent, then shrinks to 0.82. At
            // age 2 of 7, progress 0.286 gives (0.066/0.78)=0.084 and a factor of
            // 1.16-0.34*0.084=1.131, so size is 0.385 and alpha is 1-0.082=0.918.
            float sizeProgress = progress < 0.22F
                    ? Mth.m_14179_(progress / 0.22F, 0.72F, 1.16F)
                    : Mth.m_14179_((progress - 0.22F) / 0.78F, 1.16F, 0.82F);
            this.quadSize = initialSize * sizeProgress;
            this.f_107230_ = initialAlpha * (1.0F - progress * progress);
        } else {
            // The trail grows linearly from 0.92 to 1.03 and fades linearly to zero alpha at full
            // progress: at age 4 of 8, size is 0.26*0.975=0.2535 and alpha is 0.62*0.5=0.31.
            this.quadSize = initialSize * Mth.m_14179_(progress, 0.92F, 1.03F);
            this.f_107230_ = initialAlpha * (1.0F - progress);
        }
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            // xSpeed acts as a flag here, not a velocity: 0.5 or more picks impact, anything lower
            // (including negatives) picks trail, and ySpeed and zSpeed are ignored.
            return new NetheriteTerminusParticle(level, x, y, z, xSpeed >= 0.5D);
        }
    }
}
