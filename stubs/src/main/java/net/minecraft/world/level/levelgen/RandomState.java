// Stand-in for Minecraft net.minecraft.world.level.levelgen.RandomState (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen;

/** Noise state handed through to ChunkGenerator.m_214184_; the stand-in's generator keeps its own columns. */
public final class RandomState {
    public RandomState() {}
}
