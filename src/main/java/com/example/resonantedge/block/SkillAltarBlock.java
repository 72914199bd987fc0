/*
 * Altar block that gives each position a SkillAltarBlockEntity and sends main-hand use to a menu
 * opened through Forge's NetworkHooks. The position is captured in the menu provider and also
 * written into the open packet's extra data. Use first asks AltarSessions whether the altar is
 * busy and refuses to open a screen if so. On removal the server closes every menu bound to this
 * exact block entity before dropping its contents.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.menu.AltarSessions;
import com.example.resonantedge.menu.SkillAltarMenu;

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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * 技能祭坛方块。右键(主手)打开 {@link SkillAltarMenu};槽位内容由
 * {@link SkillAltarBlockEntity} 持有,方块被移除时关闭相关界面并掉落内容。
 */
public class SkillAltarBlock extends Block implements EntityBlock {

    public SkillAltarBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    // 整格形状
    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SkillAltarBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks return PASS so the off-hand item can act instead, and one click never
        // reaches the menu logic twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        // Without the expected block entity there is nothing to bind a menu to, so the click
        // passes on.
        if (!(blockEntity instanceof SkillAltarBlockEntity altar)) {
            return InteractionResult.PASS;
        }
        // When this level flag is set, the click ends as SUCCESS with no menu work. Opening
        // happens only further down, for a ServerPlayer.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // 祭坛有进行中的会话时不打开界面
            if (AltarSessions.busy(altar)) {
                // CONSUME still claims the click, so nothing else acts on it even though no screen
                // opens.
                return InteractionResult.CONSUME;
            }
            // The anonymous provider captures pos, so every menu it creates is tied to this
            // altar's position.
            NetworkHooks.openScreen(serverPlayer, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("block.resonantedge.skill_altar");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
                    return new SkillAltarMenu(containerId, inventory, pos);
                }
            }, buffer -> buffer.m_130064_(pos));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // 方块被替换为其他方块时:先关闭正打开这座祭坛界面的玩家,再掉落内容并更新比较器输出
        if (!state.m_60713_(replacement.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (!level.f_46443_ && blockEntity instanceof SkillAltarBlockEntity altar) {
                // Looping over a copy keeps the iteration steady if the live player list changes
                // while menus close.
                for (Player p : List.copyOf(level.m_6907_())) {
                    // The identity check matches only menus backed by this very block entity, not
                    // those of another altar.
                    if (p.f_36096_ instanceof SkillAltarMenu menu && menu.getAltar() == altar) {
                        p.m_6915_();
                    }
                }
                // Menus are closed before this drop, so no player can still move items while the
                // contents land at pos.
                Containers.m_19002_(level, pos, altar);
                level.m_46717_(pos, this);
            }
        }
        // super runs in every case and after the drop, so the block entity is cleaned up only
        // after its items are out.
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
