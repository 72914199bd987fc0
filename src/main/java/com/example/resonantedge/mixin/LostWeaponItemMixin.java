/*
 * Calls LostWeaponRemnant.recover for a dropped item entity at three points. The first is after
 * hurt returns true and m_213877_() holds. The second is on a tick where the level's f_46443_ flag
 * is false and the entity sits more than 64 below the level's m_141937_() value. The third is just
 * before tick calls discard, unless m_213877_() or m_32055_().m_41619_() holds. Every tick also
 * passes the entity to rememberRecoveryPosition.
 */
package com.example.resonantedge.mixin;

import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class LostWeaponItemMixin {

    @Inject(method = "hurt", at = @At("RETURN"))
    private void resonantedge$destroyed(DamageSource damageSource, float amount, CallbackInfoReturnable<Boolean> callback) {
        ItemEntity itemEntity = (ItemEntity) (Object) this;
        // At RETURN the hook sees hurt's final result, so recover only runs when the hit was
        // accepted and the m_213877_() check holds afterwards.
        if (callback.getReturnValueZ() && itemEntity.m_213877_()) {
            LostWeaponRemnant.recover(itemEntity);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void resonantedge$voidLoss(CallbackInfo callback) {
        ItemEntity itemEntity = (ItemEntity) (Object) this;
        // This runs before the depth check, so it always precedes a recover call made by this hook
        // in the same tick.
        LostWeaponRemnant.rememberRecoveryPosition(itemEntity);
        // Example: with m_141937_() at -64 the threshold is -128, so recover runs once m_20186_()
        // drops below -128.
        if (!itemEntity.m_9236_().f_46443_
                && !itemEntity.m_213877_()
                && itemEntity.m_20186_() < itemEntity.m_9236_().m_141937_() - 64) {
            LostWeaponRemnant.recover(itemEntity);
        }
    }

    /**
     * The hook is injected at the discard invocation, so recover runs before the entity is
     * discarded. Other removal paths do not pass through here.
     */
    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/item/ItemEntity;discard()V"))
    private void resonantedge$expiry(CallbackInfo callback) {
        ItemEntity itemEntity = (ItemEntity) (Object) this;
        if (!itemEntity.m_213877_() && !itemEntity.m_32055_().m_41619_()) {
            LostWeaponRemnant.recover(itemEntity);
        }
    }
}
