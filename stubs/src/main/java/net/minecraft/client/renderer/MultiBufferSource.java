// Stand-in for Minecraft net.minecraft.client.renderer.MultiBufferSource (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** One counting buffer per render type; endBatch "draws" (counts) and resets it. */
    class BufferSource implements MultiBufferSource {
        protected final Map<RenderType, BufferBuilder> f_109905_ = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new HashMap<>();

        public BufferSource(BufferBuilder fallback, Map<RenderType, BufferBuilder> fixed) {
            f_109905_.putAll(fixed);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return f_109905_.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(t.m_173186_(), t.m_110508_());
                return b;
            });
        }

        /** endBatch(type) */
        public void m_109912_(RenderType type) {
            BufferBuilder b = f_109905_.remove(type);
            if (b == null) return;
            BufferBuilder.RenderedBuffer done = b.m_231175_();
            drawn.merge(type, done.vertexCount(), Integer::sum);
            BufferUploader.m_231202_(done);
        }

        /** endBatch */
        public void m_109911_() {
            for (RenderType t : f_109905_.keySet().toArray(new RenderType[0])) m_109912_(t);
        }

        /** Readable: vertices drawn so far for a render type. */
        public int drawnVertices(RenderType type) {
            return drawn.getOrDefault(type, 0);
        }
    }
}
