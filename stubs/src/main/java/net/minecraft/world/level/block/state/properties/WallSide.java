// Stand-in for Minecraft net.minecraft.world.level.block.state.properties.WallSide (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

/** How a wall connects on one side. */
public enum WallSide { NONE, LOW, TALL }
