/*
 * Block for the rune trial spawner, with LIT, OPEN and NETHER_STYLE states that all start false,
 * and a chainMode flag fixed per block instance. Each block holds a RuneTrialSpawnerBlockEntity,
 * which gets a server-only ticker. Clicks go to the entity's chain choice, family cycling or
 * status display, and replacing the block with a different one makes the entity discard its mobs.
 */
package com.example.resonantedge.block.trial;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class RuneTrialSpawnerBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty NETHER_STYLE = BooleanProperty.m_61465_("nether_style");
    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /**
     * When true, a click goes first to handleChainChoice and stops there if that returns true.
     */
    private final boolean chainMode;

    public RuneTrialSpawnerBlock(BlockBehaviour.Properties properties, boolean chainMode) {
        super(properties);
        this.chainMode = chainMode;
        m_49959_(f_49792_.m_61090_()
                .m_61124_(NETHER_STYLE, false)
                .m_61124_(LIT, false)
                .m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT, OPEN, NETHER_STYLE);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles show only while LIT is set and OPEN is not.
        if (state.m_61143_(OPEN)) return;
        if (!state.m_61143_(LIT)) return;

        // The offsets keep particles inside the block: with draws between 0 and 1, x and z land
        // 0.2 to 0.8 in and y 0.3 to 0.8 up.
        double x = pos.m_123341_() + 0.2 + random.m_188500_() * 0.6;
        double y = pos.m_123342_() + 0.3 + random.m_188500_() * 0.5;
        double z = pos.m_123343_() + 0.2 + random.m_188500_() * 0.6;
        level.m_7106_(ParticleTypes.f_175834_, x, y, z, 0, 0.015, 0);
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0.03, 0);
        }
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RuneTrialSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and neither does any other block entity type; that type check
        // is what makes the cast in the lambda hold.
        return level.f_46443_ || type != RuneTrials.ENTITY.get() ? null
                : (world, pos, blockState, block) -> ((RuneTrialSpawnerBlockEntity)block).serverTick();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client just reports success, and every change happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof RuneTrialSpawnerBlockEntity trial) {
            if (chainMode && trial.handleChainChoice(player)) return InteractionResult.CONSUME;
            // Only a player passing both m_7500_ and m_6144_ cycles the family; every other player
            // sees the status.
            if (player.m_7500_() && player.m_6144_()) trial.cycleFamily(player);
            else trial.showStatus(player);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Mobs are discarded only when the block becomes a different block, not when only its
        // properties change, such as LIT or OPEN. This runs before super so the block entity is
        // still there to find.
        if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof RuneTrialSpawnerBlockEntity trial) {
            trial.discardMobs();
        }
        super.m_6810_(state, level, pos, next, moved);
    }
}
