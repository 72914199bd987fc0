/*
 * Gives a weapon a hidden pool of extra durability, level times 5 points, tracked in a CompoundTag
 * sub-tag on the stack. At each server player end-of-tick, the weapon's vanilla damage is compared
 * with the value stored on the previous tick. New wear fills the pool until it is full, repairs
 * shrink the pool's used amount, and level changes move damage between the pool and vanilla
 * damage. The static getters only read that sub-tag and report bonus, effective maximum, remaining
 * and total damage figures.
 */
package com.example.resonantedge.weapon.progression;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponDurabilityHandler {
    public static final int DURABILITY_PER_LEVEL = 5;
    /**
     * Sub-tag holding the pool's used amount, the vanilla damage seen last tick and the level seen
     * last tick; all three must stay in step, or the next tick reads changes as wear or repair.
     */
    private static final String DURABILITY_ROOT_TAG = "ResonantEdgeExtraDurability";
    private static final String BONUS_DAMAGE_TAG = "BonusDamage";
    private static final String LAST_VANILLA_DAMAGE_TAG = "LastVanillaDamage";
    private static final String LAST_TOTAL_LEVEL_TAG = "LastTotalDurabilityLevel";

    private WeaponDurabilityHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        ItemStack weapon = player.m_21205_();
        if (weapon.m_41619_() || !weapon.m_41763_() || !WeaponManager.isWeapon(weapon)) {
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) {
            return;
        }

        int totalDurabilityLevel = Math.max(0, data.getTotalDurabilityLevel());
        int bonusMaxDurability = totalDurabilityLevel * DURABILITY_PER_LEVEL;

        CompoundTag rootTag = weapon.m_41784_();
        CompoundTag durabilityTag;

        if (rootTag.m_128441_(DURABILITY_ROOT_TAG)) {
            durabilityTag = rootTag.m_128469_(DURABILITY_ROOT_TAG);
        } else {
            durabilityTag = new CompoundTag();
            rootTag.m_128365_(DURABILITY_ROOT_TAG, durabilityTag);
        }

        int currentVanillaDamage = weapon.m_41773_();

        // First time this stack is seen: existing vanilla damage moves into the pool up to its
        // size. For example, level 4 gives 20 points, so damage 30 becomes 10 and 20 is stored as
        // bonus damage.
        if (!durabilityTag.m_128441_(LAST_VANILLA_DAMAGE_TAG)) {
            int transferredDamage = Math.min(currentVanillaDamage, bonusMaxDurability);

            if (transferredDamage > 0) {
                currentVanillaDamage -= transferredDamage;
                weapon.m_41721_(currentVanillaDamage);
            }

            durabilityTag.m_128405_(BONUS_DAMAGE_TAG, transferredDamage);
            durabilityTag.m_128405_(LAST_VANILLA_DAMAGE_TAG, currentVanillaDamage);
            durabilityTag.m_128405_(LAST_TOTAL_LEVEL_TAG, totalDurabilityLevel);
            return;
        }

        int previousVanillaDamage = durabilityTag.m_128451_(LAST_VANILLA_DAMAGE_TAG);
        int bonusDamage = Math.max(0, durabilityTag.m_128451_(BONUS_DAMAGE_TAG));
        int previousTotalLevel = Math.max(0, durabilityTag.m_128451_(LAST_TOTAL_LEVEL_TAG));

        // A level change is handled before wear. Afterwards previousVanillaDamage is reset, so
        // damage moved here is not counted as wear or repair below.
        if (totalDurabilityLevel != previousTotalLevel) {
            if (totalDurabilityLevel > previousTotalLevel) {
                // Level went up: free pool capacity soaks up vanilla damage. From level 4 to 6
                // with 20 used, 10 points are free, so vanilla damage 10 drops to 0 and bonus
                // damage becomes 30.
                int freeBonusCapacity = Math.max(0, bonusMaxDurability - bonusDamage);
                int transfer = Math.min(currentVanillaDamage, freeBonusCapacity);

                if (transfer > 0) {
                    currentVanillaDamage -= transfer;
                    bonusDamage += transfer;
                    weapon.m_41721_(currentVanillaDamage);
                }
            } else {
                // Level went down: use above the new pool size spills back into vanilla damage,
                // capped at m_41776_() minus 1.
                if (bonusDamage > bonusMaxDurability) {
                    int overflow = bonusDamage - bonusMaxDurability;
                    bonusDamage = bonusMaxDurability;

                    int newVanillaDamage = Math.min(weapon.m_41776_() - 1, currentVanillaDamage + overflow);
                    weapon.m_41721_(newVanillaDamage);
                    currentVanillaDamage = newVanillaDamage;
                }
            }

            durabilityTag.m_128405_(BONUS_DAMAGE_TAG, bonusDamage);
            durabilityTag.m_128405_(LAST_TOTAL_LEVEL_TAG, totalDurabilityLevel);
            previousVanillaDamage = currentVanillaDamage;
        }

        currentVanillaDamage = weapon.m_41773_();

        if (currentVanillaDamage > previousVanillaDamage) {
            int consumed = currentVanillaDamage - previousVanillaDamage;
            // New wear is absorbed while the pool has room. With previous 0, current 3 and 18 of
            // 20 used, 2 points are absorbed, vanilla damage is set to 1 and bonus damage becomes
            // 20.
            int remainingBonusDurability = Math.max(0, bonusMaxDurability - bonusDamage);
            int absorbed = Math.min(consumed, remainingBonusDurability);

            if (absorbed > 0) {
                int restoredVanillaDamage = currentVanillaDamage - absorbed;
                weapon.m_41721_(restoredVanillaDamage);

                bonusDamage += absorbed;
                currentVanillaDamage = restoredVanillaDamage;
                durabilityTag.m_128405_(BONUS_DAMAGE_TAG, bonusDamage);
            }
        } else if (currentVanillaDamage < previousVanillaDamage) {
            // A drop in vanilla damage is also taken off the pool's used amount, floored at 0: a
            // repair of 6 with bonus damage 20 leaves 14.
            int repairedAmount = previousVanillaDamage - currentVanillaDamage;

            if (bonusDamage > 0) {
                bonusDamage = Math.max(0, bonusDamage - repairedAmount);
                durabilityTag.m_128405_(BONUS_DAMAGE_TAG, bonusDamage);
            }
        }

        // Stored after every adjustment, so the next tick compares against the value actually left
        // on the stack.
        durabilityTag.m_128405_(LAST_VANILLA_DAMAGE_TAG, weapon.m_41773_());
        durabilityTag.m_128405_(LAST_TOTAL_LEVEL_TAG, totalDurabilityLevel);
    }

    /**
     * Pool size comes from the current level alone and is 0 for non-weapons or missing data; level
     * 3 gives 15.
     */
    public static int getBonusMaxDurability(ItemStack stack) {
        if (!WeaponManager.isWeapon(stack)) {
            return 0;
        }

        WeaponData data = WeaponManager.getWeaponData(stack);
        if (data == null) {
            return 0;
        }

        int level = Math.max(0, data.getTotalDurabilityLevel());
        return level * DURABILITY_PER_LEVEL;
    }

    public static int getEffectiveMaxDurability(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return 0;
        }

        return stack.m_41776_() + getBonusMaxDurability(stack);
    }

    /**
     * Reads the used pool amount without creating the sub-tag and returns 0 when the sub-tag is
     * absent or a guard fails.
     */
    public static int getBonusDamage(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return 0;
        }

        CompoundTag rootTag = stack.m_41783_();
        if (rootTag == null || !rootTag.m_128441_(DURABILITY_ROOT_TAG)) {
            return 0;
        }

        CompoundTag durabilityTag = rootTag.m_128469_(DURABILITY_ROOT_TAG);
        return Math.max(0, durabilityTag.m_128451_(BONUS_DAMAGE_TAG));
    }

    public static int getRemainingBonusDurability(ItemStack stack) {
        int maximum = getBonusMaxDurability(stack);
        int consumed = getBonusDamage(stack);

        return Math.max(0, maximum - consumed);
    }

    /**
     * Unused vanilla durability plus unused pool: with m_41776_() at 250, m_41773_() at 10 and 5
     * of a 20-point pool used, the result is 240 + 15 = 255.
     */
    public static int getEffectiveRemainingDurability(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) {
            return 0;
        }

        int vanillaRemaining = Math.max(0, stack.m_41776_() - stack.m_41773_());
        return vanillaRemaining + getRemainingBonusDurability(stack);
    }
    /**
     * Vanilla damage plus the pool's used amount, or 0 for stacks that fail the two checks.
     */
    public static int getEffectiveDamage(ItemStack stack){
        if (stack.m_41619_() || !stack.m_41763_()) {
            return 0;
        }

        return stack.m_41773_() + getBonusDamage(stack);
    }
}
