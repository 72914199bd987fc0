/*
 * Handles the inheritance altar block in the world: it creates the altar block entity, hooks up
 * its ticker and decides what a main-hand click does. The checks run in order: a finished result
 * is handed to the player who started it, a running animation swallows the click, a busy session
 * is refused, and otherwise the server opens InheritanceAltarMenu for this position. When the
 * block is replaced by a different block, players viewing this altar have their menus closed and
 * the slot contents are dropped before the parent removal runs.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.advancement.ResonantAdvancements;
import com.example.resonantedge.menu.AltarSessions;
import com.example.resonantedge.menu.InheritanceAltarMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * 武器继承祭坛。
 *
 * 右键后打开 inheritance_altar GUI，由 InheritanceAltarMenu 处理继承输入；
 * 继承完成后再次右键取回结果。
 */
public class InheritanceAltarBlock extends Block implements EntityBlock {
    public InheritanceAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each placed altar gets its own block entity, which holds all slot, selection and animation
     * state.
     */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new InheritanceAltarBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the altar's own block entity type gets a ticker; returning null for any other type
        // means nothing ticks. The cast below holds because the type was just matched.
        if (blockEntityType != ModBlockEntities.INHERITANCE_ALTAR.get()) {
            return null;
        }

        return (tickLevel, tickPos, tickState, blockEntity) ->
                InheritanceAltarBlockEntity.tick(tickLevel, tickPos, tickState, (InheritanceAltarBlockEntity) blockEntity);
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Off-hand clicks pass, so one click never runs the logic twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof InheritanceAltarBlockEntity inheritanceAltar)) {
            return InteractionResult.PASS;
        }

        // 结果已经完成时，右键只负责把新武器交给继承发起者。
        if (inheritanceAltar.isInheritanceResultReady()) {
            // On the client the click just reports success; only the server hands out the weapon.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }

            if (!(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }

            // The result comes back empty for anyone but the recorded owner, so only the owner
            // gets the award and the weapon.
            ItemStack completedWeapon = inheritanceAltar.takeInheritanceResult(serverPlayer);
            if (!completedWeapon.m_41619_()) {
                ResonantAdvancements.award(serverPlayer, "inheritance");

                // The weapon goes straight into the main hand when the first check passes;
                // otherwise it is offered to the inventory and, if that returns false, dropped
                // through m_36176_.
                if (serverPlayer.m_21205_().m_41619_()) {
                    serverPlayer.m_21008_(InteractionHand.MAIN_HAND, completedWeapon);
                } else if (!serverPlayer.m_150109_().m_36054_(completedWeapon)) {
                    serverPlayer.m_36176_(completedWeapon, false);
                }
                serverPlayer.f_36095_.m_38946_();
            }

            // CONSUME is returned even when nothing was taken, so a click from a non-owner never
            // falls through to opening the menu.
            return InteractionResult.CONSUME;
        }

        // 动画期间禁止重复打开 GUI 或修改祭坛状态，只让客户端继续保持交互状态。
        if (inheritanceAltar.isInheritanceAnimationActive()) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // The client stops here; from this point on only the server opens the menu.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        // While AltarSessions reports the altar busy, a second player cannot open another menu on
        // it.
        if (AltarSessions.busy(inheritanceAltar)) {
            return InteractionResult.CONSUME;
        }

        // 打开专属 ContainerMenu，真正的输入槽位、预览和继承请求都在 Menu/Screen 中处理。
        NetworkHooks.openScreen(
                serverPlayer,
                new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237115_("block.resonantedge.inheritance_altar");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
                        // The server-side menu is built from the clicked position; the buffer
                        // below sends the same position so the client can build its matching menu.
                        return new InheritanceAltarMenu(containerId, inventory, pos);
                    }
                },
                buffer -> buffer.m_130064_(pos)
        );
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState replacement,
            boolean moving
    ) {
        // Contents are handled only when the replacement fails the m_60713_ check against this
        // block, not on every state change.
        if (!state.m_60713_(replacement.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!level.f_46443_ && blockEntity instanceof InheritanceAltarBlockEntity altar) {
                // Loops over a copy of the player list, so closing menus during the loop cannot
                // disturb the level's own list.
                for (Player player : List.copyOf(level.m_6907_())) {
                    // Only menus bound to this exact altar instance are closed; menus on other
                    // altars stay open.
                    if (player.f_36096_ instanceof InheritanceAltarMenu menu && menu.getAltar() == altar) {
                        player.m_6915_();
                    }
                }

                // Drops all three slots, including an uncollected result, before the block entity
                // goes away.
                Containers.m_19002_(level, pos, altar);
                level.m_46717_(pos, this);
            }
        }

        // The parent call comes last, so the block entity is still readable in the code above.
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
