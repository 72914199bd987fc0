/*
 * Applies three stone sword passives on the server from the WeaponData of the weapon slot.
 * earth_footing adds f_22278_ while m_20096_ is true. weight lowers f_22283_ and adds damage and
 * knockback to weapon-slot melee hits. leyline builds a charge on the ground that the next such
 * hit spends for bonus damage. The END-phase tick handler removes each attribute modifier by its
 * fixed UUID and re-adds it when the conditions still hold, so changes take effect within a tick.
 * Leyline charge, airborne ticks and the last synced value live in static UUID-keyed maps cleared
 * on logout, and the charge is sent to the owning client only when it differs from the last value
 * sent.
 */
package com.example.resonantedge.weapon.skill.stone;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.SyncLeylineChargePacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneSwordPassiveSkills {
    /**
     * Added flat (ADDITION) to f_22278_ and scaled by the earth_footing skill multiplier.
     */
    private static final double EARTH_FOOTING_KB_BONUS = 0.20D;
    /**
     * Fixed id that lets each tick remove the previous modifier before adding a new one; it must
     * stay distinct from WEIGHT_ATTACK_SPEED_UUID.
     */
    private static final UUID EARTH_FOOTING_UUID = UUID.fromString("72b45e91-6c7d-43d1-a41e-020000000001");

    /**
     * Applied as MULTIPLY_TOTAL, so the final f_22283_ is multiplied by 0.85. Unlike the other
     * bonuses, it is not scaled by the skill multiplier.
     */
    private static final double WEIGHT_ATTACK_SPEED_PENALTY = -0.15D;
    /**
     * Added to the hit's damage multiplier and scaled by the weight skill multiplier, so a
     * multiplier of 1.0 gives ×1.25.
     */
    private static final float WEIGHT_DAMAGE_BONUS = 0.25F;
    private static final double WEIGHT_EXTRA_KNOCKBACK = 0.35D;
    private static final UUID WEIGHT_ATTACK_SPEED_UUID = UUID.fromString("72b45e91-6c7d-43d1-a41e-020000000002");

    /**
     * Each qualifying tick adds one charge, so full charge and the full bonus take 100 ticks.
     */
    private static final int LEYLINE_MAX_CHARGE_TICKS = 100;
    /**
     * The seventh consecutive tick with m_20096_ false clears the charge.
     */
    private static final int LEYLINE_AIR_GRACE_TICKS = 6;
    private static final float LEYLINE_MAX_DAMAGE_BONUS = 0.50F;

    private static final Map<UUID, Integer> LEYLINE_CHARGE = new HashMap<>();
    private static final Map<UUID, Integer> LEYLINE_AIR_TICKS = new HashMap<>();
    /**
     * Last value sent per player, so resending the same value sends no packet.
     */
    private static final Map<UUID, Integer> LEYLINE_LAST_SYNC = new HashMap<>();

    private StoneSwordPassiveSkills() {
    }

    @SubscribeEvent
    public static void onNormalAttack(LivingHurtEvent event) {
        // Weight and leyline bonuses add to one multiplier rather than compounding. Weight at 1.0
        // plus full leyline at 1.0 gives ×1.75.
        if (LegacyEchoEffectManager.isSkillDamageContext()) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof Player player) || event.getEntity() == player) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        boolean weaponSlotNormalMeleeHit = isWeaponSlotNormalMeleeHit(player, event);
        float damageMultiplier = 1.0F;

        if (weaponSlotNormalMeleeHit && data.hasEquippedUsableSkill("weight")) {
            double effectMultiplier = data.getUsableSkillEffectMultiplier("weight");
            damageMultiplier += WEIGHT_DAMAGE_BONUS * (float) effectMultiplier;

            double dx = event.getEntity().m_20185_() - player.m_20185_();
            double dz = event.getEntity().m_20189_() - player.m_20189_();
            // Skips the push when attacker and target share almost the same horizontal position,
            // where the offset gives no usable direction.
            if (dx * dx + dz * dz > 0.0001D) {
                event.getEntity().m_147240_(WEIGHT_EXTRA_KNOCKBACK * effectMultiplier, -dx, -dz);
                event.getEntity().f_19864_ = true;
            }
        }

        if (weaponSlotNormalMeleeHit && data.hasEquippedUsableSkill("leyline")) {
            int charge = LEYLINE_CHARGE.getOrDefault(player.m_20148_(), 0);
            // For example, 50 ticks of charge with a multiplier of 1.0 adds 0.5 × 0.5 = 0.25.
            float chargeRatio = Math.min(1.0F, Math.max(0.0F, charge / (float) LEYLINE_MAX_CHARGE_TICKS));
            double effectMultiplier = data.getUsableSkillEffectMultiplier("leyline");
            damageMultiplier += LEYLINE_MAX_DAMAGE_BONUS * chargeRatio * (float) effectMultiplier;

            // Any qualifying hit spends all the charge, even a partial one, and the reset is
            // synced immediately.
            LEYLINE_CHARGE.put(player.m_20148_(), 0);
            syncLeylineCharge(player, 0);
        }

        event.setAmount(event.getAmount() * damageMultiplier);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases; filtering to END, and to a level
        // whose m_5776_ is false, runs the updates once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        if (player.m_9236_().m_5776_()) {
            return;
        }

        // data may be null. Each helper still removes its modifier or clears the charge, so
        // unequipping takes effect on the next tick.
        WeaponData data = getData(player);

        // 仅石剑：大地根基（站在地面时提高击退抗性）
        applyEarthFooting(player, data);

        // 仅石剑：被动重量（装备即生效，降低攻击速度）
        applyWeightAttackSpeed(player, data);

        // 仅石剑：地脉（站在地面时累积充能，离地超过宽限时间后清空）
        updateLeylineCharge(player, data);
    }

    private static void applyEarthFooting(Player player, WeaponData data) {
        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        if (knockbackResistance == null) {
            return;
        }

        // Removed every tick before the checks, so the bonus lasts only while data, m_20096_ and
        // the skill all still hold.
        knockbackResistance.m_22120_(EARTH_FOOTING_UUID);
        if (data == null || !player.m_20096_() || !data.hasEquippedUsableSkill("earth_footing")) {
            return;
        }

        double effectMultiplier = data.getUsableSkillEffectMultiplier("earth_footing");
        double resistanceBonus = EARTH_FOOTING_KB_BONUS * effectMultiplier;
        knockbackResistance.m_22118_(new AttributeModifier(
                EARTH_FOOTING_UUID,
                "resonantedge_earth_footing",
                resistanceBonus,
                AttributeModifier.Operation.ADDITION
        ));
    }

    private static void applyWeightAttackSpeed(Player player, WeaponData data) {
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (attackSpeed == null) {
            return;
        }

        // Same remove-then-add pattern, but the penalty applies whenever weight is equipped,
        // regardless of m_20096_.
        attackSpeed.m_22120_(WEIGHT_ATTACK_SPEED_UUID);
        if (data == null || !data.hasEquippedUsableSkill("weight")) {
            return;
        }

        attackSpeed.m_22118_(new AttributeModifier(
                WEIGHT_ATTACK_SPEED_UUID,
                "resonantedge_weight_attack_speed",
                WEIGHT_ATTACK_SPEED_PENALTY,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Without leyline, all leyline state resets to 0. With it, a tick where m_20096_ is true
     * raises the charge by 1 up to 100. Other ticks raise an air counter, and the charge resets
     * only after 6 grace ticks.
     */
    private static void updateLeylineCharge(Player player, WeaponData data) {
        UUID playerId = player.m_20148_();
        int current = LEYLINE_CHARGE.getOrDefault(playerId, 0);

        if (data == null || !data.hasEquippedUsableSkill("leyline")) {
            LEYLINE_AIR_TICKS.remove(playerId);
            if (current != 0) {
                LEYLINE_CHARGE.put(playerId, 0);
            }
            syncLeylineCharge(player, 0);
            return;
        }

        if (player.m_20096_()) {
            LEYLINE_AIR_TICKS.put(playerId, 0);
            if (current >= LEYLINE_MAX_CHARGE_TICKS) {
                // At full charge it skips the write; the sync is a no-op once 100 has been sent.
                syncLeylineCharge(player, LEYLINE_MAX_CHARGE_TICKS);
                return;
            }

            int next = Math.min(LEYLINE_MAX_CHARGE_TICKS, current + 1);
            LEYLINE_CHARGE.put(playerId, next);
            syncLeylineCharge(player, next);
            return;
        }

        // Capped at 7 so the counter stops growing during long airtime; any value above 6 means
        // the grace has run out.
        int airTicks = Math.min(LEYLINE_AIR_GRACE_TICKS + 1, LEYLINE_AIR_TICKS.getOrDefault(playerId, 0) + 1);
        LEYLINE_AIR_TICKS.put(playerId, airTicks);
        if (airTicks <= LEYLINE_AIR_GRACE_TICKS) {
            return;
        }

        if (current != 0) {
            LEYLINE_CHARGE.put(playerId, 0);
        }
        syncLeylineCharge(player, 0);
    }

    private static boolean isWeaponSlotNormalMeleeHit(Player player, LivingHurtEvent event) {
        if (event.getSource().m_7640_() != player) {
            return false;
        }
        return WeaponSlotManager.hasWeapon(player);
    }

    private static void syncLeylineCharge(Player player, int chargeTicks) {
        // Only ServerPlayer instances get packets. The value is clamped to 0..100 before being
        // compared with the last one sent.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        int clamped = Math.max(0, Math.min(LEYLINE_MAX_CHARGE_TICKS, chargeTicks));
        UUID playerId = serverPlayer.m_20148_();
        Integer lastSent = LEYLINE_LAST_SYNC.get(playerId);
        if (lastSent != null && lastSent == clamped) {
            return;
        }
        LEYLINE_LAST_SYNC.put(playerId, clamped);
        WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new SyncLeylineChargePacket(clamped));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        // Clearing LEYLINE_LAST_SYNC means the first value after the next login is always sent.
        LEYLINE_CHARGE.remove(playerId);
        LEYLINE_AIR_TICKS.remove(playerId);
        LEYLINE_LAST_SYNC.remove(playerId);
    }

    private static WeaponData getData(Player player) {
        return WeaponSlotManager.getWeaponData(player);
    }
}
