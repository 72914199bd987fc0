// Stand-in for Minecraft net.minecraft.world.level.block.BrushableBlock (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A block that can be brushed for buried loot; turns into another block when brushing completes. */
public class BrushableBlock extends BaseEntityBlock {
    private final Block turnsInto;
    private final SoundEvent brushSound;
    private final SoundEvent brushCompletedSound;

    public BrushableBlock(Block turnsInto, Properties properties, SoundEvent brushSound, SoundEvent brushCompletedSound) {
        super(properties);
        this.turnsInto = turnsInto;
        this.brushSound = brushSound;
        this.brushCompletedSound = brushCompletedSound;
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.DUSTED, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.DUSTED); }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BrushableBlockEntity(pos, state); }

    /** tick: lets an abandoned brushing fall back */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This stub only resets the brushing. In the game, this tick also drops the block as a
        // falling block when the space below it is free.
        if (level.m_7702_(pos) instanceof BrushableBlockEntity brushable) brushable.checkReset();
    }

    public Block getTurnsInto() { return turnsInto; }
    public SoundEvent getBrushSound() { return brushSound; }
    public SoundEvent getBrushCompletedSound() { return brushCompletedSound; }
}
