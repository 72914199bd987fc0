// Stand-in for Minecraft net.minecraft.world.level.chunk.ChunkGenerator (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.function.BiFunction;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

/** Terrain source: the base column at each x/z comes from a function (all air by default). */
public class ChunkGenerator {
    private final BiFunction<Integer, Integer, BlockState[]> columns;
    private final int minY;

    /** readable: columns(x, z) gives the states from minY upward */
    public ChunkGenerator(int minY, BiFunction<Integer, Integer, BlockState[]> columns) { this.minY = minY; this.columns = columns; }
    public ChunkGenerator() { this(-64, (x, z) -> new BlockState[0]); }

    /** getBaseColumn */
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        return new NoiseColumn(minY, columns.apply(x, z));
    }
}
