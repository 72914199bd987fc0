// Stand-in for Minecraft net.minecraft.world.item.TooltipFlag (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** NORMAL */
    TooltipFlag f_256752_ = () -> false;

    /** isAdvanced */
    boolean m_7050_();
}
