/*
 * Draws a fixed slash sprite that ignores the spawn velocity, has a set tilt of −0.24 and lasts 12
 * ticks. It starts at alpha 0, and rendering is skipped until f_107224_ reaches APPEAR_DELAY.
 * After that, m_5989_ steps through three phases over the visible ticks: it grows and brightens
 * quickly, holds, then fades while stretching wider and flatter.
 */
package com.example.resonantedge.client.particle.gold;

import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

public final class WealthStrikeSlashParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/wealth_strike_slash.png");
    private static final ParticleRenderType RENDER_TYPE = GoldDirectTextureParticle.createDirectRenderType(TEXTURE);
    /**
     * Render and update both compare f_107224_ with this value, so the slash stays hidden until
     * f_107224_ reaches 1.
     */
    private static final int APPEAR_DELAY = 1;

    /**
     * Fixed base sizes that each phase scales from.
     */
    private final float baseHalfWidth = 1.36F;
    private final float baseHalfHeight = 0.44F;

    private WealthStrikeSlashParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.f_107225_ = 12;
        this.halfWidth = this.baseHalfWidth;
        this.halfHeight = this.baseHalfHeight;
        this.f_107230_ = 0.0F;
        this.f_107231_ = -0.24F;
        this.f_107204_ = this.f_107231_;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        if (this.f_107224_ < APPEAR_DELAY) {
            return;
        }
        super.m_5744_(buffer, camera, partialTick);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Once super's update sets f_107220_, alpha and size are left alone.
        if (this.f_107220_) {
            return;
        }
        if (this.f_107224_ < APPEAR_DELAY) {
            this.f_107230_ = 0.0F;
            return;
        }

        // This equals (f_107224_ − 1) / 11. Counts 1 and 2 (0 and 0.09) fall in the appear phase,
        // counts 3 to 6 (0.18 to 0.45) in the hold, and counts 7 and up in the fade.
        float visibleProgress = (float) (this.f_107224_ - APPEAR_DELAY) / (float) (this.f_107225_ - APPEAR_DELAY);
        if (visibleProgress < 0.18F) {
            float appear = visibleProgress / 0.18F;
            // At count 2, appear is 0.505, which gives alpha 0.81 and 91% of the base width.
            this.f_107230_ = 0.62F + 0.38F * appear;
            this.halfWidth = this.baseHalfWidth * (0.82F + appear * 0.18F);
            this.halfHeight = this.baseHalfHeight * (0.84F + appear * 0.16F);
        } else if (visibleProgress < 0.48F) {
            this.f_107230_ = 1.0F;
            this.halfWidth = this.baseHalfWidth * 1.02F;
            this.halfHeight = this.baseHalfHeight;
        } else {
            // At count 12 visibleProgress is 1, so alpha reaches 0 while the width grows to 1.12
            // times the base and the height drops to 0.94 times the base. The max keeps alpha from
            // going negative.
            float fade = 1.0F - (visibleProgress - 0.48F) / 0.52F;
            this.f_107230_ = Math.max(0.0F, fade);
            this.halfWidth = this.baseHalfWidth * (1.02F + visibleProgress * 0.10F);
            this.halfHeight = this.baseHalfHeight * (1.0F - visibleProgress * 0.06F);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return RENDER_TYPE;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        @Override
        @Nullable
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            // The velocity is passed on, but the constructor discards it.
            return new WealthStrikeSlashParticle(level, x, y, z, xd, yd, zd);
        }
    }
}
