// Stand-in for Minecraft net.minecraft.client.renderer.RenderBuffers (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.HashMap;

public class RenderBuffers {
    /**
     * Starts with no fixed per-type buffers, unlike Minecraft's RenderBuffers.
     */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(), new HashMap<>());
    private final OutlineBufferSource outlineBufferSource = new OutlineBufferSource(new MultiBufferSource.BufferSource(new BufferBuilder(), new HashMap<>()));

    /** bufferSource */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }

    /** outlineBufferSource */
    public OutlineBufferSource m_110109_() {
        return outlineBufferSource;
    }
}
