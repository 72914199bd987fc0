// Stand-in for Minecraft net.minecraft.client.particle.TextureSheetParticle (not rebuilt here): only what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    /** sprite */
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** setSprite */
    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }

    /** setSpriteFromAge: the sprite matching age / lifetime */
    public void m_108339_(SpriteSet set) {
        if (!f_107220_) m_108337_(set.m_5819_(f_107224_, f_107225_));
    }

    /** Readable: the current sprite, for tests. */
    public TextureAtlasSprite sprite() {
        return f_108321_;
    }

    /**
     * With no sprite set, these UV getters return 0 and 1 in this stub, unlike Minecraft, which
     * reads the sprite directly and so fails on null.
     */
    @Override protected float m_5970_() { return f_108321_ == null ? 0f : f_108321_.m_118409_(); }
    @Override protected float m_5952_() { return f_108321_ == null ? 1f : f_108321_.m_118410_(); }
    @Override protected float m_5951_() { return f_108321_ == null ? 0f : f_108321_.m_118411_(); }
    @Override protected float m_5950_() { return f_108321_ == null ? 1f : f_108321_.m_118412_(); }
}
