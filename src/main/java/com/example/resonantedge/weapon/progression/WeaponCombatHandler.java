package com.example.resonantedge.weapon.progression;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

// Handles weapon-based combat damage calculation for ResonantEdge:
// adds the weapon's attack power bonus and applies the normal attack multiplier.

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WeaponCombatHandler {
    private static final Logger LOGGER = LogUtils.getLogger();   // setting up logger for debugging

    public static final float ATTACK_POWER_PER_LEVEL = 0.1F;
    // every attack power level gives +0.1 damage, added before the normal attack multiplier

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Hits made while isSkillDamageContext() is true keep their amount, so skill damage never
        // gets the attack power bonus or the normal attack multiplier.
        if (LegacyEchoEffectManager.isSkillDamageContext()) {
            return;
        }

        Entity attacker = event.getSource().m_7639_();

        // only damage caused by players is adjusted
        if (!(attacker instanceof Player player)) {
            return;
        }

        ItemStack weapon = player.m_21205_();

        // Damage stays unchanged when the held item is not a weapon or the weapon has no data.
        if (!WeaponManager.isWeapon(weapon)) {
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);

        if (data == null) {
            return;
        }

        int attackPowerLevel = data.getTotalAttackPowerLevel();

        float bonusDamage = attackPowerLevel * ATTACK_POWER_PER_LEVEL;
        float originalDamage = event.getAmount();

        // Example: 6 damage at attack power level 10 gives a bonus of 1.0. With a multiplier of
        // 1.5, the hit becomes (6 + 1.0) * 1.5 = 10.5.
        float normalAttackMultiplier = LegacyEchoEffectManager.getNormalAttackMultiplier(data);

        // (original damage + attack power bonus) * normal attack multiplier
        float finalDamage = (originalDamage + bonusDamage) * normalAttackMultiplier;

        event.setAmount(finalDamage);

        LOGGER.info("[Weapon System] Weapon: {}", data.getWeaponType().name());
        LOGGER.info("[Weapon System] Attack Power Level: {}", attackPowerLevel);
        LOGGER.info("[Weapon System] Bonus Damage: {}", bonusDamage);
        LOGGER.info("[Weapon System] Iron Echo: {}",
                LegacyEchoEffectManager.hasEcho(data, "iron_echo") ? "ACTIVE" : "INACTIVE");
        LOGGER.info("[Weapon System] Damage: {} -> {}", originalDamage, finalDamage);
    }

}
