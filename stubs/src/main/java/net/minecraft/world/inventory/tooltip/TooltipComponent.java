// Stand-in for Minecraft net.minecraft.world.inventory.tooltip.TooltipComponent (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory.tooltip;

/** Extra, non-text content of an item tooltip (the mod only passes Optional.empty()). */
public interface TooltipComponent {
}
