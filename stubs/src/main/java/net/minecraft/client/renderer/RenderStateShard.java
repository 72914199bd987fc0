// Stand-in for Minecraft net.minecraft.client.renderer.RenderStateShard (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; the stand-in keeps names only (no GL state is set). */
public class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    /** setupRenderState */
    public void m_110185_() { setup.run(); }
    /** clearRenderState */
    public void m_110188_() { clear.run(); }

    @Override
    public String toString() {
        return f_110133_;
    }

    private static RenderStateShard shard(String name) {
        // Shards made here have empty setup and clear actions, so they change no render state,
        // unlike Minecraft's.
        return new RenderStateShard(name, () -> { }, () -> { });
    }

    /** POSITION_COLOR_SHADER */
    protected static final RenderStateShard f_173104_ = shard("position_color_shader");
    /** RENDERTYPE_ENTITY_TRANSLUCENT_SHADER */
    protected static final RenderStateShard f_173066_ = shard("rendertype_entity_translucent_shader");
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
    /** NO_CULL */
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    /** LEQUAL_DEPTH_TEST */
    protected static final RenderStateShard f_110113_ = shard("lequal_depth_test");
    /** COLOR_WRITE */
    protected static final RenderStateShard f_110115_ = shard("color_write");
    /** LIGHTMAP */
    protected static final RenderStateShard f_110152_ = shard("lightmap");
    /** OVERLAY */
    protected static final RenderStateShard f_110154_ = shard("overlay");

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored and no texture is bound, unlike Minecraft's texture
            // shard.
            super("texture[" + texture + "]", () -> { }, () -> { });
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }
    }
}
