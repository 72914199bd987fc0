// Stand-in for Minecraft net.minecraft.world.inventory.ChestMenu (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Rows of 9 container slots above the player's 27 main and 9 hotbar slots. */
public class ChestMenu extends AbstractContainerMenu {
    /** The 3-row chest type (host GENERIC_9x3); not registered, the stand-in opens chests directly. */
    private static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inventory) -> m_39237_(id, inventory, new net.minecraft.world.SimpleContainer(27)));

    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        container.m_5856_(playerInventory.f_35978_);
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        int top = (rows - 4) * 18;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + top));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(playerInventory, col, 8 + col * 18, 161 + top));
    }

    /** threeRows */
    public static ChestMenu m_39237_(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(GENERIC_9x3, containerId, playerInventory, container, 3);
    }

    /** getContainer */
    public Container m_39261_() { return container; }

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }

    /** Chest slots move to the player's inventory (last first), player slots into the chest. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int chestSlots = rows * 9;
        boolean moved = index < chestSlots ? m_38903_(stack, chestSlots, f_38839_.size(), true) : m_38903_(stack, 0, chestSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
