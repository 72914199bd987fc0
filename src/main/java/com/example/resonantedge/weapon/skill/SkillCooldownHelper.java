/*
 * Turns a base skill cooldown into the cooldown the weapon's data allows, first resolving a player
 * to WeaponData through WeaponSlotManager. A non-positive base always gives 0, and a missing
 * player or missing data gives the base unchanged, so callers can pass either form.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.server.level.ServerPlayer;

public final class SkillCooldownHelper {
    private SkillCooldownHelper() {
    }

    public static long getEffectiveCooldown(
            ServerPlayer player,
            long baseCooldownTicks
    ) {
        if (baseCooldownTicks <= 0L) {
            return 0L;
        }

        if (player == null) {
            return baseCooldownTicks;
        }

        WeaponData data =
                WeaponSlotManager.getWeaponData(player);

        if (data == null) {
            return baseCooldownTicks;
        }

        return getEffectiveCooldown(
                data,
                baseCooldownTicks
        );
    }

    public static long getEffectiveCooldown(
            WeaponData data,
            long baseCooldownTicks
    ) {
        if (baseCooldownTicks <= 0L) {
            return 0L;
        }

        if (data == null) {
            return baseCooldownTicks;
        }

        // All scaling comes from WeaponData.getEffectiveSkillCooldown; both overloads only guard
        // its inputs.
        return data.getEffectiveSkillCooldown(
                baseCooldownTicks
        );
    }
}
