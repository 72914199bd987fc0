/*
 * Client particle that starts with the spawn velocity plus random scatter and lift, spins at a
 * random signed rate, drifts sideways in a sine sway and fades over its last stretch. The
 * constructor picks one of three tints and a random size, scatter and spin. m_5989_ runs after the
 * superclass tick and adjusts the roll, the horizontal velocity fields and f_107230_.
 */
package com.example.resonantedge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

public final class LeafParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float rotationSpeed;

    private LeafParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.sprites = sprites;

        this.f_107225_ = 9 + this.f_107223_.m_188503_(7);
        this.f_107663_ = 0.15F + this.f_107223_.m_188501_() * 0.1F;
        this.f_172258_ = 0.94F;
        this.f_107226_ = 0.035F;
        this.f_107219_ = false;
        // Each horizontal component gets an offset of (value - 0.5) * 0.12, centred on zero; the
        // vertical one gets 0.025 plus a further random multiple of 0.065.
        this.f_107215_ = velocityX + (this.f_107223_.m_188500_() - 0.5D) * 0.12D;
        this.f_107216_ = velocityY + 0.025D + this.f_107223_.m_188500_() * 0.065D;
        this.f_107217_ = velocityZ + (this.f_107223_.m_188500_() - 0.5D) * 0.12D;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // m_188499_ picks the sign, and the magnitude is 0.16 plus a random multiple of 0.18, so
        // leaves may spin either way.
        this.rotationSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.16F + this.f_107223_.m_188501_() * 0.18F);

        float colorVariant = this.f_107223_.m_188501_();
        // One random value picks among three fixed tints, split at 0.33 and 0.66.
        if (colorVariant < 0.33F) {
            this.m_107253_(0.46F, 0.82F, 0.22F);
        } else if (colorVariant < 0.66F) {
            this.m_107253_(0.30F, 0.70F, 0.16F);
        } else {
            this.m_107253_(0.62F, 0.88F, 0.28F);
        }

        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // Saving the previous roll before adding rotationSpeed keeps the two roll fields one step
        // apart.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;
        // The sway is added to f_107215_ and subtracted from f_107217_, pushing the two horizontal
        // components in opposite directions. The random term added to f_107224_ jitters the phase
        // on each tick.
        double sway = Math.sin((this.f_107224_ + this.f_107223_.m_188501_()) * 0.85D) * 0.012D;
        this.f_107215_ += sway;
        this.f_107217_ -= sway;

        float lifeRatio = (float) this.f_107224_ / (float) this.f_107225_;
        // Up to ratio 0.62 f_107230_ is left as it is; after that it falls linearly to zero at
        // ratio 1, so ratio 0.81 gives 1 - 0.19/0.38 = 0.5.
        if (lifeRatio > 0.62F) {
            this.f_107230_ = Math.max(0.0F, 1.0F - ((lifeRatio - 0.62F) / 0.38F));
        }

        this.m_108339_(this.sprites);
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
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
            return new LeafParticle(level, x, y, z, velocityX, velocityY, velocityZ, this.sprites);
        }
    }
}
