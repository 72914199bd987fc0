/*
 * A brushable block whose block entity gets the resonantedge archaeology loot table and a fresh
 * random seed whenever the block is newly placed on the server, so brushing it draws from that
 * table.
 */
package com.example.resonantedge.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * SuspiciousSoulSandBlock — soul sand variant that can be brushed like suspicious sand. When placed,
 * its block entity gets the suspicious soul sand archaeology loot table.
 */
public class SuspiciousSoulSandBlock extends BrushableBlock {

    /**
     * Loot table id given to every newly placed instance.
     */
    private static final ResourceLocation LOOT_TABLE =
            ResourceLocation.fromNamespaceAndPath("resonantedge", "archaeology/suspicious_soul_sand");

    public SuspiciousSoulSandBlock(BlockBehaviour.Properties properties) {
        super(Blocks.f_50135_, properties, SoundEvents.f_271174_, SoundEvents.f_271452_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.m_6807_(state, level, pos, oldState, moved);
        // Skipped when the old state was already this block, on clients, or without a brushable
        // block entity, so in-place state changes do not reroll the loot.
        if (!oldState.m_60713_(this) && level instanceof ServerLevel && level.m_7702_(pos) instanceof BrushableBlockEntity brushable) {
            brushable.m_277049_(LOOT_TABLE, ((ServerLevel) level).f_46441_.m_188505_());
            brushable.m_6596_();
        }
    }
}
