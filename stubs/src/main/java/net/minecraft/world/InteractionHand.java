// Stand-in for Minecraft net.minecraft.world.InteractionHand (not rebuilt here): only what the mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
