// Stand-in for Minecraft net.minecraft.world.inventory.ClickType (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

/** How a slot was clicked in a menu. */
public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
