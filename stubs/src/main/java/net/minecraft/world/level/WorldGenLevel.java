// Stand-in for Minecraft net.minecraft.world.level.WorldGenLevel (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

/** The level structures are placed into. */
public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed */
    long m_7328_();
}
