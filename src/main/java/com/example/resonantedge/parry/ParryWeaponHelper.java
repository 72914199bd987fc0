/*
 * Accepts a stack for parrying only when it is non-null, not m_41619_, and WeaponManager
 * classifies it as WeaponCategory.SWORD; startParry and tryParry both reject anything else.
 */
package com.example.resonantedge.parry;

import com.example.resonantedge.weapon.core.WeaponCategory;
import com.example.resonantedge.weapon.core.WeaponManager;

import net.minecraft.world.item.ItemStack;

public final class ParryWeaponHelper {
    private ParryWeaponHelper() {
    }

    public static boolean isValidParryWeapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return WeaponManager.getWeaponCategory(stack) == WeaponCategory.SWORD;
    }
}
