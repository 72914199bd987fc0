// Stand-in for Minecraft net.minecraft.world.DifficultyInstance (not rebuilt here): only what the mod calls.
package net.minecraft.world;

/** The local difficulty at a position; here just the level's difficulty. */
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) { this.difficulty = difficulty; }
}
