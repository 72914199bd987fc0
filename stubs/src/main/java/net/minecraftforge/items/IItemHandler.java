// Stand-in for Forge net.minecraftforge.items.IItemHandler (not rebuilt here): only what the mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slot-based item access (Forge's item capability). */
public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    /** Returns what did not fit; simulate leaves the handler unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
    /** Returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
    int getSlotLimit(int slot);
}
