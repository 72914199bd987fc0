// Stand-in for Minecraft net.minecraft.world.entity.ai.navigation.PathNavigation (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

/** A mob's path following; no paths are computed here, so it is always done. */
public class PathNavigation {
    protected final Mob mob;
    /** readable: how often stop() was called */
    public int stops;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** stop */
    public void m_26573_() { stops++; }
}
