/*
 * Animates a small spinning aura sprite whose size, alpha and f_107231_ are driven by progress,
 * the ratio of f_107224_ to f_107225_. The constructor sets a base size, an f_107225_ of 10 plus
 * an f_107223_ offset, and a starting f_107231_. Each tick rescales the size around a peak at
 * progress 0.35, fades alpha quadratically, advances f_107231_ by 0.055 and refreshes the sprite.
 * Provider forwards its SpriteSet and the spawn arguments unchanged.
 */
package com.example.resonantedge.client.particle.netherite;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class NetheriteInfernoReleaseAuraParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Base for the per-tick size curve; it is kept separately so scaling never compounds across
     * ticks.
     */
    private final float initialSize;
    private final float initialAlpha;

    private NetheriteInfernoReleaseAuraParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            SpriteSet sprites
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.initialSize = 0.08F + this.f_107223_.m_188501_() * 0.03F;
        this.f_107663_ = this.initialSize;
        this.f_107225_ = 10 + this.f_107223_.m_188503_(5);
        this.initialAlpha = 0.88F;
        this.f_107230_ = this.initialAlpha;
        this.f_107219_ = false;

        this.f_107226_ = -0.002F;
        this.f_172258_ = 0.90F;

        this.f_107231_ = this.f_107223_.m_188501_() * 6.2831855F;
        this.f_107204_ = this.f_107231_;

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_(this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // The size factor climbs from 0.72 toward 1.0 over the first 35% of progress, then falls
        // toward 0.62; the second branch rescales the remaining 0.65 of progress so that it also
        // spans 0 to 1.
        float sizeCurve = progress < 0.35F
                ? Mth.m_14179_(progress / 0.35F, 0.72F, 1.0F)
                : Mth.m_14179_((progress - 0.35F) / 0.65F, 1.0F, 0.62F);
        this.f_107663_ = this.initialSize * sizeCurve;

        // Quadratic fade: alpha drops slowly at first and fastest near the end. At progress 0.5,
        // fadeProgress is 0.75, so f_107230_ is 0.66.
        float fadeProgress = 1.0F - progress * progress;
        this.f_107230_ = this.initialAlpha * Mth.m_14036_(fadeProgress, 0.0F, 1.0F);

        // Copying before the increment leaves f_107204_ exactly 0.055 behind f_107231_ after each
        // tick.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.055F;

        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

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
            return new NetheriteInfernoReleaseAuraParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
