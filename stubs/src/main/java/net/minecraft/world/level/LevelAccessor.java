// Stand-in for Minecraft net.minecraft.world.level.LevelAccessor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level. */
public interface LevelAccessor extends LevelReader {
    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** addFreshEntity */
    boolean m_7967_(Entity entity);
    /** getRandom */
    RandomSource m_213780_();
    /** scheduleTick */
    void m_186460_(BlockPos pos, Block block, int delay);
    /** getServer */
    @Nullable MinecraftServer m_7654_();
    /** isClientSide */
    boolean m_5776_();
}
