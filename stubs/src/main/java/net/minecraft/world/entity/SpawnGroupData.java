// Stand-in for Minecraft net.minecraft.world.entity.SpawnGroupData (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
