// Stand-in for Mojang com.mojang.blaze3d.vertex.BufferUploader (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Readable: vertices "drawn" so far (nothing is drawn; they are counted). */
    public static long drawnVertices;

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawnVertices += buffer.vertexCount();
    }
}
