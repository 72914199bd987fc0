// Stand-in for Minecraft net.minecraft.world.level.block.entity.BaseContainerBlockEntity (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that is a container and opens a menu. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** getDefaultName */
    protected abstract Component m_6820_();
    /** createMenu(id, inventory) */
    protected abstract AbstractContainerMenu m_6555_(int containerId, Inventory inventory);

    /** canOpen: no lock codes here, so spectators aside everyone may open */
    public boolean m_7525_(Player player) { return true; }

    @Override public Component m_5446_() { return m_6820_(); }

    @Override @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return m_7525_(player) ? m_6555_(containerId, inventory) : null;
    }

    /** stillValid: the block entity is still in place and the player within 8 blocks */
    @Override
    public boolean m_6542_(Player player) {
        if (f_58857_ == null || f_58857_.m_7702_(f_58858_) != this) return false;
        return player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }
}
