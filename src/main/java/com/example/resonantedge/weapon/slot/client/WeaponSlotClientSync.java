/*
 * Applies a server-sent weapon slot state to the player with that entity id in the client level.
 * Ids that are not players, and players without the capability, are ignored. For the local player,
 * when the incoming id equals the current designation and the weapon is non-empty, the locally
 * tracked remaining parry override time is kept instead of parryMillis.
 */
package com.example.resonantedge.weapon.slot.client;

import com.example.resonantedge.weapon.slot.WeaponSlotCapability;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class WeaponSlotClientSync {
    private WeaponSlotClientSync() {
    }

    public static void apply(int entityId, UUID id, ItemStack weapon, boolean held, long parryMillis) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !(minecraft.f_91073_.m_6815_(entityId) instanceof Player player)) {
            return;
        }

        WeaponSlotCapability cap = WeaponSlotManager.getCapability(player);
        if (cap == null) {
            return;
        }

        // This flag is true for every player except the local one, and applySyncedState receives
        // it alongside the state.
        boolean remote = player != minecraft.f_91074_;
        long duration;
        if (!remote && Objects.equals(cap.getDesignatedId(), id) && !weapon.m_41619_()) {
            duration = cap.getParryOverrideRemainingMillis();
        } else {
            duration = parryMillis;
        }
        cap.applySyncedState(id, weapon, held, duration, remote);
    }
}
