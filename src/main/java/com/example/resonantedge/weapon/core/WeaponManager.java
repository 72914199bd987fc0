/*
 * Maps a stack's item to a WeaponType and wraps WeaponDataManager with guarded read-modify-write
 * helpers. Each mutating helper loads a fresh WeaponData through getWeaponData, changes it and
 * writes it back through saveWeaponData. A change to a returned WeaponData object is therefore
 * lost unless it is saved. Remnant stacks are redirected to their source stack for data reads and
 * for inheritance checks.
 */
package com.example.resonantedge.weapon.core;

import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class WeaponManager {
    public static boolean isWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        return getWeaponType(stack) != null;
    }

    /**
     * Matches by exact item identity against six item constants. Any other item yields null, which
     * makes isWeapon false and turns every helper below into a no-op or a false result.
     */
    public static WeaponType getWeaponType(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }

        Item item = stack.m_41720_();
        if (item == Items.f_42420_) {
            return WeaponType.WOODEN_SWORD;
        }
        if (item == Items.f_42425_) {
            return WeaponType.STONE_SWORD;
        }
        if (item == Items.f_42383_) {
            return WeaponType.IRON_SWORD;
        }
        if (item == Items.f_42430_) {
            return WeaponType.GOLDEN_SWORD;
        }
        if (item == Items.f_42388_) {
            return WeaponType.DIAMOND_SWORD;
        }
        if (item == Items.f_42393_) {
            return WeaponType.NETHERITE_SWORD;
        }

        return null;
    }

    public static WeaponCategory getWeaponCategory(ItemStack stack) {
        WeaponType type = getWeaponType(stack);
        return type == null ? null : type.getCategory();
    }

    public static WeaponData getWeaponData(ItemStack stack) {
        // A remnant carries the data of the weapon it was left by
        if (LostWeaponRemnant.isRemnant(stack)) {
            return getWeaponData(LostWeaponRemnant.source(stack));
        }
        if (!isWeapon(stack)) {
            return null;
        }
        WeaponType weaponType = getWeaponType(stack);
        if (weaponType == null) {
            return null;
        }
        // On first access this creates and saves default data, so a read can write to a fresh
        // weapon's stack.
        return WeaponDataManager.getData(stack, weaponType);
    }

    public static void saveWeaponData(ItemStack stack, WeaponData data) {
        if (!isWeapon(stack) || data == null) {
            return;
        }
        WeaponDataManager.saveData(stack, data);
    }

    /**
     * The return value is ignored. The call exists for getData's side effect of writing default
     * data when none is stored.
     */
    public static void initializeWeapon(ItemStack stack) {
        if (!isWeapon(stack)) {
            return;
        }
        WeaponType weaponType = getWeaponType(stack);
        if (weaponType == null) {
            return;
        }
        WeaponDataManager.getData(stack, weaponType);
    }

    public static void addMastery(ItemStack stack, int amount) {
        if (!isWeapon(stack)) {
            return;
        }
        WeaponData data = getWeaponData(stack);
        if (data == null) {
            return;
        }
        data.addMastery(amount);
        // Saves unconditionally, whatever data.addMastery did with the amount.
        saveWeaponData(stack, data);
    }

    public static boolean spendAttackPowerSP(ItemStack stack) {
        if (!isWeapon(stack)) {
            return false;
        }

        WeaponData data = getWeaponData(stack);
        if (data == null) {
            return false;
        }

        // The stack is written only on success, so a failed spend leaves its stored data
        // untouched. The durability and skill power helpers follow the same pattern.
        boolean success = data.spendSPForAttackPower();
        if (success) {
            saveWeaponData(stack, data);
        }
        return success;
    }

    public static boolean spendDurabilitySP(ItemStack stack) {
        if (!isWeapon(stack)) {
            return false;
        }

        WeaponData data = getWeaponData(stack);
        if (data == null) {
            return false;
        }

        boolean success = data.spendSPForDurability();
        if (success) {
            saveWeaponData(stack, data);
        }
        return success;
    }

    public static boolean spendSkillPowerSP(ItemStack stack) {
        if (!isWeapon(stack)) {
            return false;
        }

        WeaponData data = getWeaponData(stack);
        if (data == null) {
            return false;
        }

        boolean success = data.spendSPForSkillPower();
        if (success) {
            saveWeaponData(stack, data);
        }
        return success;
    }

    public static boolean canInherit(ItemStack stack) {
        WeaponData data = getWeaponData(stack);
        if (data == null) {
            return false;
        }
        return data.canInherit();
    }

    /**
     * For a remnant, only the type compatibility of its source is checked; the source data's
     * canInherit is not consulted. A normal source needs a type on both stacks, loadable data and
     * canInherit() true before the category check runs.
     */
    public static boolean canInheritTo(ItemStack source, ItemStack target) {
        if (LostWeaponRemnant.isRemnant(source)) {
            WeaponType type = getWeaponType(LostWeaponRemnant.source(source));
            WeaponType targetType = getWeaponType(target);
            return type != null && targetType != null && type.canInheritTo(targetType);
        }
        WeaponType sourceType = getWeaponType(source);
        WeaponType targetType = getWeaponType(target);
        if (sourceType == null || targetType == null) {
            return false;
        }

        WeaponData sourceData = getWeaponData(source);
        if (sourceData == null) {
            return false;
        }

        if (!sourceData.canInherit()) {
            return false;
        }

        return sourceType.canInheritTo(targetType);
    }
}
