// Stand-in for Minecraft net.minecraft.world.level.block.EntityBlock (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity; the level creates it on placement and runs its ticker. */
public interface EntityBlock {
    /** newBlockEntity */
    @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state);

    /** getTicker */
    @Nullable default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { return null; }
}
