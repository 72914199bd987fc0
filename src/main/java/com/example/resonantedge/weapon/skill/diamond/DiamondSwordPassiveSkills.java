/*
 * Applies two passive skills from Forge events for players whose weapon slot holds a weapon. At
 * the end of every server-player tick it tracks a food value per UUID, and when "full_stomach" is
 * equipped and that value rises from below 20 to 20 or more, it grants a scaled amount through
 * m_7911_. On positive damage to a server player with "purity", it cuts the damage by up to 35%
 * depending on how high health is. Both static maps are keyed by player UUID and are cleared on
 * logout.
 */
package com.example.resonantedge.weapon.skill.diamond;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 钻石剑被动技能
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondSwordPassiveSkills {

    private DiamondSwordPassiveSkills() {
    }

    /**
     * Holds the food value seen on the previous tick. A missing entry, as on the first tick after
     * login, can never trigger the bonus.
     */
    private static final Map<UUID, Integer> PREVIOUS_FOOD = new HashMap<>();
    /**
     * Written by recordDamageTaken on every positive hit, whatever weapon is held.
     */
    private static final Map<UUID, Long> LAST_DAMAGE_TIME = new HashMap<>();

    // 被动默认参数
    private static final float FULL_STOMACH_ABSORPTION = 2.0f;
    private static final long COMPLETENESS_NO_DAMAGE_TIME = 200L; // 10 秒


    // ==================== 满腹 ====================
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is checked once per tick, and the
        // instanceof test limits it to server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;

        UUID uuid = serverPlayer.m_20148_();
        WeaponData data = getData(serverPlayer);
        int currentFood = serverPlayer.m_36324_().m_38702_();

        // 饱食度从未满变为满时获得吸收值
        Integer previousFood = PREVIOUS_FOOD.put(uuid, currentFood);
        // put stores the new value and returns the old one, so the map updates every tick even
        // when no bonus applies. Example: 19 then 20 triggers the bonus, while 20 then 20 does
        // not.
        if (previousFood != null
                && previousFood < 20
                && currentFood >= 20
                && data != null
                && data.hasEquippedUsableSkill("full_stomach")) {
            double q = data.getUsableSkillEffectMultiplier("full_stomach");
            // Example: an effect multiplier of 1.5 gives 2.0 * 1.5 = 3.0.
            float fullStomachAbsorption = FULL_STOMACH_ABSORPTION * (float) q;
            // Taking the max means m_7911_ never receives less than m_6103_ currently returns, so
            // a larger existing value is kept.
            serverPlayer.m_7911_(Math.max(serverPlayer.m_6103_(), fullStomachAbsorption));
        }

    }


    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        // Zero or negative amounts are skipped, so they neither record a hit time nor reach the
        // reduction.
        if (event.getAmount() <= 0.0F) return;

        // The time is recorded before the skill check, so it is stored for any held weapon.
        recordDamageTaken(serverPlayer);

        WeaponData data = getData(serverPlayer);
        if (data == null || !data.hasEquippedUsableSkill("purity")) return;

        // The divisor has a floor of 1, so a maximum below 1 cannot inflate the ratio.
        float healthRatio = serverPlayer.m_21223_()
                / Math.max(1.0f, serverPlayer.m_21233_());
        // Maps a health ratio of 0.5 to 1.0 onto 0 to 1, clamped. At or below half health there is
        // no reduction, and a ratio of 0.75 gives 0.5.
        float normalized = Math.max(0.0f, Math.min(1.0f, (healthRatio - 0.5f) / 0.5f));
        double q = data.getUsableSkillEffectMultiplier("purity");
        // Example: ratio 0.75 with multiplier 1 gives 0.1, so 10 damage becomes 9. At full health
        // the 0.35 cap binds once the multiplier exceeds 1.75.
        float reduction = Math.min(0.35f, 0.2f * normalized * (float) q);
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

    public static void recordDamageTaken(ServerPlayer player) {
        LAST_DAMAGE_TIME.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /**
     * Returns null when m_41619_() is true or WeaponManager.isWeapon rejects the stack. Callers
     * treat null as having no skills.
     */
    private static WeaponData getData(Player player) {
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return null;
        }
        return WeaponManager.getWeaponData(weapon);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing both entries stops the static maps from keeping every player who ever joined.
        UUID uuid = event.getEntity().m_20148_();
        PREVIOUS_FOOD.remove(uuid);
        LAST_DAMAGE_TIME.remove(uuid);
    }
}
