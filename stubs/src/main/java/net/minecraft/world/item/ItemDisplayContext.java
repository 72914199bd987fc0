// Stand-in for Minecraft net.minecraft.world.item.ItemDisplayContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

/** Where an item model is being drawn. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED
}
