/*
 * Makes a short shard flash that keeps its spawn velocity by passing it to super. It lasts 7 ticks
 * and uses the same texture as the delayed XP shard. Size and starting rotation are random. After
 * super's update, each tick spins it by 0.22, shrinks it in proportion to progress, and past
 * progress 0.52 fades alpha from 0.95 toward 0.
 */
package com.example.resonantedge.client.particle.gold;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

public final class WealthStrikeXpLightParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/wealth_strike_xp_shard.png");
    private static final ParticleRenderType RENDER_TYPE = GoldDirectTextureParticle.createDirectRenderType(TEXTURE);

    private final float baseHalfSize;

    private WealthStrikeXpLightParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107225_ = 7;
        // For a draw of 0.5 the half size is 0.07.
        this.baseHalfSize = 0.055F + this.f_107223_.m_188501_() * 0.030F;
        this.halfWidth = this.baseHalfSize;
        this.halfHeight = this.baseHalfSize;
        this.f_107230_ = 0.95F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        this.f_172258_ = 0.88F;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }
        // This equals f_107224_ / 7. Count 4 gives 0.571, the first tick past the fade threshold,
        // with alpha 0.95 × 0.893 = 0.85. Count 7 gives alpha 0.
        float progress = (float) this.f_107224_ / (float) this.f_107225_;
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.22F;
        float scale = 1.0F - progress * 0.42F;
        // At progress 1 the scale is 0.58, so the final half size is 58% of the base.
        this.halfWidth = this.baseHalfSize * Math.max(0.42F, scale);
        // The height copies the width, so the sprite stays square.
        this.halfHeight = this.halfWidth;
        if (progress > 0.52F) {
            this.f_107230_ = Math.max(0.0F, 0.95F * (1.0F - (progress - 0.52F) / 0.48F));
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
            return new WealthStrikeXpLightParticle(level, x, y, z, xd, yd, zd);
        }
    }
}
