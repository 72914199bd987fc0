/*
 * Animates a flame sprite in one of two modes, picked from the spawn's vertical velocity: a burst
 * with a larger size, higher alpha and its own colour values, or a steadier flame with smaller
 * ones. The constructor fixes the mode, base size, starting alpha and colour once. Each tick the
 * update rescales size and alpha from progress (f_107224_ divided by f_107225_), damps f_107215_
 * and f_107217_, advances f_107231_ and refreshes the sprite from the shared SpriteSet. Provider
 * passes its SpriteSet, the spawn position and the velocity straight to the constructor.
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

public final class NetheriteInfernoCloakFlameParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float initialAlpha;
    /**
     * Fixed once from velocityY and read by every mode-dependent choice in the constructor and by
     * the per-tick f_107231_ step, so a particle never switches mode during its life.
     */
    private final boolean burst;

    private NetheriteInfernoCloakFlameParticle(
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

        // velocityY가 0.07 이상이면 위로 튀어나가는 강한 폭발 불꽃
        // 그보다 작으면 망토 표면에서 따라붙는 지속 불꽃
        this.burst = velocityY >= 0.07D;

        this.f_107225_ = burst
                ? 8 + this.f_107223_.m_188503_(2)
                : 7 + this.f_107223_.m_188503_(2);

        // Kept apart from f_107663_ so each tick scales this constructor value instead of
        // compounding on the size left by the previous tick.
        this.baseSize = burst
                ? 0.195F + this.f_107223_.m_188501_() * 0.035F
                : 0.155F + this.f_107223_.m_188501_() * 0.03F;

        this.f_107663_ = baseSize;
        this.initialAlpha = burst ? 0.96F : 0.88F;
        this.f_107230_ = this.initialAlpha;
        this.f_107219_ = false;

        this.f_107226_ = -0.004F;
        this.f_172258_ = burst ? 0.86F : 0.84F;

        this.f_107231_ = (this.f_107223_.m_188501_() - 0.5F) * 0.24F;
        this.f_107204_ = this.f_107231_;

        if (burst) {
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.82F;
            this.f_107229_ = 0.42F;
        } else {
            this.f_107227_ = 1.0F;
            this.f_107228_ = 0.58F;
            this.f_107229_ = 0.24F;
        }

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        // Example: with f_107225_ = 9 and f_107224_ = 2, progress is about 0.222, just past 0.22,
        // so the second curve branch runs with (0.222 - 0.22) / 0.78, close to 0.
        float progress = Mth.m_14036_(this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);

        // 커졌다가 줄어드는 크기 곡선
        float growthCurve;
        // Both branches rescale their slice of progress to span 0 to 1 and share 1.05 as the bound
        // at the 0.22 handover, so the size moves from 0.72 to 1.05 times baseSize and then down
        // to 0.56 times it.
        if (progress < 0.22F) {
            growthCurve = Mth.m_14179_(progress / 0.22F, 0.72F, 1.05F);
        } else {
            growthCurve = Mth.m_14179_((progress - 0.22F) / 0.78F, 1.05F, 0.56F);
        }

        this.f_107663_ = baseSize * growthCurve;

        // Alpha holds at initialAlpha up to progress 0.36, then fades linearly; at progress 0.68
        // fadeProgress is 0.5, giving 0.48 for a burst and 0.44 for a steady flame.
        if (progress > 0.36F) {
            float fadeProgress = 1.0F - ((progress - 0.36F) / 0.64F);
            this.f_107230_ = initialAlpha * Mth.m_14036_(fadeProgress, 0.0F, 1.0F);
        } else {
            this.f_107230_ = initialAlpha;
        }

        this.f_107215_ *= 0.88D;
        this.f_107217_ *= 0.88D;

        // The old f_107231_ is copied before the step is added, so after each tick f_107204_
        // trails f_107231_ by exactly one step (0.010 for a burst, 0.006 for a steady flame).
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += burst ? 0.010F : 0.006F;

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
            return new NetheriteInfernoCloakFlameParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
