/*
 * Raises melee damage dealt by a server player whose weapon has "wealthy_leisure" equipped. The
 * bonus scales with f_36078_, capped at 30, and with the skill's effect multiplier. Client levels,
 * skill-damage contexts, self-hits and hits whose two source entities differ are ignored.
 */
package com.example.resonantedge.weapon.skill.gold;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 金剑被动技能
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldSwordPassiveSkills {

    private GoldSwordPassiveSkills() {
    }

    /**
     * At 30 or more the ratio is 1, which gives at most a 15% increase before the multiplier.
     */
    private static final float WEALTHY_LEISURE_MAX_BONUS = 0.15f;
    private static final float WEALTHY_LEISURE_MAX_LEVEL = 30.0f;

    @SubscribeEvent
    public static void onNormalAttack(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (LegacyEchoEffectManager.isSkillDamageContext()) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (event.getEntity() == attacker) return;
        // Both m_7639_ and m_7640_ of the source must be the attacker, so hits where they differ
        // get no bonus.
        if (event.getSource().m_7640_() != attacker) return;

        WeaponData data = getGoldData(attacker);
        if (data == null || !data.hasEquippedUsableSkill("wealthy_leisure")) return;
        if (attacker.f_36078_ <= 0) return;

        // Example: an f_36078_ of 12 gives 12/30 = 0.4. With multiplier 1 the bonus is 0.06, so 10
        // damage becomes 10.6.
        float experienceRatio = Math.min(1.0f, (float) attacker.f_36078_ / WEALTHY_LEISURE_MAX_LEVEL);
        double effectMultiplier = data.getUsableSkillEffectMultiplier("wealthy_leisure");
        float bonusRatio = WEALTHY_LEISURE_MAX_BONUS * experienceRatio * (float) effectMultiplier;
        // A zero or negative multiplier leaves the damage untouched.
        if (bonusRatio <= 0.0f) return;

        event.setAmount(event.getAmount() * (1.0f + bonusRatio));
    }

    private static WeaponData getGoldData(ServerPlayer player) {
        return WeaponSlotManager.getWeaponData(player);
    }
}
