// Stand-in for Minecraft net.minecraft.client.renderer.RenderType (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named vertex format + mode + state; one instance per name so batches match. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_NAME = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * affectsCrumbling and sortOnUpload are dropped in this stub.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Cached by name plus the state's shard names, so equal calls share one instance even if
        // format, mode or size differ; Minecraft makes a new type on each call.
        return BY_NAME.computeIfAbsent(name + state, n -> new Composite(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state));
    }

    private static RenderType textured(String kind, ResourceLocation texture, VertexFormat format) {
        // Only the texture shard is set, whereas Minecraft's entity translucent types also set
        // shader, transparency, cull, lightmap and overlay state.
        return m_173215_(kind, format, VertexFormat.Mode.QUADS, 256, true, true,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(false));
    }

    /** solid */
    public static RenderType m_110451_() {
        // No shards at all here, whereas Minecraft's solid type also sets shader, lightmap and
        // block-atlas texture state.
        return m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152, true, false, CompositeState.m_110628_().m_110691_(true));
    }

    /** entityTranslucent(texture) */
    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture, DefaultVertexFormat.f_85812_);
    }

    /** entityTranslucentEmissive(texture) */
    public static RenderType m_234338_(ResourceLocation texture) {
        return textured("entity_translucent_emissive", texture, DefaultVertexFormat.f_85812_);
    }

    /** format */
    public VertexFormat m_110508_() { return format; }
    /** mode */
    public VertexFormat.Mode m_173186_() { return mode; }

    private static final class Composite extends RenderType {
        final CompositeState state;

        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, size, crumbling, sort, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
    }

    /** The list of state shards of a composite render type. */
    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return shards + (outline ? "+outline" : "");
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard s) { shards.add(s); return this; }

            /** setTextureState */
            public CompositeStateBuilder m_173290_(RenderStateShard s) { return add(s); }
            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard s) { return add(s); }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard s) { return add(s); }
            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard s) { return add(s); }
            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(RenderStateShard s) { return add(s); }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard s) { return add(s); }
            /** setLightmapState */
            public CompositeStateBuilder m_110671_(RenderStateShard s) { return add(s); }
            /** setOverlayState */
            public CompositeStateBuilder m_110677_(RenderStateShard s) { return add(s); }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards), outline);
            }
        }
    }
}
