// Stand-in for Minecraft net.minecraft.world.level.block.RenderShape (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
