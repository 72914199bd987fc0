/*
 * Three reactive sword skills run here as Forge event handlers on the server. The first denies a
 * harmful effect and then goes on cooldown. The second charges from damage dealt by living
 * attackers and spends that charge as bonus damage on the player's next direct hit. The third
 * gains stacks from enemy kills and, after a delay, grants an effect and an attack-speed modifier,
 * with its cooldown starting when that buff ends. All state lives in static HashMaps keyed by
 * player UUID: event handlers write deadlines, onPlayerTick checks them each tick and fires
 * delayed visuals, and onLogout stores a pending greed cooldown before clearing every map for that
 * player.
 */
package com.example.resonantedge.weapon.skill.gold;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.particle.gold.GoldSkillParticles;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.gold.ConversionNetwork;
import com.example.resonantedge.weapon.network.gold.GreedNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldSwordReactiveSkills {
    // 转化真气
    private static final long CONVERSION_COOLDOWN = 1100L; // 转化真气基础冷却时间：55秒，实际冷却时间会受转化真气冷却缩减影响。

    /**
     * Damage is clamped to this value, so the charged state always records exactly 20 accumulated
     * damage.
     */
    private static final float CONVERSION_REQUIRED_DAMAGE = 20.0F; // 转化真气蓄满所需承受的敌对生物伤害。

    private static final float CONVERSION_RETURN_RATE = 0.50F; // 真气伤害返还比例（当前未使用）。

    // 当前真气蓄积状态
    private static final Map<UUID, ConversionState> CONVERSION_STATES = new HashMap<>();

    // 运行期冷却状态
    private static final Map<UUID, Long> CONVERSION_COOLDOWN_END = new HashMap<>();

    // 逆转命数
    private static final long ALTERED_FATE_BASE_COOLDOWN = 2400L; // 逆转命数基础冷却时间：120秒，实际冷却时间会受逆转命数冷却缩减影响。

    /**
     * Runtime cooldown deadline for altered fate, in the same tick time as the level clock. The
     * tick handler removes it once it expires, and SkillCooldownPersistence is checked separately.
     */
    private static final Map<UUID, Long> ALTERED_FATE_COOLDOWN_END = new HashMap<>();

    /**
     * Tick at which the follow-up burst of altered fate effects should play. It is removed as soon
     * as it fires, so the burst plays once per trigger.
     */
    private static final Map<UUID, Long> ALTERED_FATE_FINISH_VFX = new HashMap<>();
    /**
     * The finish effect plays this many ticks after the effect is denied.
     */
    private static final long ALTERED_FATE_FINISH_DELAY = 5L;
    /**
     * Greed waits this long after the latest kill before the buff starts. Each new kill pushes the
     * start back by the full delay.
     */
    private static final long GREED_DELAY = 100L;
    /**
     * Base buff length in ticks before the greed effect multiplier applies. For example, a
     * multiplier of 1.25 gives 500 ticks.
     */
    private static final int GREED_BASE_BUFF_DURATION = 400;
    /**
     * Base greed cooldown, started when the buff ends rather than when it starts.
     */
    private static final long GREED_COOLDOWN = 2000L;

	// 贪
    private static final long GREED_AURA_INTERVAL = 40L;

    /**
     * The activation burst follows the charge-in effect by this many ticks.
     */
    private static final long GREED_ACTIVATION_BURST_DELAY = 4L;

    /**
     * Stack cap. Kills beyond five keep resetting the delay but no longer raise the stack.
     */
    private static final int GREED_MAX_STACK = 5;
    /**
     * The attack-speed bonus at two or three stacks, applied as a MULTIPLY_TOTAL modifier.
     */
    private static final double GREED_ATTACK_SPEED_5 = 0.05;
    /**
     * The bonus at four or five stacks.
     */
    private static final double GREED_ATTACK_SPEED_10 = 0.10;
    /**
     * Fixed modifier id, so the bonus can be removed or replaced without tracking the instance.
     */
    private static final UUID GREED_ATTACK_SPEED_UUID = UUID.fromString("a18da77f-7f5a-4e29-b7f7-6a75023c6c12");

    // 当前贪蓄积状态
    private static final Map<UUID, GreedState> GREED_STATES = new HashMap<>();
    /**
     * Tick at which the running greed buff ends. While this entry exists and is still in the
     * future, kills do not add stacks.
     */
    private static final Map<UUID, Long> GREED_BUFF_END = new HashMap<>();
    /**
     * Runtime greed cooldown deadline, written when the buff ends and cleared by the tick handler
     * once it has passed.
     */
    private static final Map<UUID, Long> GREED_COOLDOWN_END = new HashMap<>();
    /**
     * Pending activation burst per player. Each burst carries the stack count it was earned with,
     * so its visuals and sounds can scale even after GREED_STATES is cleared.
     */
    private static final Map<UUID, GreedActivationBurstState> GREED_ACTIVATION_BURSTS = new HashMap<>();

    /**
     * Conversion fragments are given the displacement to their target divided by this value, so
     * each fragment covers its path in about eight ticks.
     */
    private static final double CONVERSION_FRAGMENT_TRAVEL_TICKS = 8.0D;

    /**
     * Static holder only; no instances.
     */
    private GoldSwordReactiveSkills() {
    }

// 逆转命数

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHarmfulEffectApplicable(MobEffectEvent.Applicable event) {
        // Only server-side players can own these skills, so mobs and client copies are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs at LOWEST priority and respects an earlier denial. Because of this, a skill is not
        // spent on an effect that another handler already blocked.
        if (event.getResult() == Event.Result.DENY) {
            return;
        }

        // Only effects in the HARMFUL category are intercepted, so beneficial and neutral effects
        // apply normally.
        if (event.getEffectInstance().m_19544_().m_19483_() != MobEffectCategory.HARMFUL) {
            return;
        }

        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("altered_fate")) {
            return;
        }

        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        // Persisted cooldowns, such as ones restored after a relog, block the skill as well as the
        // runtime map below.
        if (SkillCooldownPersistence.isOnCooldown(player, "altered_fate")) {
            return;
        }

        Long cooldownEnd = ALTERED_FATE_COOLDOWN_END.get(id);
        if (cooldownEnd != null && now < cooldownEnd) {
            return;
        }

        // Denying the event stops the effect from being applied. Everything after this line puts
        // the skill on cooldown and plays feedback.
        event.setResult(Event.Result.DENY);

        // The quality-based cooldown is passed through SkillCooldownHelper for any further
        // cooldown adjustment. The result is used both for the server deadline and the client
        // cooldown display.
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(data, getAlteredFateEffectiveCooldown(data));
        ALTERED_FATE_COOLDOWN_END.put(id, now + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "altered_fate", effectiveCooldown);
        spawnAlteredFateVfx(player);
        playAlteredFateSound(player);
        // Schedules the second half of the effect. onPlayerTick fires it once the current tick
        // reaches this deadline.
        ALTERED_FATE_FINISH_VFX.put(id, now + ALTERED_FATE_FINISH_DELAY);
    }

    /**
     * Divides the base cooldown by the quality multiplier. A multiplier of 1.5 gives 2400 / 1.5 =
     * 1600 ticks. A multiplier at or below zero is raised to 0.01, giving 240000, and the result
     * is never below 20 ticks.
     */
    private static long getAlteredFateEffectiveCooldown(WeaponData data) {
        double qualityMultiplier = data.getUsableSkillQualityMultiplier("altered_fate");
        // 品质倍率越高，冷却越短。
        return Math.max(20L, Math.round(ALTERED_FATE_BASE_COOLDOWN / Math.max(0.01D, qualityMultiplier)));
    }

    /**
     * Ten particles start on a jittered ring about one block out at chest height. Each gets a
     * velocity of 0.06 times its offset back to the center, so they drift inward. A still ring of
     * 24 gold sparkles is also drawn at radius 0.70.
     */
    private static void spawnAlteredFateVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 1.02D;
        double centerZ = player.m_20189_();

        int badFateCount = 10;
        for (int i = 0; i < badFateCount; i++) {
            double angle = Math.PI * 2.0D * i / badFateCount + random.nextDouble(-0.13D, 0.13D);
            double radius = random.nextDouble(0.96D, 1.10D);
            double x = centerX + Math.cos(angle) * radius;
            double y = centerY + random.nextDouble(-0.20D, 0.22D);
            double z = centerZ + Math.sin(angle) * radius;
            double toCenterX = centerX - x;
            double toCenterY = centerY - y;
            double toCenterZ = centerZ - z;
            level.m_8767_(ParticleTypes.f_123771_, x, y, z, 0,
                    toCenterX * 0.06D, toCenterY * 0.06D, toCenterZ * 0.06D, 1.0D);
        }

        int ringCount = 24;
        double ringRadius = 0.70D;
        for (int i = 0; i < ringCount; i++) {
            double angle = Math.PI * 2.0D * i / ringCount;
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);
            level.m_8767_(ModParticles.GOLD_SPARKLE, centerX + dirX * ringRadius, centerY, centerZ + dirZ * ringRadius, 0,
                    0.0D, 0.0D, 0.0D, 1.0D);
        }
    }

    /**
     * Finish burst: 18 impact points on a 0.70 ring push outward, a 22-point ring at 0.34 spreads
     * outward faster, and a final call scatters four sparkles around the chest.
     */
    private static void spawnAlteredFateFinishVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 1.02D;
        double centerZ = player.m_20189_();

        int impactCount = 18;
        double impactRadius = 0.70D;
        for (int i = 0; i < impactCount; i++) {
            double angle = Math.PI * 2.0D * i / impactCount;
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);
            double x = centerX + dirX * impactRadius;
            double z = centerZ + dirZ * impactRadius;
            level.m_8767_(ParticleTypes.f_123808_, x, centerY, z, 0, dirX * 0.055D, 0.010D, dirZ * 0.055D, 1.0D);
            level.m_8767_(ModParticles.GOLD_SPARKLE, x, centerY, z, 0, dirX * 0.040D, 0.003D, dirZ * 0.040D, 1.0D);
        }

        int finishRingCount = 22;
        double finishRadius = 0.34D;
        for (int i = 0; i < finishRingCount; i++) {
            double angle = Math.PI * 2.0D * i / finishRingCount;
            double dirX = Math.cos(angle);
            double dirZ = Math.sin(angle);
            level.m_8767_(ModParticles.GOLD_SPARKLE, centerX + dirX * finishRadius, centerY, centerZ + dirZ * finishRadius, 0,
                    dirX * 0.060D, 0.002D, dirZ * 0.060D, 1.0D);
        }

        // This is the only call here with a nonzero count, so its middle values act as a spread
        // around the center rather than a single velocity.
        level.m_8767_(ModParticles.GOLD_SPARKLE, centerX, centerY, centerZ, 4, 0.09D, 0.12D, 0.09D, 0.007D);
    }

    private static void playAlteredFateSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, 0.78F, 1.34F);
    }

    private static void playAlteredFateFinishSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.58F, 1.66F);
    }

// 转化真气

    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent event) {
        // Conversion only charges for server players taking damage.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Damage of zero or less is ignored, so fully absorbed hits do not charge.
        if (event.getAmount() <= 0.0F) {
            return;
        }

        Entity sourceEntity = event.getSource().m_7639_();
        // Only damage attributed to a living entity other than the player counts. This excludes
        // environmental damage and self-inflicted damage.
        if (!(sourceEntity instanceof LivingEntity) || sourceEntity == player) {
            return;
        }

        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("conversion")) {
            return;
        }

        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // While the persisted cooldown is active, incoming damage does not charge.
        if (SkillCooldownPersistence.isOnCooldown(player, "conversion")) {
            return;
        }

        // If the runtime cooldown has expired but the tick handler has not cleared it yet, it is
        // cleared here together with the old state. This lets charging start fresh on this hit.
        Long cooldownEnd = CONVERSION_COOLDOWN_END.get(id);
        if (cooldownEnd != null) {
            if (now < cooldownEnd) {
                return;
            }
            CONVERSION_COOLDOWN_END.remove(id);
            CONVERSION_STATES.remove(id);
        }

        ConversionState state = CONVERSION_STATES.get(id);
        // Once charged, further damage is ignored until the charge is spent on a hit or cleared.
        if (state != null && state.charged()) {
            return;
        }

        float oldAccumulated = state == null ? 0.0F : state.accumulatedDamage();
        // Accumulation is clamped to the threshold. For example, 12 then 11 damage gives min(20,
        // 23) = 20, which charges the skill.
        float newAccumulated = Math.min(CONVERSION_REQUIRED_DAMAGE, oldAccumulated + event.getAmount());

        // Below the threshold, the partial total is stored and synced, and the weak absorb
        // feedback plays.
        if (newAccumulated < CONVERSION_REQUIRED_DAMAGE) {
            CONVERSION_STATES.put(id, new ConversionState(newAccumulated, false, 0.0F));
            ConversionNetwork.sendState(player, newAccumulated, false);
            spawnConversionAbsorbVfx(player, event.getSource().m_7639_(), event.getAmount());
            playConversionAbsorbSound(player, false);
            return;
        }

        double effectMultiplier = data.getUsableSkillEffectMultiplier("conversion");
        // 技能效果倍率影响蓄满后下一次普攻的额外真气伤害。
        float storedBonusDamage = (10.0F * (float) effectMultiplier);

        // The charged state stores the bonus computed at the moment of charging. Changing the
        // effect multiplier later does not change the stored bonus; a multiplier of 1.2 stores 12
        // bonus damage.
        CONVERSION_STATES.put(id, new ConversionState(CONVERSION_REQUIRED_DAMAGE, true, storedBonusDamage));
        ConversionNetwork.sendState(player, CONVERSION_REQUIRED_DAMAGE, true);
        spawnConversionAbsorbVfx(player, event.getSource().m_7639_(), event.getAmount());
        spawnConversionChargedVfx(player);
        playConversionChargedSound(player);
    }

    /**
     * Runs at HIGH priority so the added damage is already in the amount that later,
     * lower-priority handlers of this event see.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onNormalMeleeAttack(LivingHurtEvent event) {
        // Damage dealt inside a skill damage context, as reported by LegacyEchoEffectManager, does
        // not consume the charge, so only normal attacks release it.
        if (LegacyEchoEffectManager.isSkillDamageContext()) {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getEntity() == player) {
            return;
        }

        if (event.getAmount() <= 0.0F) {
            return;
        }

        // Both source accessors must return the player, which limits the release to hits the
        // player causes directly.
        if (event.getSource().m_7640_() != player) {
            return;
        }

        UUID id = player.m_20148_();
        ConversionState state = CONVERSION_STATES.get(id);

        // Only a charged state with a positive stored bonus is spent, so a bonus of zero from a
        // zero multiplier leaves the state in place.
        if (state == null || !state.charged() || state.storedBonusDamage() <= 0.0F) {
            return;
        }

        WeaponData data = getGoldData(player);
        // If the skill is no longer equipped, the charge is left unspent here. The tick handler
        // clears it once weapon data shows the skill is missing.
        if (data == null || !data.hasEquippedUsableSkill("conversion")) {
            return;
        }

        LivingEntity target = event.getEntity();

        // For example, a 7 damage hit with a 10 bonus becomes 17 before armor and later handlers
        // apply.
        event.setAmount(event.getAmount() + state.storedBonusDamage());

        spawnConversionReleaseVfx(player, target);
        playConversionReleaseSound(player, target);

        // The charge is consumed before the cooldown is set, so one charge adds bonus damage to
        // exactly one hit.
        CONVERSION_STATES.remove(id);
        ConversionNetwork.sendState(player, 0.0F, false);

        long now = player.m_9236_().m_46467_();
        long conversionCooldown = SkillCooldownHelper.getEffectiveCooldown(data, CONVERSION_COOLDOWN);
        // The cooldown starts at release, not at charge time. When it expires, the tick handler
        // wipes any state and resyncs the client.
        CONVERSION_COOLDOWN_END.put(id, now + conversionCooldown);
        SkillCooldownNetwork.sendCooldown(player, "conversion", conversionCooldown);
    }

// 贪嗔痴
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only kills attributed to a server player count toward greed.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        LivingEntity defeatedEnemy = event.getEntity();
        // Only entities that implement Enemy add stacks, so passive mobs and other players do not
        // count.
        if (!(defeatedEnemy instanceof Enemy)) {
            return;
        }

        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("greed")) {
            return;
        }

        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();
        // 贪 BUFF 还没结束时不叠层

        Long buffEnd = GREED_BUFF_END.get(id);
        // A kill that lands after the buff deadline, but before the tick handler has run, first
        // closes the buff here. That writes the cooldown deadline, so the cooldown check below
        // then blocks this kill from starting a new cycle.
        if (buffEnd != null) {
            if (now < buffEnd) {
                return;
            }
            processGreedBuffEnd(player);
        }

        if (SkillCooldownPersistence.isOnCooldown(player, "greed")) {
            return;
        }

        Long cooldownEnd = GREED_COOLDOWN_END.get(id);
        if (cooldownEnd != null && now < cooldownEnd) {
            return;
        }

        // An expired runtime cooldown is removed so it no longer blocks later kills.
        if (cooldownEnd != null && now >= cooldownEnd) {
            GREED_COOLDOWN_END.remove(id);
        }

        GreedState oldState = GREED_STATES.get(id);
        // The stack rises by one per kill up to five. Every kill also moves the activation time to
        // now + 100, so a steady stream of kills keeps postponing the buff.
        int newStack = oldState == null ? 1 : Math.min(GREED_MAX_STACK, oldState.stack() + 1);
        GREED_STATES.put(id, new GreedState(newStack, now + GREED_DELAY));
        GreedNetwork.sendState(player, newStack, true);
        spawnGreedStackVfx(player, defeatedEnemy, newStack);
        playGreedStackSound(player, newStack);

        // The max-stack effect plays only on the kill that first reaches five, not on later kills
        // while already capped.
        if (newStack == GREED_MAX_STACK && (oldState == null || oldState.stack() < GREED_MAX_STACK)) {
            spawnGreedMaxStackVfx(player);
            playGreedMaxStackSound(player);
        }
    }

// 玩家 TICK 更新

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase so each player is processed once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();
        // 逆转命数
        Long alteredFateCooldownEnd = ALTERED_FATE_COOLDOWN_END.get(id);
        // The runtime altered fate cooldown is cleared once expired. onHarmfulEffectApplicable
        // also checks the deadline itself, so this is bookkeeping.
        if (alteredFateCooldownEnd != null && player.m_9236_().m_46467_() >= alteredFateCooldownEnd) {
            ALTERED_FATE_COOLDOWN_END.remove(id);
        }
        Long alteredFateFinishTime = ALTERED_FATE_FINISH_VFX.get(id);
        if (alteredFateFinishTime != null && player.m_9236_().m_46467_() >= alteredFateFinishTime) {
            ALTERED_FATE_FINISH_VFX.remove(id);
            spawnAlteredFateFinishVfx(player);
            playAlteredFateFinishSound(player);
        }

        // 转化真气 
        Long cooldownEnd = CONVERSION_COOLDOWN_END.get(id);

        // When the conversion cooldown expires, any leftover state is wiped and the client is told
        // the meter is empty.
        if (cooldownEnd != null && player.m_9236_().m_46467_() >= cooldownEnd) {
            CONVERSION_COOLDOWN_END.remove(id);
            CONVERSION_STATES.remove(id);
            ConversionNetwork.sendState(player, 0.0F, false);
        }

        WeaponData data = getGoldData(player);
        // Conversion state is dropped when weapon data exists but lacks the skill. If the data is
        // null, the state is kept.
        if (data != null && !data.hasEquippedUsableSkill("conversion")) {
            boolean hadState = CONVERSION_STATES.remove(id) != null;

            if (hadState) {
                ConversionNetwork.sendState(player, 0.0F, false);
            }
        }

        // 贪 BUFF 结束判定
        processGreedBuffEnd(player);
        // Runs before processGreed, so a burst scheduled this tick by processGreed waits for a
        // later tick. With the 4-tick delay it cannot be due yet anyway.
        processGreedActivationBurst(player);
        // The aura check runs after the end check, so the aura stops on the same tick the buff
        // ends.
        processGreedBuffAura(player);

        // 贪冷却结束清理
        Long greedCooldownEnd = GREED_COOLDOWN_END.get(id);
        if (greedCooldownEnd != null && player.m_9236_().m_46467_() >= greedCooldownEnd) {
            GREED_COOLDOWN_END.remove(id);
        }

        // 叠层延迟结束后触发 BUFF
        processGreed(player, data);
    }

// 转化真气 VFX / SFX

    private static void spawnConversionAbsorbVfx(ServerPlayer player, Entity source, float damageAmount) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        Vec3 chest = new Vec3(player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_());
        // The fragment count is one per 5 damage, clamped to 1 to 4. Three damage gives 1
        // fragment, 12 gives ceil(2.4) = 3, and 30 gives 4.
        int fragmentCount = Math.max(1, Math.min(4, (int) Math.ceil(damageAmount / 5.0F)));
        Vec3 incomingDirection = getConversionIncomingDirection(player, source, random);
        // Horizontal vector perpendicular to the incoming direction, used to spread fragments
        // sideways. Its middle component is fixed at zero.
        Vec3 horizontalSide = new Vec3(-incomingDirection.f_82481_, 0.0D, incomingDirection.f_82479_);

        // If the incoming direction is almost vertical, the side vector is near zero and cannot be
        // normalized, so a fixed axis is used instead.
        if (horizontalSide.m_82556_() < 0.0001D) {
            horizontalSide = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            horizontalSide = horizontalSide.m_82541_();
        }

        for (int i = 0; i < fragmentCount; i++) {
            double radius = random.nextDouble(0.58D, 0.86D);
            double sideOffset = random.nextDouble(-0.22D, 0.22D);
            double yOffset = random.nextDouble(-0.28D, 0.30D);

            // Each fragment starts 0.58 to 0.86 out from the chest toward the attacker, with side
            // and height jitter, and flies back to a point near the chest.
            Vec3 spawn = chest
                    .m_82549_(incomingDirection.m_82490_(radius))
                    .m_82549_(horizontalSide.m_82490_(sideOffset))
                    .m_82520_(0.0D, yOffset, 0.0D);

            Vec3 target = chest.m_82520_(
                    random.nextDouble(-0.055D, 0.055D),
                    random.nextDouble(-0.045D, 0.055D),
                    random.nextDouble(-0.055D, 0.055D)
            );

            // Velocity is the path divided by the travel ticks. A fragment 0.8 away moves 0.1 per
            // tick and arrives in eight ticks.
            Vec3 encodedVelocity = target.m_82546_(spawn).m_82490_(1.0D / CONVERSION_FRAGMENT_TRAVEL_TICKS);
            level.m_8767_(GoldSkillParticles.CONVERSION_FRAGMENT, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0,
                    encodedVelocity.f_82479_, encodedVelocity.f_82480_, encodedVelocity.f_82481_, 1.0D);
        }
    }

    private static Vec3 getConversionIncomingDirection(ServerPlayer player, Entity source,
                                                      ThreadLocalRandom random) {
        Vec3 chest = new Vec3(player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_());

        // Points from the chest toward the middle of the source's height. A null source, the
        // player as source, or a coincident position all fall back to a random direction.
        if (source != null && source != player) {
            Vec3 sourceCenter = new Vec3(source.m_20185_(), source.m_20186_() + source.m_20206_() * 0.5D, source.m_20189_());
            Vec3 direction = sourceCenter.m_82546_(chest);

            if (direction.m_82556_() > 0.0001D) {
                return direction.m_82541_();
            }
        }

        double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
        // Random fallback direction that is mostly horizontal, with a vertical part within ±0.15,
        // normalized to unit length.
        return new Vec3(Math.cos(angle), random.nextDouble(-0.15D, 0.15D), Math.sin(angle)).m_82541_();
    }

    private static void spawnConversionChargedVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        Vec3 chest = new Vec3(player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_());
        Vec3 swordPoint = getConversionSwordPoint(player);

        // Ten fragments on a jittered ring of radius 0.44 to 0.68 converge on the chest.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * 2.0D * i / 10.0D + random.nextDouble(-0.10D, 0.10D);
            double radius = random.nextDouble(0.44D, 0.68D);

            Vec3 spawn = chest.m_82520_(
                    Math.cos(angle) * radius,
                    random.nextDouble(-0.22D, 0.22D),
                    Math.sin(angle) * radius
            );

            Vec3 target = chest.m_82520_(
                    random.nextDouble(-0.035D, 0.035D),
                    random.nextDouble(-0.030D, 0.040D),
                    random.nextDouble(-0.035D, 0.035D)
            );

            Vec3 encodedVelocity = target.m_82546_(spawn).m_82490_(1.0D / CONVERSION_FRAGMENT_TRAVEL_TICKS);
            level.m_8767_(GoldSkillParticles.CONVERSION_FRAGMENT, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0,
                    encodedVelocity.f_82479_, encodedVelocity.f_82480_, encodedVelocity.f_82481_, 1.0D);
        }

        // Then seven fragments leave the chest and travel to the sword point, showing the charge
        // moving into the blade.
        for (int i = 0; i < 7; i++) {
            Vec3 spawn = chest.m_82520_(
                    random.nextDouble(-0.12D, 0.12D),
                    random.nextDouble(-0.10D, 0.12D),
                    random.nextDouble(-0.12D, 0.12D)
            );

            Vec3 target = swordPoint.m_82520_(
                    random.nextDouble(-0.035D, 0.035D),
                    random.nextDouble(-0.035D, 0.035D),
                    random.nextDouble(-0.035D, 0.035D)
            );

            Vec3 encodedVelocity = target.m_82546_(spawn).m_82490_(1.0D / CONVERSION_FRAGMENT_TRAVEL_TICKS);
            level.m_8767_(GoldSkillParticles.CONVERSION_FRAGMENT, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0,
                    encodedVelocity.f_82479_, encodedVelocity.f_82480_, encodedVelocity.f_82481_, 1.0D);
        }
    }

    private static void spawnConversionReleaseVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        Vec3 swordPoint = getConversionSwordPoint(player);
        Vec3 center = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_());
        Vec3 line = center.m_82546_(swordPoint);
        double lineLength = line.m_82553_();

        // The fragment count scales with distance at 2.5 per block, clamped to 5 to 10. A 3 block
        // gap gives ceil(7.5) = 8, and a 1 block gap gives the minimum of 5.
        int lineFragments = Math.max(5, Math.min(10, (int) Math.ceil(lineLength * 2.5D)));

        for (int i = 0; i < lineFragments; i++) {
            // Fragments spawn along the first 78 percent of the sword-to-target line. Because t
            // runs from 0 to 1 and is scaled by 0.78, all of them head for the target's center.
            double t = lineFragments <= 1 ? 0.0D : i / (double) (lineFragments - 1);

            Vec3 spawn = swordPoint
                    .m_82549_(line.m_82490_(t * 0.78D))
                    .m_82520_(
                            random.nextDouble(-0.025D, 0.025D),
                            random.nextDouble(-0.025D, 0.025D),
                            random.nextDouble(-0.025D, 0.025D)
                    );

            Vec3 targetPoint = center.m_82520_(
                    random.nextDouble(-0.035D, 0.035D),
                    random.nextDouble(-0.035D, 0.035D),
                    random.nextDouble(-0.035D, 0.035D)
            );

            Vec3 encodedVelocity = targetPoint.m_82546_(spawn).m_82490_(1.0D / CONVERSION_FRAGMENT_TRAVEL_TICKS);
            level.m_8767_(GoldSkillParticles.CONVERSION_FRAGMENT, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0,
                    encodedVelocity.f_82479_, encodedVelocity.f_82480_, encodedVelocity.f_82481_, 1.0D);
        }

        // Sixteen fragments start at the target center and spread outward and mostly upward, since
        // their vertical range runs from -0.22 to 0.58.
        for (int i = 0; i < 16; i++) {
            double angle = random.nextDouble(0.0D, Math.PI * 2.0D);
            double horizontal = random.nextDouble(0.38D, 0.78D);
            Vec3 burstTarget = center.m_82520_(
                    Math.cos(angle) * horizontal,
                    random.nextDouble(-0.22D, 0.58D),
                    Math.sin(angle) * horizontal
            );
            Vec3 encodedVelocity = burstTarget.m_82546_(center).m_82490_(1.0D / CONVERSION_FRAGMENT_TRAVEL_TICKS);
            level.m_8767_(GoldSkillParticles.CONVERSION_FRAGMENT, center.f_82479_, center.f_82480_, center.f_82481_, 0,
                    encodedVelocity.f_82479_, encodedVelocity.f_82480_, encodedVelocity.f_82481_, 1.0D);
        }
    }

    /**
     * Sword point is at height 1.18, 0.38 forward along the flattened look direction and 0.28
     * along the opposite of the vector named right.
     */
    private static Vec3 getConversionSwordPoint(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        // When looking almost straight up or down, the flattened look vector is near zero and
        // cannot be normalized, so a fixed forward axis is used.
        if (flat.m_82556_() < 0.0001D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            flat = flat.m_82541_();
        }

        Vec3 right = new Vec3(-flat.f_82481_, 0.0D, flat.f_82479_);
        return new Vec3(player.m_20185_(), player.m_20186_() + 1.18D, player.m_20189_())
                .m_82549_(flat.m_82490_(0.38D))
                .m_82549_(right.m_82490_(-0.28D));
    }

    /**
     * The strong variant is louder and lower in pitch. Partial absorbs use the weak one, and the
     * charged cue uses the strong one.
     */
    private static void playConversionAbsorbSound(ServerPlayer player, boolean strong) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144054_, SoundSource.PLAYERS, strong ? 0.42F : 0.24F, strong ? 1.10F : 1.34F);
    }

    /**
     * Layers the strong absorb cue with two more sounds for the moment the meter fills.
     */
    private static void playConversionChargedSound(ServerPlayer player) {
        playConversionAbsorbSound(player, true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.72F, 1.38F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11667_, SoundSource.PLAYERS, 0.18F, 1.72F);
    }

    /**
     * All three release sounds play at the target's position, not the player's.
     */
    private static void playConversionReleaseSound(ServerPlayer player, LivingEntity target) {
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.95F, 0.90F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, 0.72F, 1.28F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11667_, SoundSource.PLAYERS, 0.20F, 1.64F);
    }

    /**
     * Turns pending stacks into the buff once the delay passes. If the skill is unequipped or
     * weapon data is missing, pending stacks are dropped and the client is synced to zero.
     */
    private static void processGreed(ServerPlayer player, WeaponData data) {
        UUID id = player.m_20148_();
        GreedState state = GREED_STATES.get(id);
        if (state == null) {
            return;
        }

        if (data == null || !data.hasEquippedUsableSkill("greed")) {
            GREED_STATES.remove(id);
            GreedNetwork.sendState(player, 0, false);
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now < state.activateTime()) {
            return;
        }

        double effectMultiplier = data.getUsableSkillEffectMultiplier("greed");
        // Duration is the base 400 ticks scaled by the effect multiplier, rounded, and at least 1.
        // A multiplier of 0.5 gives 200 ticks.
        int duration = Math.max(1, (int) Math.round(GREED_BASE_BUFF_DURATION * effectMultiplier));
        // Effect amplifier from stacks: 1 to 2 stacks give 0, 3 to 4 give 1, and 5 gives 2.
        int strengthAmplifier = state.stack() >= 5 ? 2 : (state.stack() >= 3 ? 1 : 0);

        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_,
                duration,
                strengthAmplifier,
                false,
                true,
                true
        ));

        // Attack-speed bonus from stacks: 1 stack gives none, 2 to 3 give 5 percent, and 4 to 5
        // give 10 percent of the total.
        double attackSpeedBonus = state.stack() >= 4 ? GREED_ATTACK_SPEED_10 : (state.stack() >= 2 ? GREED_ATTACK_SPEED_5 : 0.0D);
        applyGreedAttackSpeed(player, attackSpeedBonus);

        // While this deadline is in the future, onKill ignores kills. When it passes,
        // processGreedBuffEnd removes the modifier and starts the cooldown.
        GREED_BUFF_END.put(id, now + duration);
        spawnGreedActivationChargeVfx(player, state.stack());
        playGreedActivationChargeSound(player, state.stack());
        GREED_ACTIVATION_BURSTS.put(id, new GreedActivationBurstState(state.stack(), now + GREED_ACTIVATION_BURST_DELAY));
        // Stacks are consumed here and synced as zero. The stack count lives on only in the burst
        // record for its visuals and sounds.
        GREED_STATES.remove(id);
        GreedNetwork.sendState(player, 0, false);
    }

    /**
     * Closes a buff whose deadline has passed. It is called from the tick handler and from onKill,
     * and the removal right after the time check stops the cooldown from being set twice.
     */
    private static void processGreedBuffEnd(ServerPlayer player) {
        UUID id = player.m_20148_();
        Long buffEnd = GREED_BUFF_END.get(id);
        if (buffEnd == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now < buffEnd) {
            return;
        }

        GREED_BUFF_END.remove(id);
        removeGreedAttackSpeed(player);
        spawnGreedBuffEndVfx(player);
        playGreedBuffEndSound(player);

        // Uses the player-based overload of the cooldown helper, while conversion and altered fate
        // pass weapon data.
        long greedCooldown = SkillCooldownHelper.getEffectiveCooldown(player, GREED_COOLDOWN);
        GREED_COOLDOWN_END.put(id, now + greedCooldown);
        SkillCooldownNetwork.sendCooldown(player, "greed", greedCooldown);
    }

    /**
     * Plays the delayed activation burst once, then drops the record.
     */
    private static void processGreedActivationBurst(ServerPlayer player) {
        UUID id = player.m_20148_();
        GreedActivationBurstState state = GREED_ACTIVATION_BURSTS.get(id);
        if (state == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now < state.burstTime()) {
            return;
        }

        GREED_ACTIVATION_BURSTS.remove(id);
        spawnGreedActivationBurstVfx(player, state.stack());
        playGreedActivationBurstSound(player, state.stack());
    }

    private static void processGreedBuffAura(ServerPlayer player) {
        UUID id = player.m_20148_();
        Long buffEnd = GREED_BUFF_END.get(id);
        if (buffEnd == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now >= buffEnd) {
            return;
        }

        // Fires only on ticks divisible by 40, about every two seconds, so the aura timing follows
        // the level clock rather than the buff start.
        if (now % GREED_AURA_INTERVAL == 0L) {
            spawnGreedBuffAuraVfx(player);
        }
    }

    private static void applyGreedAttackSpeed(ServerPlayer player, double bonus) {
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (attackSpeed == null) {
            return;
        }

        // Any earlier greed modifier is removed first, so reapplying never stacks two copies. A
        // bonus of zero leaves the attribute without the modifier.
        attackSpeed.m_22120_(GREED_ATTACK_SPEED_UUID);
        if (bonus <= 0.0D) {
            return;
        }

        attackSpeed.m_22118_(new AttributeModifier(
                GREED_ATTACK_SPEED_UUID,
                "resonantedge_greed_attack_speed",
                bonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Safe to call when no modifier is present; it only removes the fixed id.
     */
    private static void removeGreedAttackSpeed(ServerPlayer player) {
        AttributeInstance attackSpeed = player.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            attackSpeed.m_22120_(GREED_ATTACK_SPEED_UUID);
        }
    }

    private static void spawnGreedStackVfx(ServerPlayer player, LivingEntity defeatedEnemy, int stack) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Stack is clamped to 1 to 5 so particle counts and speeds stay in range.
        int safeStack = Math.max(1, Math.min(GREED_MAX_STACK, stack));

        // 5 + 3 per stack: one stack gives 8 particles and five stacks give 20.
        int count = 5 + safeStack * 3;

        Vec3 playerCenter = new Vec3(player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_());

        // The enemy center is at 55 percent of its height, but at least 0.35 above its feet, so
        // very short mobs still give a visible start point.
        Vec3 enemyCenter = new Vec3(
                defeatedEnemy.m_20185_(),
                defeatedEnemy.m_20186_() + Math.max(0.35D, defeatedEnemy.m_20206_() * 0.55D),
                defeatedEnemy.m_20189_()
        );

        Vec3 path = playerCenter.m_82546_(enemyCenter);

        for (int i = 0; i < count; i++) {
            // Particles start between 3 and 66 percent of the way from the enemy to the player and
            // fly toward the player. Their speed, 0.052 + 0.008 per stack, reaches 0.092 at five
            // stacks.
            double progress = random.nextDouble(0.03D, 0.66D);

            Vec3 spawn = enemyCenter
                    .m_82549_(path.m_82490_(progress))
                    .m_82520_(
                            random.nextDouble(-0.14D, 0.14D),
                            random.nextDouble(-0.10D, 0.10D),
                            random.nextDouble(-0.14D, 0.14D)
                    );

            Vec3 toPlayer = playerCenter.m_82546_(spawn);
            Vec3 velocity = toPlayer.m_82556_() > 0.0001D
                    ? toPlayer.m_82541_().m_82490_(0.052D + safeStack * 0.008D)
                    : Vec3.f_82478_;

            level.m_8767_(ModParticles.GOLD_SPARKLE, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }

        // Higher stacks add layers: a chest puff from 2 stacks, a ring from 3 (16 points at radius
        // 0.415 for five stacks), and rising sparkles from 4 (seven at five stacks, four
        // otherwise).
        if (safeStack >= 2) {
            level.m_8767_(ModParticles.GOLD_SPARKLE, player.m_20185_(), player.m_20186_() + 1.05D, player.m_20189_(),
                    2 + safeStack, 0.10D, 0.15D, 0.10D, 0.012D);
        }

        if (safeStack >= 3) {
            int ringCount = 8 + safeStack * 2;
            double radius = 0.34D + safeStack * 0.025D;

            for (int i = 0; i < ringCount; i++) {
                double angle = Math.PI * 2.0D * i / ringCount;
                double dx = Math.cos(angle);
                double dz = Math.sin(angle);
                level.m_8767_(ModParticles.GOLD_SPARKLE,
                        player.m_20185_() + dx * radius,
                        player.m_20186_() + 0.72D,
                        player.m_20189_() + dz * radius,
                        0, dx * 0.020D, 0.006D, dz * 0.020D, 1.0D);
            }
        }

        if (safeStack >= 4) {
            int riseCount = safeStack == 5 ? 7 : 4;

            for (int i = 0; i < riseCount; i++) {
                level.m_8767_(ModParticles.GOLD_SPARKLE,
                        player.m_20185_() + random.nextDouble(-0.34D, 0.34D),
                        player.m_20186_() + random.nextDouble(0.35D, 1.10D),
                        player.m_20189_() + random.nextDouble(-0.34D, 0.34D),
                        0, random.nextDouble(-0.006D, 0.006D), random.nextDouble(0.025D, 0.050D), random.nextDouble(-0.006D, 0.006D), 1.0D);
            }

        }
    }

    /**
     * Thirty sparkles burst outward from a tight ring near the feet, plus ten rising sparkles
     * around the body.
     */
    private static void spawnGreedMaxStackVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        int ringCount = 30;
        for (int i = 0; i < ringCount; i++) {
            double angle = Math.PI * 2.0D * i / ringCount;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            level.m_8767_(ModParticles.GOLD_SPARKLE, player.m_20185_() + dx * 0.26D, player.m_20186_() + 0.10D, player.m_20189_() + dz * 0.26D, 0, dx * 0.115D, 0.014D, dz * 0.115D, 1.0D);
        }

        for (int i = 0; i < 10; i++) {
            level.m_8767_(ModParticles.GOLD_SPARKLE,
                    player.m_20185_() + random.nextDouble(-0.32D, 0.32D),
                    player.m_20186_() + random.nextDouble(0.28D, 1.18D),
                    player.m_20189_() + random.nextDouble(-0.32D, 0.32D),
                    0,
                    random.nextDouble(-0.010D, 0.010D),
                    random.nextDouble(0.035D, 0.075D),
                    random.nextDouble(-0.010D, 0.010D),
                    1.0D);
        }

    }

    private static void spawnGreedActivationChargeVfx(ServerPlayer player, int stack) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Count is 18 + 4 per stack, so three stacks give 30. Points start 1.05 to 1.65 out and
        // move toward a center one block up, faster at higher stacks.
        int count = 18 + stack * 4;
        Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());

        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double radius = random.nextDouble(1.05D, 1.65D);

            Vec3 spawn = new Vec3(
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + random.nextDouble(0.25D, 1.75D),
                    player.m_20189_() + Math.sin(angle) * radius
            );

            Vec3 toCenter = center.m_82546_(spawn);
            Vec3 velocity = toCenter.m_82556_() > 0.0001D
                    ? toCenter.m_82541_().m_82490_(0.075D + stack * 0.006D)
                    : Vec3.f_82478_;

            level.m_8767_(ModParticles.GOLD_SPARKLE, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
        }
    }

    private static void spawnGreedActivationBurstVfx(ServerPlayer player, int stack) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int safeStack = Math.max(1, Math.min(GREED_MAX_STACK, stack));

        // Ring of 10 + 4 per stack points expanding from the feet at 0.050 + 0.012 per stack. Five
        // stacks give 30 points at 0.11.
        int ringCount = 10 + safeStack * 4;
        double ringSpeed = 0.050D + safeStack * 0.012D;
        for (int i = 0; i < ringCount; i++) {
            double angle = Math.PI * 2.0D * i / ringCount;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            level.m_8767_(ModParticles.GOLD_SPARKLE,
                    player.m_20185_() + dx * 0.18D,
                    player.m_20186_() + 0.10D,
                    player.m_20189_() + dz * 0.18D,
                    0, dx * ringSpeed, 0.010D, dz * ringSpeed, 1.0D);
        }

        // Five stacks give 18 rising sparkles; lower stacks give 4 + 2 per stack, so four stacks
        // give 12.
        int riseCount = safeStack == 5 ? 18 : 4 + safeStack * 2;
        for (int i = 0; i < riseCount; i++) {
            level.m_8767_(ModParticles.GOLD_SPARKLE,
                    player.m_20185_() + random.nextDouble(-0.30D, 0.30D),
                    player.m_20186_() + random.nextDouble(0.20D, 1.20D),
                    player.m_20189_() + random.nextDouble(-0.30D, 0.30D),
                    0,
                    random.nextDouble(-0.008D, 0.008D),
                    random.nextDouble(0.040D, 0.082D),
                    random.nextDouble(-0.008D, 0.008D),
                    1.0D);
        }

    }

    private static void spawnGreedBuffAuraVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Draws 3 to 5 sparkles per pulse, since nextInt(3) returns 0, 1 or 2.
        int count = 3 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            level.m_8767_(ModParticles.GOLD_SPARKLE,
                    player.m_20185_() + random.nextDouble(-0.34D, 0.34D),
                    player.m_20186_() + random.nextDouble(0.55D, 1.30D),
                    player.m_20189_() + random.nextDouble(-0.34D, 0.34D),
                    0,
                    random.nextDouble(-0.004D, 0.004D),
                    random.nextDouble(0.018D, 0.035D),
                    random.nextDouble(-0.004D, 0.004D),
                    1.0D);
        }
    }

    private static void spawnGreedBuffEndVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < 12; i++) {
            level.m_8767_(ModParticles.GOLD_SPARKLE,
                    player.m_20185_() + random.nextDouble(-0.38D, 0.38D),
                    player.m_20186_() + random.nextDouble(0.25D, 1.35D),
                    player.m_20189_() + random.nextDouble(-0.38D, 0.38D),
                    0,
                    random.nextDouble(-0.008D, 0.008D),
                    random.nextDouble(0.035D, 0.070D),
                    random.nextDouble(-0.008D, 0.008D),
                    1.0D);
        }

    }

    private static void playGreedStackSound(ServerPlayer player, int stack) {
        // Pitch rises by 0.13 per stack up to 1.72. One stack gives 1.05 and five give 1.57.
        float pitch = Math.min(1.72F, 0.92F + stack * 0.130F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144054_, SoundSource.PLAYERS, 0.32F, pitch);
    }

    private static void playGreedMaxStackSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.58F, 1.42F);
    }

    private static void playGreedActivationChargeSound(ServerPlayer player, int stack) {
        // Pitch rises by 0.1 per stack up to 1.34. Five stacks give 1.22.
        float pitch = Math.min(1.34F, 0.72F + stack * 0.100F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.56F, pitch);
    }

    private static void playGreedActivationBurstSound(ServerPlayer player, int stack) {
        // Five stacks give a first pitch of 1.505 and a second of 1.40, with the louder 0.62
        // volume.
        float pitch = Math.min(1.62F, 1.08F + stack * 0.085F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11667_, SoundSource.PLAYERS, 0.18F, pitch);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, stack >= 5 ? 0.62F : 0.42F, Math.min(1.58F, 1.00F + stack * 0.080F));
    }

    private static void playGreedBuffEndSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.30F, 0.68F);
    }

    /**
     * Returns the player's weapon data from WeaponSlotManager. Every caller treats null as having
     * no skills equipped.
     */
    private static WeaponData getGoldData(Player player) {
        return WeaponSlotManager.getWeaponData(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();

        if (event.getEntity() instanceof ServerPlayer player) {
            // A player who logs out with pending stacks or a running buff gets the full greed
            // cooldown written to SkillCooldownPersistence. That is the store onKill checks, so it
            // is not written again if one is already active.
            boolean greedCycleActive = GREED_STATES.containsKey(id) || GREED_BUFF_END.containsKey(id);
            if (greedCycleActive && !SkillCooldownPersistence.isOnCooldown(player, "greed")) {
                long greedCooldown = SkillCooldownHelper.getEffectiveCooldown(player, GREED_COOLDOWN);
                SkillCooldownPersistence.store(player, "greed", greedCooldown);
            }
            // Removes the attribute modifier so the bonus does not stay on the player once the
            // buff state is cleared below.
            removeGreedAttackSpeed(player);
        }

        // All runtime state for this player is dropped. Only what was written to
        // SkillCooldownPersistence remains for the next login.
        CONVERSION_STATES.remove(id);
        CONVERSION_COOLDOWN_END.remove(id);
        ALTERED_FATE_COOLDOWN_END.remove(id);
        ALTERED_FATE_FINISH_VFX.remove(id);

        GREED_STATES.remove(id);
        GREED_BUFF_END.remove(id);
        GREED_COOLDOWN_END.remove(id);
        GREED_ACTIVATION_BURSTS.remove(id);
    }

// 状态记录

    private record ConversionState(float accumulatedDamage, boolean charged, float storedBonusDamage) {
    }

    /**
     * Pending greed stacks and the tick at which they turn into the buff.
     */
    private record GreedState(int stack, long activateTime) {
    }

    /**
     * Stack count earned and the tick at which the follow-up burst plays.
     */
    private record GreedActivationBurstState(int stack, long burstTime) {
    }
}
