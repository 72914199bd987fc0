// Stand-in for Minecraft net.minecraft.world.item.ShieldItem (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) { super(properties); }

    /** getUseDuration: a shield is held up until released */
    @Override public int m_8105_(ItemStack stack) { return 72000; }
}
