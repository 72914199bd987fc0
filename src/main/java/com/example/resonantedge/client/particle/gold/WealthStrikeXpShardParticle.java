/*
 * Fires an XP shard after a delay. The spawn velocity is stored and zero is passed to super, so
 * the shard sits still, fully transparent and unrendered, for 5 ticks. When f_107224_ equals
 * APPEAR_DELAY it copies the stored velocity into f_107215_, f_107216_ and f_107217_ and becomes
 * fully opaque. From then on each update spins it, pulls f_107216_ down, damps all three
 * components, shrinks it and fades it out across the remaining 13 ticks of its 18.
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

public final class WealthStrikeXpShardParticle extends GoldDirectTextureParticle {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/particle/gold/wealth_strike_xp_shard.png");
    private static final ParticleRenderType RENDER_TYPE = GoldDirectTextureParticle.createDirectRenderType(TEXTURE);
    private static final int APPEAR_DELAY = 5;

    /**
     * Held until the shard appears, then written into f_107215_ to f_107217_ once.
     */
    private final double burstVelocityX;
    private final double burstVelocityY;
    private final double burstVelocityZ;
    private final float baseHalfSize;

    private WealthStrikeXpShardParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.burstVelocityX = xd;
        this.burstVelocityY = yd;
        this.burstVelocityZ = zd;
        this.f_107225_ = 18;
        // For a draw of 0.5 the half size is 0.0975.
        this.baseHalfSize = 0.075F + this.f_107223_.m_188501_() * 0.045F;
        this.halfWidth = this.baseHalfSize;
        this.halfHeight = this.baseHalfSize;
        this.f_107230_ = 0.0F;
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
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
        if (this.f_107220_) {
            return;
        }
        if (this.f_107224_ < APPEAR_DELAY) {
            this.f_107230_ = 0.0F;
            return;
        }
        // The stored velocity is only applied once the shard becomes visible.
        if (this.f_107224_ == APPEAR_DELAY) {
            // Runs on exactly one tick, so the burst is applied once and is not reset later.
            this.f_107215_ = this.burstVelocityX;
            this.f_107216_ = this.burstVelocityY;
            this.f_107217_ = this.burstVelocityZ;
            this.f_107230_ = 1.0F;
        }

        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.18F;
        // The 0.010 is subtracted before the damping, so a burst f_107216_ of 0.2 becomes (0.2 −
        // 0.01) × 0.94 = 0.179 on the first visible tick.
        this.f_107216_ -= 0.010D;
        this.f_107215_ *= 0.92D;
        this.f_107216_ *= 0.94D;
        this.f_107217_ *= 0.92D;

        // This equals (f_107224_ − 5) / 13. Count 12 is the first tick past 0.52, at 0.538 with
        // alpha 0.96. At count 18 alpha is 0 and the scale is 0.66.
        float visibleProgress = (float) (this.f_107224_ - APPEAR_DELAY) / (float) (this.f_107225_ - APPEAR_DELAY);
        float scale = 1.0F - visibleProgress * 0.34F;
        this.halfWidth = this.baseHalfSize * Math.max(0.55F, scale);
        this.halfHeight = this.halfWidth;
        if (visibleProgress > 0.52F) {
            this.f_107230_ = Math.max(0.0F, 1.0F - (visibleProgress - 0.52F) / 0.48F);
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
            return new WealthStrikeXpShardParticle(level, x, y, z, xd, yd, zd);
        }
    }
}
