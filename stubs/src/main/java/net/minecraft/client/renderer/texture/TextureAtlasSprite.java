// Stand-in for Minecraft net.minecraft.client.renderer.texture.TextureAtlasSprite (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named sprite covering its whole (virtual) texture: u and v run from 0 to 1. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    /** Readable: the sprite's name. */
    public ResourceLocation name() { return name; }

    /** getU0 */
    public float m_118409_() { return 0f; }
    /** getU1 */
    public float m_118410_() { return 1f; }
    /** getV0 */
    public float m_118411_() { return 0f; }
    /** getV1 */
    public float m_118412_() { return 1f; }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + name + "]";
    }
}
