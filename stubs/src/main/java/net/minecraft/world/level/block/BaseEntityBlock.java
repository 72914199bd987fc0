// Stand-in for Minecraft net.minecraft.world.level.block.BaseEntityBlock (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block with a block entity; rendered by its block-entity renderer unless overridden. */
public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
}
