/*
 * Places a SkillTuningAltarBlockEntity and, when a player uses the block with the main hand on the
 * server, opens a SkillTuningAltarMenu for that position. The position goes into the open-screen
 * buffer so the client builds its menu for the same block. When the block is replaced by a
 * different block, the entity's container contents are dropped before the default removal runs.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.menu.SkillTuningAltarMenu;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * 技能调整台方块
 */
public class SkillTuningAltarBlock extends Block implements EntityBlock {

    public SkillTuningAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SkillTuningAltarBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                      Player player, InteractionHand hand, BlockHitResult hit) {
        // 只处理主手交互，避免重复触发
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof SkillTuningAltarBlockEntity) {
            // The client only returns SUCCESS; the screen itself is opened by the server through
            // NetworkHooks.
            if (level.f_46443_) {
                // 客户端返回SUCCESS播放动画
                return InteractionResult.SUCCESS;
            }

            if (player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(
                        serverPlayer,
                        new MenuProvider() {
                            @Override
                            public Component m_5446_() {
                                return Component.m_237115_("block.resonantedge.skill_tuning_altar");
                            }
                            @Override
                            public AbstractContainerMenu m_7208_(
                                    int id, Inventory playerInv, Player interPlayer
                            ) {
                                // The menu gets the position, not the entity, and the buffer
                                // lambda below sends that same position to the client.
                                return new SkillTuningAltarMenu(id, playerInv, pos);
                            }
                        },
                        buf -> buf.m_130064_(pos)
                );

                // CONSUME ends handling on the server once the screen is requested.
                return InteractionResult.CONSUME;
            } else {
                return InteractionResult.PASS;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to another block drops the items, so state changes within this block keep
        // the inventory.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof SkillTuningAltarBlockEntity be) {
                Containers.m_19002_(level, pos, be);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }
}
