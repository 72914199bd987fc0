// Stand-in for Mojang com.mojang.blaze3d.vertex.BufferBuilder (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given; keeps no vertex data. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private VertexFormat.Mode mode;
    private VertexFormat format;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** end: returns the finished batch */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, format, vertices);
    }

    public int vertexCount() {
        return vertices;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
    }
}
