/*
 * Animates a small sprite from a SpriteSet that keeps its spawn speeds, shrinks, fades and spins
 * over a short random life. Provider stores the SpriteSet it is built with and passes it, along
 * with all speeds, to each new particle. Unlike the other particles here, the speeds reach the
 * superclass unchanged. After the superclass update, each m_5989_ step shrinks f_107663_, fades
 * f_107230_ late in life, advances f_107231_ after copying it into f_107204_, and calls m_108339_
 * with the sprites again.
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

public final class NetheriteGeothermalSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float initialAlpha;

    private NetheriteGeothermalSparkParticle(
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
        // Gives a life of 12 plus 0–8, so between 12 and 20 counts.
        this.f_107225_ = 12 + this.f_107223_.m_188503_(9);
        // A random base size from 0.070 to 0.125, kept so the shrink in m_5989_ is always relative
        // to the spawn size.
        this.baseSize = 0.070F + this.f_107223_.m_188501_() * 0.055F;
        this.f_107663_ = this.baseSize;
        this.initialAlpha = 1.0F;
        this.f_107230_ = this.initialAlpha;
        this.f_107219_ = false;
        this.f_107226_ = 0.018F;
        this.f_172258_ = 0.94F;
        // A random start angle from 0 to 2π, copied into f_107204_ so both start equal.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // Called once here and again after every update in m_5989_.
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        if (this.f_107220_) {
            return;
        }

        float life = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Shrinks linearly to 62% of the base size at the end of life. Worked example: base 0.1
        // ends at 0.062.
        this.f_107663_ = this.baseSize * (1.0F - life * 0.38F);

        // Full alpha until 55% of life, then a linear fade to 0. Worked example: life 0.775 gives
        // fade 0.5.
        if (life > 0.55F) {
            float fade = 1.0F - ((life - 0.55F) / 0.45F);
            this.f_107230_ = this.initialAlpha * Math.max(0.0F, fade);
        } else {
            this.f_107230_ = this.initialAlpha;
        }

        // The old angle is saved before adding 0.075, so f_107204_ always holds the previous
        // step's value.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.075F;
        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // A fixed light value, independent of position and partialTick.
        return 0x00F000F0;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        /**
         * Holds the SpriteSet so every particle this provider creates draws from the same set.
         */
        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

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
            return new NetheriteGeothermalSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
