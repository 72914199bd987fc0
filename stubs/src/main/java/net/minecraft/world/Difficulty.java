// Stand-in for Minecraft net.minecraft.world.Difficulty (not rebuilt here): only what the mod calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

}
