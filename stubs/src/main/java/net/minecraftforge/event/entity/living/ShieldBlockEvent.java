// Stand-in for Forge net.minecraftforge.event.entity.living.ShieldBlockEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a raised shield blocks damage; cancelling lets the damage through. */
@Cancelable
public class ShieldBlockEvent extends LivingEvent {
    private final float dmgBlocked;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.dmgBlocked = blocked;
    }

    public float getBlockedDamage() {
        return dmgBlocked;
    }
}
