// Stand-in for Mojang com.mojang.blaze3d.vertex.Tesselator (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end: finishes and "draws" the batch */
    public void m_85914_() {
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
