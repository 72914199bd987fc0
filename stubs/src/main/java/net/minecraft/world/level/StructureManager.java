// Stand-in for Minecraft net.minecraft.world.level.StructureManager (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

/** Structure lookups during generation; the mod only passes it through. */
public class StructureManager {
    public StructureManager() {}
}
