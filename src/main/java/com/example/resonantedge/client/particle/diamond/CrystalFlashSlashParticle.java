/*
 * A short flash particle drawn with its own texture through DirectTextureParticle. Its behavior
 * splits on whether it was spawned with motion. A moving flash gets f_107225_ 7, a random roll and
 * spin, and f_172258_ 0.86. A still one gets f_107225_ 5, roll 0, no spin and f_172258_ 1.0. Each
 * step both kinds rebuild quadSize from initialSize with a quick rise then a decline, and they
 * fade alpha linearly once the ratio f_107224_/f_107225_ passes 0.35.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class CrystalFlashSlashParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/diamond/crystal_flash_slash.png"
    );
    /**
     * Built once for the class from TEXTURE and returned by every m_7556_ call, so all instances
     * share one render type.
     */
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);

    private final boolean moving;
    private final float initialSize;
    private final float initialAlpha;
    private final float rotationSpeed;

    private CrystalFlashSlashParticle(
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
        // The squared speed is compared with 1e-6, which is a speed of 0.001, so tiny float noise
        // does not count as motion. This flag chooses every constant below.
        this.moving = speedSq > 1.0E-6D;

        this.f_107225_ = moving ? 7 : 5;
        // Moving flashes start from a smaller base, 0.075 against 0.09, but get a wider random
        // part, scaled by 0.02 against 0.01.
        this.initialSize = moving
                ? 0.075F + this.f_107223_.m_188501_() * 0.02F
                : 0.09F + this.f_107223_.m_188501_() * 0.01F;
        // m_5989_ rewrites quadSize each step from initialSize, never from its previous value, so
        // the size curve cannot drift.
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;
        this.initialAlpha = moving ? 0.9F : 0.96F;
        this.f_107230_ = this.initialAlpha;

        this.f_107227_ = 0.82F;
        this.f_107228_ = 0.98F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = moving ? 0.86F : 1.0F;

        if (moving) {
            this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
            // (r - 0.5) * 0.46 centers the spin rate on zero, so flashes turn either way.
            this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.46F;
        } else {
            this.f_107231_ = 0.0F;
            this.rotationSpeed = 0.0F;
        }
        // Makes the two roll fields agree before the first step.
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The old roll is saved before rotationSpeed is added, so f_107204_ holds the previous
        // step's roll and f_107231_ the current one.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        if (moving) {
            // Over the first quarter the scale climbs linearly from 0.72 to 1.0. After that it
            // falls by 0.72 per unit of progress, floored at 0.35. At progress 1 that gives 1 -
            // 0.75 * 0.72 = 0.46.
            if (progress < 0.25F) {
                this.quadSize = this.initialSize * (0.72F + (progress / 0.25F) * 0.28F);
            } else {
                this.quadSize = this.initialSize * Math.max(0.35F, 1.0F - (progress - 0.25F) * 0.72F);
            }
        } else {
            // Still flashes use the same rise over the first 0.24, then a slower drop of 0.62 per
            // unit, floored at 0.45. For example, progress 0.6 gives 1 - 0.36 * 0.62 ≈ 0.78.
            float pulse = progress < 0.24F
                    ? 0.72F + (progress / 0.24F) * 0.28F
                    : Math.max(0.45F, 1.0F - (progress - 0.24F) * 0.62F);
            this.quadSize = this.initialSize * pulse;
        }

        // Alpha holds at initialAlpha until progress 0.35, then falls linearly to zero at progress
        // 1. A moving flash at progress 0.675 shows 0.9 * 0.5 = 0.45.
        if (progress > 0.35F) {
            this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - ((progress - 0.35F) / 0.65F)));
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
            return new CrystalFlashSlashParticle(level, x, y, z, velocityX, velocityY, velocityZ);
        }
    }
}
