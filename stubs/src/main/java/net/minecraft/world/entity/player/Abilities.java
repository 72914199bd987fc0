// Stand-in for Minecraft net.minecraft.world.entity.player.Abilities (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** instabuild (creative) */
    public boolean f_35937_;
}
