// Stand-in for Minecraft net.minecraft.world.entity.monster.Enemy (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {}
