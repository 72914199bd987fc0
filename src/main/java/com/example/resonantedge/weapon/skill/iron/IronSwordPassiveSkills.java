/*
 * Applies three iron-sword passives on direct player hits and ticks. "training" counts consecutive
 * hits into up to five damage stacks that lapse after 80 ticks without a hit. "chipped_blade"
 * raises damage in proportion to m_41773_()/m_41776_() of the weapon. "steel_core" adds a
 * knockback-resistance modifier. The hurt handler updates the stack and last-hit maps and sends
 * the count to the client. The tick handler clears stale or unequipped stacks and rebuilds the
 * modifier, login resends the stored count, and logout drops both map entries.
 */
package com.example.resonantedge.weapon.skill.iron;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.SyncTrainingStackPacket;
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
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * 铁剑被动技能
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IronSwordPassiveSkills {

    // 连击计数；连续命中叠加增伤层数，超时清空。
    private static final int TRAINING_MAX_STACKS = 5;
    /**
     * Each stack adds 5% before the multiplier, so five stacks give +25%.
     */
    private static final double TRAINING_DAMAGE_PER_STACK = 0.05;
    /**
     * A gap of exactly 80 ticks keeps the chain going, while 81 resets it.
     */
    private static final long TRAINING_EXPIRE_TICKS = 80L;
    /**
     * Both maps are keyed by player UUID and are removed together in resetTrainingStacks and
     * onLogout.
     */
    private static final Map<UUID, Integer> TRAINING_STACKS = new HashMap<>();
    private static final Map<UUID, Long> TRAINING_LAST_HIT = new HashMap<>();

    private static final double STEEL_CORE_KNOCKBACK_RESISTANCE = 0.2;
    /**
     * A fixed modifier UUID lets the tick handler remove the previous modifier before adding a new
     * one, so modifiers never pile up.
     */
    private static final UUID STEEL_CORE_UUID = UUID.fromString("5e5dcb6f-c3d4-45c0-a2d8-6156fd7efbc1");
    /**
     * The bonus reaches 30%, before the multiplier, when m_41773_ equals m_41776_.
     */
    private static final double CHIPPED_BLADE_MAX_DAMAGE_BONUS = 0.30;

    private IronSwordPassiveSkills() {
    }

    @SubscribeEvent
    public static void onAttack(LivingHurtEvent event) {
        if (LegacyEchoEffectManager.isSkillDamageContext()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getEntity() == player) return;
        if (event.getSource().m_7640_() != player) return;

        WeaponData data = getData(player);
        if (data == null) return;

        UUID playerId = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        if (data.hasEquippedUsableSkill("training")) {
            // The default lies far in the past, so a player with no recorded hit fails the window
            // and starts from zero, and now - lastHit still fits in a long.
            long lastHit = TRAINING_LAST_HIT.getOrDefault(playerId, -4611686018427387904L);
            int stacks = now - lastHit <= TRAINING_EXPIRE_TICKS
                    ? TRAINING_STACKS.getOrDefault(playerId, 0)
                    : 0;
            // Example: four live stacks become five. Further hits stay at five but still refresh
            // the timer.
            stacks = Math.min(TRAINING_MAX_STACKS, stacks + 1);
            TRAINING_STACKS.put(playerId, stacks);
            TRAINING_LAST_HIT.put(playerId, now);
            syncTrainingStacks(player, stacks);

            // 效果倍率影响连击强度，层数决定连击收益大小。
            double effectMultiplier = data.getUsableSkillEffectMultiplier("training");
            // Example: 3 stacks with multiplier 1 gives 1.15, so 10 damage becomes 11.5.
            double damageMultiplier = 1.0 + stacks * TRAINING_DAMAGE_PER_STACK * effectMultiplier;
            event.setAmount(event.getAmount() * (float) damageMultiplier);
        }

        if (data.hasEquippedUsableSkill("chipped_blade")) {
            ItemStack weapon = WeaponSlotManager.getWeapon(player);
            // The positive-maximum check keeps the division defined.
            if (weapon.m_41763_() && weapon.m_41776_() > 0) {
                // remaining and missing cancel out, so missing equals m_41773_()/m_41776_().
                // Example: 150 of 300 gives 0.5, a factor of 1.15 at multiplier 1.
                double remaining = 1.0 - (double) weapon.m_41773_() / weapon.m_41776_();
                double missing = 1.0 - remaining;
                // 效果倍率影响残破造成的增伤倍率。
                double effectMultiplier = data.getUsableSkillEffectMultiplier("chipped_blade");
                // This applies after training, so the two factors multiply together.
                event.setAmount(event.getAmount() * (float) (1.0 + missing * CHIPPED_BLADE_MAX_DAMAGE_BONUS * effectMultiplier));
            }
        }
    }

    /**
     * A zero sync is sent only when an entry existed, which avoids sending a packet every tick for
     * players without stacks.
     */
    public static void resetTrainingStacks(Player player) {
        if (player == null) return;
        UUID playerId = player.m_20148_();
        boolean hadStacks = TRAINING_STACKS.remove(playerId) != null;
        boolean hadLastHit = TRAINING_LAST_HIT.remove(playerId) != null;
        if (hadStacks || hadLastHit) {
            syncTrainingStacks(player, 0);
        }
    }

    private static void syncTrainingStacks(Player player, int stacks) {
        // Only server players get a packet, so for any other Player this does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            WeaponNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncTrainingStackPacket(stacks)
            );
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Stops when the level's m_5776_() is true.
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;
        UUID playerId = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        Long lastHit = TRAINING_LAST_HIT.get(playerId);
        // Expired stacks are cleared here even without a new hit, so the client counter drops to
        // zero once the window passes.
        if (lastHit != null && now - lastHit > TRAINING_EXPIRE_TICKS) {
            resetTrainingStacks(player);
        }

        WeaponData data = getData(player);
        // Null data leaves the stacks alone, and only a weapon lacking training clears them.
        if (data != null && !data.hasEquippedUsableSkill("training")) {
            resetTrainingStacks(player);
        }

        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        if (knockbackResistance != null) {
            // The modifier is removed and then re-added when equipped, so a changed multiplier or
            // an unequipped skill takes effect on the next tick.
            knockbackResistance.m_22120_(STEEL_CORE_UUID);
            if (data != null && data.hasEquippedUsableSkill("steel_core")) {
                // 效果倍率影响击退抗性加成。
                double effectMultiplier = data.getUsableSkillEffectMultiplier("steel_core");
                knockbackResistance.m_22118_(new AttributeModifier(
                        STEEL_CORE_UUID,
                        "resonantedge_steel_core",
                        STEEL_CORE_KNOCKBACK_RESISTANCE * effectMultiplier,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Sends 0 when no entry exists, which is always the case after onLogout removed it.
            syncTrainingStacks(serverPlayer, TRAINING_STACKS.getOrDefault(serverPlayer.m_20148_(), 0));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        TRAINING_STACKS.remove(id);
        TRAINING_LAST_HIT.remove(id);
    }

    private static WeaponData getData(Player player) {
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        // isWeapon alone decides here, with no separate m_41619_ check.
        return WeaponManager.isWeapon(weapon) ? WeaponManager.getWeaponData(weapon) : null;
    }
}
