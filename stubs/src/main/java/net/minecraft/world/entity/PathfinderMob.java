// Stand-in for Minecraft net.minecraft.world.entity.PathfinderMob (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
