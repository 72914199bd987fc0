// Stand-in for Minecraft net.minecraft.world.level.LevelHeightAccessor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

/** The vertical extent of a level. */
public interface LevelHeightAccessor {
    /** getHeight */
    int m_141928_();
    /** getMinBuildHeight */
    int m_141937_();
    /** getMaxBuildHeight */
    default int m_151558_() { return m_141937_() + m_141928_(); }
    /** isOutsideBuildHeight */
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }

    /** a fixed extent (readable) */
    static LevelHeightAccessor of(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override public int m_141928_() { return height; }
            @Override public int m_141937_() { return minY; }
        };
    }
}
