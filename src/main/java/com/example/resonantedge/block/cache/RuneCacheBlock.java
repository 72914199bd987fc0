/*
 * Defines a chest-like block with facing, unlocked and open state flags, plus a
 * RuneCacheBlockEntity that holds the contents. A right-click on the server first tries to unlock
 * with the held key through the block entity, then opens its menu. The entity's opener counter
 * sets the OPEN flag, and the ticker returned here lets the entity ease its lid toward that flag
 * each tick. Scheduled block ticks call recheckOpeners, so OPEN falls back once nobody is viewing.
 */
package com.example.resonantedge.block.cache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * RuneCacheBlock — Rune Cache container block with an animated lid. It stays locked until
 * opened with a key; the lid animation follows the block entity's open/close callbacks.
 */
public final class RuneCacheBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Set only by RuneCacheBlockEntity.unlock; while false, the entity refuses to open or to
     * unpack its loot.
     */
    public static final BooleanProperty UNLOCKED = BooleanProperty.m_61465_("unlocked");
    /** Drives the lid animation. */
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;

    /**
     * Box in sixteenths of a block, inset one pixel on each side and 14 tall, so 14x14x14 pixels.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 14.0D, 15.0D);

    public RuneCacheBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start facing north, locked and closed.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(UNLOCKED, false)
                .m_61124_(OPEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, UNLOCKED, OPEN);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource rand) {
        // Scheduled ticks, first requested in the entity's onLoad, bring the open flag back in
        // line with the actual viewers.
        if (level.m_7702_(pos) instanceof RuneCacheBlockEntity cache) {
            cache.recheckOpeners();
        }
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Takes the opposite of the placer's facing, so the front points back at the player.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it implies for the current facing, so both go
        // through one path.
        return this.m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RuneCacheBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the cache's own entity type gets a ticker, and it runs on whichever side asks, so
        // client lids animate too.
        return type == RuneCaches.ENTITY.get()
                ? (world, pos, blockState, entity) -> {
                    if (entity instanceof RuneCacheBlockEntity cache) {
                        cache.tickLid();
                    }
                }
                : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Clients report success at once; unlocking and opening the menu happen only on the
        // server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (player.m_5833_()) return InteractionResult.CONSUME;

        if (level.m_7702_(pos) instanceof RuneCacheBlockEntity cache) {
            // A locked cache is unlocked with the key in the hand used; on success control falls
            // through and the menu opens in the same click.
            if (!cache.isUnlocked() && !cache.unlock(player, player.m_21120_(hand))) {
                // Let the off hand try its key when the main hand could not unlock
                if (hand == InteractionHand.MAIN_HAND && player.m_21206_().m_150930_(RuneCaches.KEY.get())) {
                    // PASS lets the game repeat the interaction with the off hand, which holds a
                    // key.
                    return InteractionResult.PASS;
                }
                // Locked with no usable key, the click is consumed without opening.
                return InteractionResult.CONSUME;
            }
            player.m_5893_(cache);
        }

        return InteractionResult.CONSUME;
    }
}
