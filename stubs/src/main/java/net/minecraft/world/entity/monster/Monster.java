// Stand-in for Minecraft net.minecraft.world.entity.monster.Monster (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A hostile mob; the stand-in also uses it for skeletons, blazes, spiders and the like. */
public class Monster extends PathfinderMob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
}
