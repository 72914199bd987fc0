/*
 * A shard particle drawn with its own texture through DirectTextureParticle that has no still or
 * moving split. Each instance gets a random size, roll and spin, f_107225_ of 9 plus m_188503_(5),
 * and a small nonzero f_107226_ of 0.018. m_5989_ advances the roll pair, then recomputes quadSize
 * and alpha from initialSize and initialAlpha using the ratio f_107224_/f_107225_. Both fractions
 * pass through Mth.m_14036_ with bounds 0 and 1.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public final class LightPathShardParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/light_path_shard.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final float initialAlpha;
    private final float initialSize;
    private final float rotationSpeed;

    private LightPathShardParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.f_107225_ = 9 + this.f_107223_.m_188503_(5);
        this.initialSize = 0.075F + this.f_107223_.m_188501_() * 0.05F;
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;
        this.initialAlpha = 0.94F;
        this.f_107230_ = this.initialAlpha;
        this.f_107227_ = 0.90F;
        this.f_107228_ = 0.99F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.018F;
        this.f_172258_ = 0.9F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // The spin factor of 0.24 is smaller than the crystal shards', so these turn more slowly.
        this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.24F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The previous roll is saved before spin is added, keeping f_107204_ one step behind
        // f_107231_.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        float sizeScale;
        // Over the first 0.18 of progress the scale rises linearly from 0.55 to 1.0.
        if (progress < 0.18F) {
            sizeScale = 0.55F + (progress / 0.18F) * 0.45F;
        } else {
            // After that, (progress - 0.18) / 0.82 runs from 0 to 1 and removes up to 0.58, ending
            // at 0.42. For example, progress 0.59 gives 1 - 0.5 * 0.58 = 0.71.
            sizeScale = 1.0F - Mth.m_14036_((progress - 0.18F) / 0.82F, 0.0F, 1.0F) * 0.58F;
        }
        this.quadSize = this.initialSize * sizeScale;

        if (progress > 0.52F) {
            // From progress 0.52 the fade runs from 1 to 0 over the remaining 0.48. For example,
            // progress 0.76 gives fade 0.5 and alpha 0.47.
            float fade = Mth.m_14036_(1.0F - ((progress - 0.52F) / 0.48F), 0.0F, 1.0F);
            this.f_107230_ = this.initialAlpha * fade;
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
            return new LightPathShardParticle(level, x, y, z, velocityX, velocityY, velocityZ);
        }
    }
}
