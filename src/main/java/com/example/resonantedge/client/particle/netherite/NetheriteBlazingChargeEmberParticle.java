/*
 * Spawns a small sprite-based ember that spins and shrinks and holds full opacity for most of its
 * short, randomised life before fading. The constructor randomises the life, size and starting
 * angle. Each tick, m_5989_ recomputes size and alpha from age over life and advances the angle.
 * Light is a constant and the render type is a stock one, so no texture or lighting logic of its
 * own is needed.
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

public final class NetheriteBlazingChargeEmberParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Starting value of f_107663_, which is shrunk from this value each tick.
     */
    private final float baseSize;
    private final float initialAlpha;

    private NetheriteBlazingChargeEmberParticle(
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

        // The life is 10 to 15 ticks, and the size is 0.055 to 0.09, both random per particle.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(6);
        this.baseSize = 0.055F + this.f_107223_.m_188501_() * 0.035F;
        this.f_107663_ = this.baseSize;
        this.initialAlpha = 0.98F;
        this.f_107230_ = this.initialAlpha;
        this.f_107219_ = false;
        this.f_107226_ = 0.012F;
        this.f_172258_ = 0.94F;
        // A random starting angle from 0 to 2π, copied into f_107204_ so the first frame has no
        // jump.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // The size shrinks linearly to 55% by the end of the life. Alpha stays at 0.98 until 58%
        // of the life, then falls linearly to 0. With life 10 at age 8, progress is 0.8, size is
        // base × 0.64, and alpha is 0.98 × 0.476 ≈ 0.47.
        this.f_107663_ = this.baseSize * (1.0F - progress * 0.45F);

        if (progress > 0.58F) {
            float fade = 1.0F - ((progress - 0.58F) / 0.42F);
            this.f_107230_ = this.initialAlpha * Math.max(0.0F, fade);
        } else {
            this.f_107230_ = this.initialAlpha;
        }

        // The old angle is saved before the 0.085 step, so both values are on hand for
        // interpolation.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.085F;
        // The sprite is picked from the set again each tick.
        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // Returns the same value at every position and partialTick.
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
            return new NetheriteBlazingChargeEmberParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
