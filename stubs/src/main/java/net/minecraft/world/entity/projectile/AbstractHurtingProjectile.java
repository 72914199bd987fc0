// Stand-in for Minecraft net.minecraft.world.entity.projectile.AbstractHurtingProjectile (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A projectile that carries its own acceleration; no flight here, as in Projectile. */
public abstract class AbstractHurtingProjectile extends Projectile {
    /** xPower, yPower, zPower: the acceleration added to the motion each tick */
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }
}
