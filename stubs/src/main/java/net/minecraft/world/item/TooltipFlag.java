// Stand-in for Minecraft net.minecraft.world.item.TooltipFlag (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();
}
