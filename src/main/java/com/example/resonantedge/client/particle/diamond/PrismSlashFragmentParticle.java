/*
 * Drives a small spinning fragment whose behaviour depends on whether it was spawned with any
 * velocity. A moving fragment gets an f_107225_ of 12, a random starting angle and a spin rate,
 * while a still one gets 7, a slight tilt and no spin. Each m_5989_ first copies and advances the
 * angle, then reshapes quadSize on a grow-then-shrink curve, and after 38% of the run fades
 * f_107230_.
 */
package com.example.resonantedge.client.particle.diamond;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class PrismSlashFragmentParticle extends DirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "resonantedge",
        "textures/particle/diamond/prism_slash_fragment.png"
    );
    private static final ParticleRenderType RENDER_TYPE = createDirectRenderType(TEXTURE);
    private final boolean moving;
    private final float initialSize;
    private final float initialAlpha;
    private final float rotationSpeed;

    private PrismSlashFragmentParticle(ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
        super(worldIn, x, y, z, dx, dy, dz);

        double speedSq = (dx * dx) + (dy * dy) + (dz * dz);
        // A squared speed above 1.0E-6, meaning a speed above 0.001, counts as moving; a velocity
        // of exactly zero always takes the still branch.
        this.moving = speedSq > 1.0E-6D;
        this.f_107225_ = this.moving ? 12 : 7;
        this.initialSize = this.moving ? 0.105F + this.f_107223_.m_188501_() * 0.025F : 0.120F + this.f_107223_.m_188501_() * 0.018F;
        this.baseSize = this.initialSize;
        this.quadSize = this.initialSize;
        this.initialAlpha = this.moving ? 0.92F : 0.97F;
        this.f_107230_ = this.initialAlpha;
        this.f_107227_ = 0.90F;
        this.f_107228_ = 0.99F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_107226_ = 0.0F;
        this.f_172258_ = this.moving ? 0.84F : 1.0F;

        if (this.moving) {
            this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
            this.rotationSpeed = (this.f_107223_.m_188501_() - 0.5F) * 0.52F;
        } else {
            this.f_107231_ = (this.f_107223_.m_188501_() - 0.5F) * 0.28F;
            this.rotationSpeed = 0.0F;
        }
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // The old angle is copied into f_107204_ before rotationSpeed is added, so the two fields
        // stay one tick apart; rotationSpeed lies between -0.26 and 0.26 per tick.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        if (this.moving) {
            float sizeShape;
            // A moving fragment grows from 68% to full size over the first 22% of the run, then
            // shrinks but never below 28%; at progress 0.5 sizeShape is 1 - 0.28*0.92, about
            // 0.742.
            if (progress < 0.22F) {
                sizeShape = 0.68F + (progress / 0.22F) * 0.32F;
            } else {
                sizeShape = Math.max(0.28F, 1.0F - ((progress - 0.22F) * 0.92F));
            }
            this.quadSize = this.initialSize * sizeShape;
        } else {
            // A still fragment grows from 78% over the first 20%, then shrinks at the gentler
            // slope of 0.56, down to no less than 52%.
            float sizeShape = progress < 0.20F ? 0.78F + (progress / 0.20F) * 0.22F : Math.max(0.52F, 1.0F - ((progress - 0.20F) * 0.56F));
            this.quadSize = this.initialSize * sizeShape;
        }

        if (progress > 0.38F) {
            // Math.max keeps the alpha at zero rather than negative if f_107224_ passes f_107225_
            // and progress goes above 1.
            this.f_107230_ = Math.max(0.0F, this.initialAlpha * (1.0F - ((progress - 0.38F) / 0.62F)));
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Nullable
        @Override
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double dx, double dy, double dz) {
            return new PrismSlashFragmentParticle(worldIn, x, y, z, dx, dy, dz);
        }
    }
}
