/*
 * Spawns small embers that move with their spawn velocity and are animated from a sprite set. The
 * provider passes its sprite set and the three speeds to the constructor. The constructor
 * randomises size, lifetime and starting roll, and sets a slight negative gravity and friction.
 * Each tick shrinks, fades and spins the ember, then reselects its sprite from its age.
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

public final class NetheriteWrathEmberParticle extends TextureSheetParticle {

    /**
     * Kept so the sprite can be chosen again each tick as the ember ages.
     */
    private final SpriteSet sprites;
    private final float initialSize;
    private final float initialAlpha;

    private NetheriteWrathEmberParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double horizontalMotion,
            double upwardMotion,
            double horizontalMotionZ,
            SpriteSet sprites
    ) {
        super(level, x, y, z, horizontalMotion, upwardMotion, horizontalMotionZ);
        this.sprites = sprites;
        // Draws size from 0.07 up to 0.10 and lifetime from 7 to 11 ticks, both from the
        // particle's random source.
        this.initialSize = 0.07F + this.f_107223_.m_188501_() * 0.03F;
        this.f_107663_ = this.initialSize;
        this.f_107225_ = 7 + this.f_107223_.m_188503_(5);
        this.initialAlpha = 0.90F;
        this.f_107230_ = this.initialAlpha;
        // Physics is off, so the ember does not collide. Negative gravity gives a faint upward
        // pull, and friction 0.88 scales the velocity down each tick.
        this.f_107219_ = false;
        this.f_107226_ = -0.003F;
        this.f_172258_ = 0.88F;
        // Starting roll is random in 0..2π. Copying it to the previous roll keeps the first frame
        // from interpolating from zero.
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
        // Size shrinks linearly to 52 percent, and alpha falls with progress squared: at age 5 of
        // 10, the size factor is 0.76 and alpha is 0.9*0.75=0.675.
        this.f_107663_ = this.initialSize * Mth.m_14179_(progress, 1.0F, 0.52F);
        this.f_107230_ = this.initialAlpha * Mth.m_14036_(1.0F - progress * progress, 0.0F, 1.0F);
        // The previous roll is saved before roll advances by 0.045 per tick, so rendering can
        // interpolate between the two.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.045F;
        this.m_108339_(this.sprites);
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0x00F000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Uses a shared vanilla sheet render type, unlike the direct-texture netherite particles,
        // because the sprite comes from the sprite set.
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
            return new NetheriteWrathEmberParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
