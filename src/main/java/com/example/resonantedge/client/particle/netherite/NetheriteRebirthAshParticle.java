/*
 * Animates a shrinking, fading ash sprite. The constructor sets a base size, an f_107225_ of 14
 * plus an f_107223_ offset, a starting alpha of 0.82 and a starting f_107231_. Each tick then
 * shrinks the size with progress (f_107224_ over f_107225_), fades alpha quadratically, advances
 * f_107231_ by 0.030 and refreshes the sprite. Unlike the flame and aura sprites, it keeps the
 * superclass m_6355_ result. Provider forwards its SpriteSet and the spawn arguments unchanged.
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

public final class NetheriteRebirthAshParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float initialSize;
    private final float initialAlpha;

    private NetheriteRebirthAshParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;

        this.initialSize = 0.050F + this.f_107223_.m_188501_() * 0.025F;
        this.f_107663_ = this.initialSize;

        this.f_107225_ = 14 + this.f_107223_.m_188503_(5);
        this.initialAlpha = 0.82F;
        this.f_107230_ = this.initialAlpha;

        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.94F;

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

        // The size factor goes from 1.0 at the start to 0.48 at the end; at progress 0.5 it is
        // 0.74, so an initialSize of 0.06 becomes 0.0444.
        this.f_107663_ = this.initialSize * Mth.m_14179_(progress, 1.0F, 0.48F);

        // At progress 0.5, 1 - 0.25 = 0.75, so f_107230_ becomes 0.82 * 0.75 = 0.615.
        float fadeProgress = 1.0F - progress * progress;
        this.f_107230_ = this.initialAlpha * Mth.m_14036_(fadeProgress, 0.0F, 1.0F);

        // Copied before the step, so f_107204_ trails f_107231_ by 0.030 after each tick.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.030F;

        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        return super.m_6355_(partialTick);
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
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            return new NetheriteRebirthAshParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
