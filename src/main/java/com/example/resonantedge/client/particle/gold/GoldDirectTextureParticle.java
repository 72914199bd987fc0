/*
 * Draws each gold particle as one camera-facing quad textured with a whole PNG rather than an
 * atlas sprite. Subclasses set halfWidth, halfHeight and the base fields each tick, and m_5744_
 * turns them into four vertices. createDirectRenderType supplies a render type per texture: its
 * begin step binds that PNG and opens a quad batch, and its end step draws the batch and restores
 * the render state.
 */
package com.example.resonantedge.client.particle.gold;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Gold particles draw a single PNG directly instead of using TextureSheetParticle's atlas lookup.
 */
public abstract class GoldDirectTextureParticle extends Particle {
    /**
     * Half extents of the quad in blocks; 0.10 gives a 0.2-block square unless a subclass changes
     * it.
     */
    protected float halfWidth = 0.10F;
    protected float halfHeight = 0.10F;

    protected GoldDirectTextureParticle(
            ClientLevel clientLevel,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed) {
        super(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        // The interpolated position is made relative to the camera, so vertex coordinates stay
        // small floats near the origin.
        float x = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.f_82479_);
        float y = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.f_82480_);
        float z = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.f_82481_);

        Quaternionf rotation = new Quaternionf(camera.m_253121_());
        // Roll is applied only when f_107231_ is non-zero. It is then interpolated from f_107204_
        // and applied around the camera-facing axis.
        if (this.f_107231_ != 0.0F) {
            float r = Mth.m_14179_(partialTicks, this.f_107204_, this.f_107231_);
            rotation.rotateZ(r);
        }

        // Corners run bottom-left, top-left, top-right, bottom-right, matching the texture
        // coordinates below so the PNG appears upright.
        Vector3f[] corners = new Vector3f[] {
                new Vector3f(-this.halfWidth, -this.halfHeight, 0.0F),
                new Vector3f(-this.halfWidth, this.halfHeight, 0.0F),
                new Vector3f(this.halfWidth, this.halfHeight, 0.0F),
                new Vector3f(this.halfWidth, -this.halfHeight, 0.0F)
        };
        for (Vector3f corner : corners) {
            corner.rotate(rotation);
            corner.add(x, y, z);
        }

        int light = this.m_6355_(partialTicks);
        // The colour floats and f_107230_ are scaled to 0-255 and clamped, so values above 1 or
        // below 0 cannot wrap.
        int red = Mth.m_14045_((int) (this.f_107227_ * 255.0F), 0, 255);
        int green = Mth.m_14045_((int) (this.f_107228_ * 255.0F), 0, 255);
        int blue = Mth.m_14045_((int) (this.f_107229_ * 255.0F), 0, 255);
        int alpha = Mth.m_14045_((int) (this.f_107230_ * 255.0F), 0, 255);
        // Texture coordinates span the full 0 to 1 range because the texture is a standalone PNG,
        // not an atlas region.
        buffer.m_5483_(corners[0].x(), corners[0].y(), corners[0].z()).m_7421_(0.0F, 1.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[1].x(), corners[1].y(), corners[1].z()).m_7421_(0.0F, 0.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[2].x(), corners[2].y(), corners[2].z()).m_7421_(1.0F, 0.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(corners[3].x(), corners[3].y(), corners[3].z()).m_7421_(1.0F, 1.0F).m_6122_(red, green, blue, alpha).m_85969_(light).m_5752_();
    }

    @Override
    protected int m_6355_(float partialTicks) {
        // Always full brightness.
        return 0xF000F0;
    }

    /**
     * Builds a separate render type bound to one texture; both particle classes here call it once
     * for their static RENDER_TYPE.
     */
    protected static ParticleRenderType createDirectRenderType(ResourceLocation texture) {
        return new ParticleRenderType() {
            @Override
            public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
                // Depth writes are turned off and blending on, so overlapping translucent quads do
                // not hide one another; culling is off, so a quad shows from either side.
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShader(GameRenderer::m_172829_);
                RenderSystem.setShaderTexture(0, texture);
                // Starts the quad batch that m_5744_ fills with four vertices per particle.
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
            }

            @Override
            public void m_6294_(Tesselator tesselator) {
                // Draws the batch first, then undoes the begin step's state changes so later
                // rendering is unaffected.
                tesselator.m_85914_();
                RenderSystem.depthMask(true);
                RenderSystem.disableBlend();
                RenderSystem.enableCull();
            }

            @Override
            public String toString() {
                // Includes the texture, so render types built for different PNGs can be told
                // apart.
                return "resonantedge_gold_direct_particle[" + texture + "]";
            }
        };
    }
}
