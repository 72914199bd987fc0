/*
 * A crystal shard particle drawn with its own texture through DirectTextureParticle, split by
 * whether it was spawned with near-zero velocity. An attached shard gets f_107225_ 9, a size of
 * 0.105 plus a random part scaled by 0.03, alpha 0.82 and a roll derived from its position. It
 * keeps a fixed size and fades over the last 34 percent of the ratio f_107224_/f_107225_. A loose
 * shard gets f_107225_ 13 plus m_188503_(7), alpha 0.9, a random roll and spin. It grows from 62
 * percent size over its first fifth, shrinks by 0.24 per unit of progress, and fades after 0.56.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class CrystallizationShardParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/crystallization_shard.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final boolean attached;
    private final float initialSize;
    private final float initialAlpha;
    private final float rotationSpeed;

    private CrystallizationShardParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        double speedSq = velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ;
        // A squared speed at or below 1e-6 counts as attached, and every later branch reads this
        // flag.
        this.attached = speedSq <= 1.0E-6D;

        this.f_107225_ = attached ? 9 : 13 + this.f_107223_.m_188503_(7);
        // Loose shards use the same 0.08 base and 0.055 random spread as the stack shard. Attached
        // ones start near 0.105 with a 0.03 spread.
        this.initialSize = attached
                ? 0.105F + this.f_107223_.m_188501_() * 0.03F
                : 0.08F + this.f_107223_.m_188501_() * 0.055F;
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;
        // Unlike the stack shard, attached shards here start dimmer than loose ones.
        this.initialAlpha = attached ? 0.82F : 0.9F;
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 0.60F;
        this.f_107228_ = 0.96F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = attached ? 1.0F : 0.9F;

        if (attached) {
            // Stationary shards derive a stable roll from their position
            double seed = Math.abs(x * 19.0D + y * 29.0D + z * 11.0D);
            this.f_107231_ = (float) (seed % (Math.PI * 2.0D));
            this.rotationSpeed = 0.0F;
        } else {
            this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
            // The spin is centered on zero with a spread factor of 0.34.
            this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.34F;
        }
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The previous roll is stored before spin is added, so f_107204_ trails f_107231_ by one
        // step.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        if (attached) {
            // The attached size is reset to initialSize each step, and the early return skips the
            // loose curves.
            this.quadSize = this.initialSize;
            if (progress > 0.66F) {
                // Fades from progress 0.66 over the remaining 0.34. For example, progress 0.83
                // gives fade 0.5 and alpha 0.82 * 0.5 = 0.41.
                this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - ((progress - 0.66F) / 0.34F)));
            }
            return;
        }

        if (progress < 0.20F) {
            // The scale rises from 0.62 to 1.0 over the first 0.20, then drops by 0.24 per unit,
            // so at progress 1 it is 1 - 0.8 * 0.24 = 0.808.
            this.quadSize = this.initialSize * (0.62F + (progress / 0.20F) * 0.38F);
        } else {
            this.quadSize = this.initialSize * (1.0F - (progress - 0.20F) * 0.24F);
        }

        if (progress > 0.56F) {
            // Fades after 0.56 over the remaining 0.44. For example, progress 0.78 gives fade 0.5
            // and alpha 0.9 * 0.5 = 0.45.
            this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - ((progress - 0.56F) / 0.44F)));
        }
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
                double velocityX,
                double velocityY,
                double velocityZ
        ) {
            return new CrystallizationShardParticle(level, x, y, z, velocityX, velocityY, velocityZ);
        }
    }
}
