/*
 * When the level's f_46443_ flag is true and WeaponSlotManager reports a parry override for the
 * player, getItemBySlot is answered early. MAINHAND returns WeaponSlotManager.getWeapon(player).
 * OFFHAND returns ItemStack.f_41583_ when the stack at index 0 of the inventory list f_35976_ is
 * the designated weapon. Any other slot or state runs the normal lookup.
 */
package com.example.resonantedge.mixin;

import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMainHandMixin {

    @Inject(method = "getItemBySlot", at = @At("HEAD"), cancellable = true)
    private void resonantedge$showParrySword(EquipmentSlot slot, CallbackInfoReturnable<ItemStack> callback) {
        Player player = (Player) (Object) this;
        // Only the returned value changes and nothing is written to the inventory, so the override
        // ends as soon as isParryOverrideActive turns false.
        if (slot == EquipmentSlot.MAINHAND
                && player.m_9236_().f_46443_
                && WeaponSlotManager.isParryOverrideActive(player)) {
            callback.setReturnValue(WeaponSlotManager.getWeapon(player));
        } else if (slot == EquipmentSlot.OFFHAND
                && player.m_9236_().f_46443_
                && WeaponSlotManager.isParryOverrideActive(player)
                && WeaponSlotManager.isDesignatedWeapon(player, player.m_150109_().f_35976_.get(0))) {
            //防反期间武器已显示在主手，副手不再重复显示。
            callback.setReturnValue(ItemStack.f_41583_);
        }
    }
}
