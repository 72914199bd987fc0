/*
 * Makes isSunBurnTick return false for any mob whose persistent data holds true under
 * ResonantTrialSunProtected, cancelling before the normal check runs. Without the tag, or with it
 * false, the usual check decides.
 */
package com.example.resonantedge.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class TrialSunProtectionMixin {

    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void resonantedge$protectTrialUndead(CallbackInfoReturnable<Boolean> callback) {
        if (((Mob) (Object) this).getPersistentData().m_128471_("ResonantTrialSunProtected")) {
            callback.setReturnValue(false);
        }
    }
}
