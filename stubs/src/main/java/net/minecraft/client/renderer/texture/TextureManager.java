// Stand-in for Minecraft net.minecraft.client.renderer.texture.TextureManager (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

/** Loads no images; hands out one named sprite per (atlas, name). */
public class TextureManager {
    private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();

    /** Readable: sprite lookup in an atlas (what Minecraft.getTextureAtlas returns). */
    public Function<ResourceLocation, TextureAtlasSprite> atlas(ResourceLocation atlas) {
        Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, a -> new HashMap<>());
        return name -> sprites.computeIfAbsent(name, TextureAtlasSprite::new);
    }
}
