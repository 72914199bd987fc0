/*
 * Holds the six echo ids and the shared 5% bonus rate, and answers whether a weapon carries a
 * given echo. It turns each echo into a multiplier that stays at 1.0 when the echo is absent.
 * dealSkillDamage applies the DIAMOND_ECHO multiplier. It also marks the current thread as dealing
 * skill damage for exactly the span of its m_6469_ call, and isSkillDamageContext reports that
 * mark.
 */
package com.example.resonantedge.weapon.effect;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class LegacyEchoEffectManager {
    public static final String WOOD_ECHO = "wood_echo";
    public static final String STONE_ECHO = "stone_echo";
    public static final String IRON_ECHO = "iron_echo";
    public static final String GOLD_ECHO = "gold_echo";
    public static final String DIAMOND_ECHO = "diamond_echo";
    public static final String NETHERITE_ECHO = "netherite_echo";

    public static final double ECHO_BONUS_RATE = 0.05D;

    /**
     * This is a per-thread flag that starts as false, and only dealSkillDamage ever sets it.
     */
    private static final ThreadLocal<Boolean> SKILL_DAMAGE_CONTEXT = ThreadLocal.withInitial(() -> false);

    private LegacyEchoEffectManager() {
    }

    public static boolean hasEcho(WeaponData data, String echoId) {
        if (data == null || echoId == null) return false;
        return data.hasLegacyEcho(echoId);
    }

    /**
     * Empty stacks and non-weapons count as having no echo, and are rejected before any WeaponData
     * is fetched.
     */
    public static boolean hasEcho(ItemStack stack, String echoId) {
        if (stack == null || stack.m_41619_() || !WeaponManager.isWeapon(stack)) return false;
        return hasEcho(WeaponManager.getWeaponData(stack), echoId);
    }

    public static double getMasteryMultiplier(WeaponData data) {
        // Returns 1.05 with WOOD_ECHO and 1.0 otherwise. The next three methods follow the same
        // pattern, except that NETHERITE_ECHO subtracts the rate, giving 0.95.
        return hasEcho(data, WOOD_ECHO) ? 1.0D + ECHO_BONUS_RATE : 1.0D;
    }

    public static float getNormalAttackMultiplier(WeaponData data) {
        return hasEcho(data, IRON_ECHO) ? 1.0F + (float) ECHO_BONUS_RATE : 1.0F;
    }

    public static float getSkillDamageMultiplier(WeaponData data) {
        return hasEcho(data, DIAMOND_ECHO) ? 1.0F + (float) ECHO_BONUS_RATE : 1.0F;
    }

    public static float getIncomingDamageMultiplier(WeaponData data) {
        return hasEcho(data, NETHERITE_ECHO) ? 1.0F - (float) ECHO_BONUS_RATE : 1.0F;
    }

    public static boolean isSkillDamageContext() {
        return SKILL_DAMAGE_CONTEXT.get();
    }

    /**
     * 技能伤害统一入口。
     */
    public static boolean dealSkillDamage(ServerPlayer player, LivingEntity target, float damage) {
        // Null players, null targets and non-positive damage return false before the flag is
        // touched.
        if (player == null || target == null || damage <= 0.0F) return false;

        ItemStack mainHand = player.m_21205_();
        WeaponData data = WeaponManager.isWeapon(mainHand) ? WeaponManager.getWeaponData(mainHand) : null;
        // With DIAMOND_ECHO, a damage of 20.0 becomes 21.0. With no weapon, data is null and the
        // damage stays unchanged.
        float finalDamage = damage * getSkillDamageMultiplier(data);

        // The finally block resets the flag even if m_6469_ throws, so later damage on this thread
        // is not reported as skill damage.
        SKILL_DAMAGE_CONTEXT.set(true);
        try {
            return target.m_6469_(player.m_269291_().m_269075_(player), finalDamage);
        } finally {
            SKILL_DAMAGE_CONTEXT.set(false);
        }
    }
}
