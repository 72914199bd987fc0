// Stand-in for Minecraft net.minecraft.world.inventory.ContainerSynchronizer (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Receives the changes a server menu's broadcastChanges finds, to pass them to the client's menu. */
public interface ContainerSynchronizer {
    /** sendSlotChange */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);
    /** sendDataChange */
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
