package com.example.resonantedge.client.particle.diamond;

import com.example.resonantedge.client.particle.gold.GoldDirectTextureParticle;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Square variant of GoldDirectTextureParticle used by the diamond, netherite and iron particles:
 * one half size, quadSize, instead of separate half extents; baseSize keeps the starting size.
 */
public abstract class DirectTextureParticle extends GoldDirectTextureParticle {
    protected float quadSize = 0.10F;
    protected float baseSize = 0.10F;

    protected DirectTextureParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        // The camera-facing quad of the gold base, at plus or minus quadSize on both axes.
        this.halfWidth = this.quadSize;
        this.halfHeight = this.quadSize;
        super.m_5744_(buffer, camera, partialTicks);
    }
}
