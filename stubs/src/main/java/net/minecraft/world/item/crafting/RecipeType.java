// Stand-in for Minecraft net.minecraft.world.item.crafting.RecipeType (not rebuilt here): only what the mod calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe; identity only. */
public interface RecipeType<T extends Recipe<?>> {
}
