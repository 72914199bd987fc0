/*
 * Repairs the designated weapon one damage point at a time while its photosynthesis passive is
 * equipped. Forge calls onPlayerTick for each player. It skips one side and every phase but END,
 * resolves the weapon through WeaponSlotManager and its WeaponData, and then passes both through
 * processTickSkills to applyPhotosynthesis.
 */
package com.example.resonantedge.weapon.skill.wooden;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WoodenSwordPassiveSkills {
    // Photosynthesis repairs one point every second at baseline quality,
    // scaled by the skill quality multiplier.
    private static final int PHOTOSYNTHESIS_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player.m_9236_().m_5776_()) {
            return;
        }

        // Player ticks fire in more than one phase, so without this check the repair would run
        // more than once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (!WeaponManager.isWeapon(weapon)) {
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) {
            return;
        }

        processTickSkills(player, weapon, data);
    }

    private static void processTickSkills(Player player, ItemStack weapon, WeaponData data) {
        applyPhotosynthesis(player, weapon, data);
    }

    private static void applyPhotosynthesis(Player player, ItemStack weapon, WeaponData data) {
        // 【光合作用】：拥有此被动时，白天会缓慢修复武器耐久
        if (!data.hasEquippedUsableSkill("photosynthesis")) {
            return;
        }
        if (!player.m_9236_().m_46461_() || !weapon.m_41763_()) {
            return;
        }
        int currentDamage = weapon.m_41773_();
        // Zero or less leaves nothing to repair, so the stack is never written.
        if (currentDamage <= 0) {
            return;
        }
        double qualityMultiplier = data.getUsableSkillEffectMultiplier("photosynthesis");
        // Higher quality shortens the interval. A multiplier of 1.0 gives 20 ticks, 2.0 gives 10,
        // and 0.5 gives 40. The floor of 1 keeps the modulo below from dividing by zero; for
        // example, 100.0 gives 0.2, which rounds to 0 and becomes 1.
        int recoveryInterval = Math.max(1, (int) Math.round(PHOTOSYNTHESIS_INTERVAL_TICKS / qualityMultiplier));
        // Timing comes from the player's f_19797_ counter, not a stored timer, so no extra state
        // is kept.
        if (player.f_19797_ % recoveryInterval != 0) {
            return;
        }
        // The clamp keeps the value from dropping below zero.
        weapon.m_41721_(Math.max(0, currentDamage - 1));
    }

}
