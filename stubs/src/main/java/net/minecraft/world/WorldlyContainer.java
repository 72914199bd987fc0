// Stand-in for Minecraft net.minecraft.world.WorldlyContainer (not rebuilt here): only what the mod calls.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** A container whose slots are reachable per side (hoppers, pipes). */
public interface WorldlyContainer extends Container {
    /** getSlotsForFace */
    int[] m_7071_(Direction face);
    /** canPlaceItemThroughFace */
    boolean m_7155_(int slot, ItemStack stack, @Nullable Direction face);
    /** canTakeItemThroughFace */
    boolean m_7157_(int slot, ItemStack stack, Direction face);
}
