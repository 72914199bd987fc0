// Stand-in for Minecraft net.minecraft.world.level.LightLayer (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

/** Sky light or block light. */
public enum LightLayer { SKY, BLOCK }
