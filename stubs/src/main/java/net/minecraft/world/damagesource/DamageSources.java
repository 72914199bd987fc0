// Stand-in for Minecraft net.minecraft.world.damagesource.DamageSources (not rebuilt here): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of damage sources, reached through entity.m_269291_(); readable names are stand-in helpers. */
public class DamageSources {
    /** generic */
    public DamageSource m_269264_() { return new DamageSource("generic", null, null); }
    public DamageSource magic() { return new DamageSource("magic", null, null, true); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource projectile(Entity projectile, Entity owner) { return new DamageSource("arrow", projectile, owner); }
    public DamageSource onFire() { return new DamageSource("onFire", null, null, true); }
    public DamageSource fall() { return new DamageSource("fall", null, null, true); }
}
