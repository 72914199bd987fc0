// Stand-in for Minecraft net.minecraft.client.renderer.OutlineBufferSource (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Outline buffers: hands out the underlying buffers and keeps the outline colour. */
public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource source;
    private int r = 255, g = 255, b = 255, a = 255;

    public OutlineBufferSource(MultiBufferSource.BufferSource source) {
        this.source = source;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return source.m_6299_(type);
    }

    /** setColor */
    public void m_109929_(int r, int g, int b, int a) {
        this.r = r; this.g = g; this.b = b; this.a = a;
    }

    /** Readable: the outline colour as ARGB. */
    public int color() {
        return a << 24 | r << 16 | g << 8 | b;
    }
}
