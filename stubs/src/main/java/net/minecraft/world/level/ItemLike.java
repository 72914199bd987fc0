// Stand-in for Minecraft net.minecraft.world.level.ItemLike (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items themselves, blocks). */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
