/*
 * Implements six player-triggered combat skills: armor break, iron wall stance, guard break,
 * triple iron, horizontal sweep and sharpen. Each public activate method takes the caster and an
 * effect multiplier and returns true only when the cast goes through. Such a cast checks ready
 * against the skill's stored end time, pays spirit through SpiritSystem, applies its effect,
 * records the cooldown with startCooldown and resets the passive training stacks. Effects that
 * outlast the call live in static maps and a list keyed by UUID, shared by all players on the
 * server and touched only from the event handlers below. The server tick drives armor-break expiry
 * and the delayed triple-iron hits, the hurt, knockback and critical-hit handlers apply iron wall
 * and sharpen, and shield lockout is enforced when an item use starts.
 */
package com.example.resonantedge.weapon.skill.iron;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.SyncTripleIronTargetMarkerPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IronSwordActiveSkills {

    // ============================================================
    // 0. 基础状态
    // ============================================================

    private static final Map<UUID, Map<String, Long>> LAST_USE = new HashMap<>();

    /**
     * No instances are created; every piece of state is static and shared by all players.
     */
    private IronSwordActiveSkills() {
    }

    // ============================================================
    // 1. 破甲斩配置
    // ============================================================

    /**
     * 破甲斩索敌距离。
     */
    private static final double ARMOR_BREAK_RANGE = 3.5D;

    /**
     * 破甲斩正前方锥形夹角的一半。
     *
     * 45 表示左右各 45 度，整体锥角约 90 度。
     */
    private static final double ARMOR_BREAK_HALF_ANGLE_DEGREES = 45.0D;

    /**
     * 破甲斩基础伤害。实际伤害会乘以效果系数 effectMultiplier。
     */
    private static final float ARMOR_BREAK_DAMAGE = 7.0F;

    /**
     * 破甲斩消耗精神。
     */
    private static final double ARMOR_BREAK_SPIRIT_COST = 20.0D;

    /**
     * 破甲斩水平击退强度。
     */
    private static final double ARMOR_BREAK_KNOCKBACK = 0.30D;

    /**
     * 破甲斩减甲持续时间：6 秒。
     */
    private static final long ARMOR_BREAK_DURATION = 6L * 20L;

    /**
     * 破甲斩主动技能冷却：15 秒。
     */
    private static final long ARMOR_BREAK_COOLDOWN = 15L * 20L;

    /**
     * 破甲斩减防数值。
     *
     * -0.30 表示减少目标 30% 的护甲属性倍率。
     */
    private static final double ARMOR_BREAK_REDUCTION = -0.30D;

    /**
     * One fixed identity for every armor-break modifier, so applyArmorBreak can drop an earlier
     * modifier before adding a fresh one and expiry can remove it by this UUID alone; a target
     * carries at most one modifier from this class.
     */
    private static final UUID ARMOR_BREAK_MODIFIER_UUID = UUID.fromString("a53da6b4-34e5-4b11-9b87-300000000001");

    /**
     * Pending armor-break expiries keyed by the target's UUID; a second hit on the same target
     * replaces the entry, so the end time is pushed out rather than stacked.
     */
    private static final Map<UUID, ArmorBreakState> ARMOR_BREAK_STATES = new HashMap<>();

    /**
     * Keeps the entity itself next to its end time because the tick handler needs it both to read
     * its level's clock and to reach its armor attribute at expiry.
     */
    private static final class ArmorBreakState {
        private final LivingEntity target;
        private final long endGameTime;

        private ArmorBreakState(LivingEntity target, long endGameTime) {
            this.target = target;
            this.endGameTime = endGameTime;
        }
    }

    // ============================================================
    // 2. 铁壁姿配置
    // ============================================================

    /**
     * 铁壁姿基础持续时间：5 秒。
     *
     * 实际持续时间会乘以效果系数 effectMultiplier。
     */
    private static final double IRON_WALL_SPIRIT_COST = 30.0D;
    /**
     * Scaled in activateIronWallStance: a multiplier of 1.2 gives round(100 × 1.2) = 120 ticks,
     * and a tiny multiplier such as 0.004 rounds to 0 and is lifted to the 1-tick minimum.
     */
    private static final long IRON_WALL_BASE_DURATION = 5L * 20L;
    /**
     * 600 ticks before the stance can be used again, before SkillCooldownHelper turns it into the
     * effective cooldown.
     */
    private static final long IRON_WALL_COOLDOWN = 30L * 20L;

    /**
     * 铁壁姿受伤倍率。0.30 表示只承受 30% 的伤害。
     */
    private static final float IRON_WALL_DAMAGE_MULTIPLIER = 0.30F;

    /**
     * 铁壁姿按真实格挡方向判定正前方：一半夹角 60 度，整体前方 120 度。
     */
    private static final double IRON_WALL_FRONT_HALF_ANGLE_DEGREES = 60.0D;

    /**
     * End time of each player's iron wall stance, keyed by player UUID; read by the hurt,
     * knockback and player tick handlers, each of which removes the entry once it sees the time
     * has passed, and cleared on logout.
     */
    private static final Map<UUID, Long> IRON_WALL_END = new HashMap<>();

    // ============================================================
    // 3. 破防斩配置
    // ============================================================

    /**
     * 破防斩索敌距离。
     */
    private static final double GUARD_BREAK_RANGE = 3.5D;

    /**
     * 破防斩正前方锥形夹角的一半。
     *
     * 45 表示左右各 45 度，整体锥角约 90 度。
     */
    private static final double GUARD_BREAK_HALF_ANGLE_DEGREES = 45.0D;

    /**
     * 破防斩基础伤害。实际伤害会乘以效果系数 effectMultiplier。
     */
    private static final float GUARD_BREAK_DAMAGE = 4.0F;

    /**
     * 破防斩消耗精神。
     */
    private static final double GUARD_BREAK_SPIRIT_COST = 20.0D;

    /**
     * 破防斩水平击退强度。
     */
    private static final double GUARD_BREAK_KNOCKBACK = 0.40D;

    /**
     * 破防斩基础护盾禁用时间：10 秒。
     *
     * 实际禁用时间会乘以效果系数 effectMultiplier。
     */
    private static final long GUARD_BREAK_BASE_SHIELD_DISABLE_TICKS = 10L * 20L;

    /**
     * 破防斩主动技能冷却：20 秒。
     */
    private static final long GUARD_BREAK_COOLDOWN = 20L * 20L;

    /**
     * Shield lockout end times keyed by the target's UUID; written by disableShield and checked,
     * then removed once stale, by onShieldUseStart.
     */
    private static final Map<UUID, Long> SHIELD_DISABLED_UNTIL = new HashMap<>();

    // ============================================================
    // 4. 三连铁封配置
    // ============================================================

    /**
     * 三连索敌必须更窄。
     *
     * 第 2/3 刀只允许命中第 1 刀的同一个目标。
     */
    private static final double TRIPLE_IRON_RANGE = 3.0D;
    /**
     * cos(15°) ≈ 0.966 is the minimum dot product, a 30° cone much narrower than the 90° cone of
     * the single-target slashes; the same cone is re-checked every tick while a target stays
     * locked.
     */
    private static final double TRIPLE_IRON_HALF_ANGLE_DEGREES = 15.0D;

    private static final double TRIPLE_IRON_SPIRIT_COST = 30.0D;
    /**
     * Per-hit base damages for hits 1 to 3 before effectMultiplier; with a multiplier of 1.0 three
     * landed hits deal 3 + 3 + 4 = 10, and the finisher adds 5 more for 15 in total.
     */
    private static final float TRIPLE_IRON_FIRST_DAMAGE = 3.0F;
    private static final float TRIPLE_IRON_SECOND_DAMAGE = 3.0F;
    private static final float TRIPLE_IRON_THIRD_DAMAGE = 4.0F;
    private static final float TRIPLE_IRON_FINISH_DAMAGE = 5.0F;
    /**
     * Applied once, when the sequence ends after hit 3, to a locked target that still passes
     * m_6084_.
     */
    private static final double TRIPLE_IRON_THIRD_KNOCKBACK = 0.55D;

    /**
     * Hit 2 is due 6 ticks after activation and hit 3 6 ticks after hit 2 actually fires, so a
     * sequence spans about 12 ticks.
     */
    private static final long TRIPLE_IRON_HIT_INTERVAL = 6L;
    /**
     * 700 ticks, counted from activation rather than from the end of the sequence.
     */
    private static final long TRIPLE_IRON_COOLDOWN = 35L * 20L;

    /**
     * Sequences still in progress, one per activation; onServerTick advances and removes them, and
     * onLogout drops those belonging to the departing player.
     */
    private static final List<TripleIronSequence> TRIPLE_IRON_SEQUENCES = new ArrayList<>();

    // ============================================================
    // 5. 横扫配置
    // ============================================================

    /**
     * 横扫固定消耗 30 精神。
     */
    private static final double HORIZONTAL_SWEEP_SPIRIT_COST = 30.0D;
    /**
     * 横扫冷却 25 秒。
     */
    private static final long HORIZONTAL_SWEEP_COOLDOWN = 25L * 20L;
    /**
     * 横扫范围。
     */
    private static final double HORIZONTAL_SWEEP_RANGE = 5.0D;
    /**
     * 横扫正前方锥角一半。
     *
     * 横扫锁定的是“前方 140 度扇形范围内的所有敌对生物”。
     */
    private static final double HORIZONTAL_SWEEP_HALF_ANGLE_DEGREES = 70.0D;
    /**
     * 横扫对每个命中目标的基础伤害。
     *
     * 真正结算时还会乘以效果系数 effectMultiplier。
     */
    private static final float HORIZONTAL_SWEEP_DAMAGE = 8.0F;
    /**
     * 横扫最多命中的目标数量。
     *
     * 如果扇形内目标超过 5 个，只取距离玩家最近的 5 个。
     */
    private static final int HORIZONTAL_SWEEP_MAX_TARGETS = 5;
    /**
     * 横扫命中后的轻微击退。
     */
    private static final double HORIZONTAL_SWEEP_KNOCKBACK = 0.35D;

    // ============================================================
    // 6. 磨刃配置
    // ============================================================

    /**
     * 磨刃固定消耗 25 精神。
     */
    private static final double SHARPEN_SPIRIT_COST = 25.0D;
    /**
     * 磨刃持续时间：15 秒。
     */
    private static final long SHARPEN_DURATION = 15L * 20L;
    /**
     * 磨刃使暴击倍率额外乘以 (1 + 0.40 × 效果系数)。
     */
    private static final double SHARPEN_CRITICAL_BONUS = 0.40D;
    /**
     * 磨刃冷却 30 秒。
     */
    private static final long SHARPEN_COOLDOWN = 30L * 20L;

    /**
     * End time of each player's sharpen window keyed by player UUID; read by the critical-hit and
     * player tick handlers and removed when either sees it has been reached.
     */
    private static final Map<UUID, Long> SHARPEN_END = new HashMap<>();

    // ============================================================
    // 7. 持续粒子间隔
    // ============================================================

    /**
     * 铁壁姿持续粒子的生成间隔。
     */
    private static final long IRON_WALL_PARTICLE_INTERVAL = 10L;

    /**
     * 磨刃持续粒子的生成间隔。
     */
    private static final long SHARPEN_PARTICLE_INTERVAL = 8L;

    // ============================================================
    // 9. 破甲斩实现
    // ============================================================

    /**
     * 破甲斩：
     *
     * 1. 在玩家正前方 90 度扇形范围内寻找最近的敌对实体。
     * 2. 对命中的目标造成技能伤害。
     * 3. 给目标额外施加一个持续 6 秒的护甲削减 Modifier（MULTIPLY_TOTAL）。
     */
    public static boolean activateArmorBreakSlash(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 执行原有破甲斩判定
        // 3. 破甲斩成功后重置被动堆叠
        String skillId = "armor_break_slash";

        // Cooldown is checked before spirit is spent, so pressing the skill while it is cooling
        // down costs nothing.
        if (!ready(player, skillId, ARMOR_BREAK_COOLDOWN)) return false;
        // Spirit is paid before any target search, so a swing that finds nothing still costs 20
        // spirit and, further down, still starts the cooldown.
        if (!SpiritSystem.consumeSpirit(player, ARMOR_BREAK_SPIRIT_COST)) return false;

        // The swing, the air-slash particle and its sound run before targeting, so they play on a
        // miss as well.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnArmorBreakAirSlashEffect(player);
        playArmorBreakAirSlashSound(player);

        // Nearest Enemy within 3.5 horizontal blocks and within 45° of the horizontal look, or
        // null; unlike the sweep and triple iron searches, no sight check is made.
        LivingEntity target = findFrontTarget(player, ARMOR_BREAK_RANGE, ARMOR_BREAK_HALF_ANGLE_DEGREES);

        if (target != null) {
            // Damage is 7 × effectMultiplier; a multiplier of 1.5 gives 10.5.
            LegacyEchoEffectManager.dealSkillDamage(player, target, ARMOR_BREAK_DAMAGE * (float) effectMultiplier);

            // The end time is the player's level clock plus 120 ticks, and the tick handler later
            // compares it against the target's level clock.
            applyArmorBreak(target, player.m_9236_().m_46467_() + ARMOR_BREAK_DURATION);

            // Strength 0.30 with the vector from target to player, the same direction convention
            // every knockback call in this class uses.
            target.m_147240_(
                    ARMOR_BREAK_KNOCKBACK,
                    player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_()
            );
            target.f_19864_ = true;
            spawnArmorBreakEffect(player, target);
            playArmorBreakSound(player, target);
        }

        // Reached on any cast that paid spirit, whether or not a target was hit.
        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    private static void applyArmorBreak(LivingEntity target, long endGameTime) {
        // Entities without an armor attribute skip the modifier but are still recorded below, so
        // expiry handling is the same for every target.
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);

        if (armor != null) {
            armor.m_22120_(ARMOR_BREAK_MODIFIER_UUID);
            // MULTIPLY_TOTAL with -0.30 scales the final armor value by 0.70, so 10 armor becomes
            // 7; the same fixed UUID is used to drop the old modifier first and to tag this one.
            armor.m_22118_(new AttributeModifier(
                    ARMOR_BREAK_MODIFIER_UUID,
                    "resonantedge_armor_break_slash",
                    ARMOR_BREAK_REDUCTION,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }

        // Recorded even when the armor attribute was missing; removeArmorBreakModifier handles
        // that null at expiry.
        ARMOR_BREAK_STATES.put(target.m_20148_(), new ArmorBreakState(target, endGameTime));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each server tick advances expiries and sequences once.
        if (event.phase != TickEvent.Phase.END) return;

        // 破甲斩：到期或目标消失后移除 Modifier
        Iterator<Map.Entry<UUID, ArmorBreakState>> iterator = ARMOR_BREAK_STATES.entrySet().iterator();
        // An explicit iterator lets expired entries be removed while walking the map without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            Map.Entry<UUID, ArmorBreakState> entry = iterator.next();
            ArmorBreakState state = entry.getValue();
            LivingEntity target = state.target;

            if (target == null) {
                iterator.remove();
                continue;
            }

            // The state carries no level of its own, so time is read from the target's level.
            long now = target.m_9236_().m_46467_();

            // 破甲斩仍在生效期内：不处理
            if (now < state.endGameTime) {
                continue;
            }

            // 破甲斩到期：恢复护甲
            removeArmorBreakModifier(target);

            // Removed only after the modifier is cleared, so each entry leaves the map once per
            // expiry.
            iterator.remove();
        }

        // 三连铁封：下一刀到点后才实际输出
        Iterator<TripleIronSequence> tripleIterator = TRIPLE_IRON_SEQUENCES.iterator();
        // Each sequence is advanced independently, so several players can have sequences running
        // in the same tick.
        while (tripleIterator.hasNext()) {
            TripleIronSequence sequence = tripleIterator.next();

            // A missing caster, or one failing m_6084_, ends the sequence at once with no further
            // hits, no finisher and no marker-clear packet.
            if (sequence.player == null || !sequence.player.m_6084_()) {
                tripleIterator.remove();
                continue;
            }

            // Scheduling uses the caster's level clock, matching the time written at activation.
            long now = sequence.player.m_9236_().m_46467_();

            // 三连铁封锁定：第一刀命中后锁定同一个目标，并让玩家持续看见锁定框
            if (sequence.lockedTarget != null) {
                // The lock is re-validated every tick, not only when a hit is due: turning more
                // than 15° away, the target moving beyond 3 blocks, leaving the level or losing
                // sight cancels the remaining hits and the finisher, and a duration-0 packet
                // clears the marker.
                if (!isTripleIronLockedTargetValid(sequence.player, sequence.lockedTarget)) {
                    sendTripleIronTargetMarker(sequence.player, sequence.lockedTarget, 0);
                    tripleIterator.remove();
                    continue;
                }

                // 每 2 tick 刷新一次粒子框
                if ((now & 1L) == 0L) {
                    spawnTripleIronTargetMarker(sequence.player, sequence.lockedTarget);
                }
            }

            // Not due yet; the lock checks above still ran on this tick.
            if (now < sequence.nextHitTime) {
                continue;
            }

            // 每一刀都继续使用第一刀锁定的目标，不再重新索敌
            LivingEntity target = sequence.lockedTarget;

            // Every later hit swings the main hand, even when no target is locked.
            sequence.player.m_21011_(InteractionHand.MAIN_HAND, true);

            // With a null lockedTarget, because hit 1 missed, the slash effects and sound still
            // play but performTripleIronHit returns false, so successfulHits does not grow.
            boolean hit = performTripleIronHit(
                    sequence.player,
                    target,
                    sequence.nextHitIndex,
                    sequence.effectMultiplier
            );

            if (hit) {
                sequence.successfulHits++;
            }

            // Hit 3 is scheduled from the time hit 2 actually fired, not from activation, so a
            // late tick delays hit 3 as well.
            if (sequence.nextHitIndex == 2) {
                sequence.nextHitIndex = 3;
                sequence.nextHitTime = now + TRIPLE_IRON_HIT_INTERVAL;
                continue;
            }

            if (sequence.nextHitIndex == 3) {
                // 成功命中三刀，而不是仅仅挥完三刀才触发收尾
                if (sequence.successfulHits == 3 && target != null && target.m_6084_()) {
                    LegacyEchoEffectManager.dealSkillDamage(sequence.player, target, TRIPLE_IRON_FINISH_DAMAGE * (float) sequence.effectMultiplier);
                    spawnTripleIronFinishEffect(sequence.player, target);
                    playTripleIronFinishSound(sequence.player, target);
                }

                // The closing 0.55 knockback is separate from the finisher and follows it, for any
                // locked target that still passes m_6084_.
                if (target != null && target.m_6084_()) {
                    target.m_147240_(
                            TRIPLE_IRON_THIRD_KNOCKBACK,
                            sequence.player.m_20185_() - target.m_20185_(),
                            sequence.player.m_20189_() - target.m_20189_()
                    );
                    target.f_19864_ = true;
                }

                // After hit 3 the sequence is removed in every case, whether or not the finisher
                // fired.
                tripleIterator.remove();
            }
        }
    }

    /**
     * Called at expiry; a target with no armor attribute simply has nothing to remove.
     */
    private static void removeArmorBreakModifier(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);

        if (armor == null) {
            return;
        }

        armor.m_22120_(ARMOR_BREAK_MODIFIER_UUID);
    }

    // ============================================================
    // 9.1 破甲斩特效与音效
    // ============================================================

    private static void spawnArmorBreakAirSlashEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = horizontalLook(player);
        // Centre is 55% of the player's height up and 1.8 blocks along the horizontal look.
        Vec3 center = player.m_20182_()
                .m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D)
                .m_82549_(forward.m_82490_(1.8D));

        // A single custom particle with zero spread and speed, placed exactly at that centre.
        level.m_8767_(
                ModParticles.IRON_ARMOR_BREAK_SLASH,
                center.f_82479_, center.f_82480_, center.f_82481_,
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );
    }

    private static void playArmorBreakAirSlashSound(ServerPlayer player) {
        player.m_284548_().m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.72F,
                0.82F
        );
    }

    private static void spawnArmorBreakEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double x = target.m_20185_();
        double y = target.m_20186_() + target.m_20206_() * 0.55D;
        double z = target.m_20189_();

        // Sixteen fragments burst outward from 55% of the target's height.
        for (int i = 0; i < 16; i++) {
            // Each fragment draws its own heading and speeds: a draw of 0.5 gives horizontal speed
            // 0.08 + 0.5 × 0.16 = 0.16 and vertical speed 0.045 + 0.5 × 0.15 = 0.12.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.08D + level.f_46441_.m_188500_() * 0.16D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            double velocityY = 0.045D + level.f_46441_.m_188500_() * 0.15D;

            // Count 0 with speed 1.0 makes the three velocity arguments the fragment's motion, the
            // same convention spawnIronWallPlate relies on; start positions are jittered by up to
            // ±0.16 horizontally and ±0.21 vertically.
            level.m_8767_(
                    ModParticles.IRON_ARMOR_BREAK_FRAGMENT,
                    x + (level.f_46441_.m_188500_() - 0.5D) * 0.32D,
                    y + (level.f_46441_.m_188500_() - 0.5D) * 0.42D,
                    z + (level.f_46441_.m_188500_() - 0.5D) * 0.32D,
                    0,
                    velocityX,
                    velocityY,
                    velocityZ,
                    1.0D
            );
        }
    }

    private static void playArmorBreakSound(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();

        level.m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12316_,
                SoundSource.PLAYERS,
                0.85F,
                0.68F
        );

        level.m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12058_,
                SoundSource.PLAYERS,
                1.1F,
                0.72F
        );
    }

    // ============================================================
    // 10. 铁壁姿实现
    // ============================================================

    /**
     * 铁壁姿：
     *
     * 1. 在短时间内为玩家提供正前方减伤。
     * 2. 本阶段不额外禁用移动。
     * 3. 持续时间至少 1 tick。
     */
    public static boolean activateIronWallStance(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 消耗精神
        // 3. 根据 effectMultiplier 计算最终持续时间并写入铁壁姿结束时间
        String skillId = "iron_wall_stance";

        // No target is needed, so once spirit is paid the cast always succeeds.
        if (!ready(player, skillId, IRON_WALL_COOLDOWN)) return false;
        if (!SpiritSystem.consumeSpirit(player, IRON_WALL_SPIRIT_COST)) return false;

        // Example: base 100 ticks with multiplier 0.8 gives round(80.0) = 80 ticks.
        long durationTicks = Math.max(1L, Math.round((double) IRON_WALL_BASE_DURATION * effectMultiplier));
        // A later cast overwrites the stored end time rather than adding to it.
        IRON_WALL_END.put(player.m_20148_(), player.m_9236_().m_46467_() + durationTicks);

        spawnIronWallEffect(player);
        playIronWallSound(player);
        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    // ============================================================
    // 10.1 铁壁姿特效与音效
    // ============================================================

    private static void spawnIronWallEffect(ServerPlayer player) {
        // 铁壁姿发动时插入一圈自定义铁盾，并留下少量粒子
        Vec3 forward = horizontalLook(player);
        // Four plates fanned at -45°, -15°, 15° and 45° around the look, the outer pair lower at
        // 0.96 and the inner pair at 1.25 above the feet, each 0.90 blocks out and facing along
        // its own rotated direction.
        double[] angles = new double[]{-45.0D, -15.0D, 15.0D, 45.0D};
        double[] heights = new double[]{0.96D, 1.25D, 1.25D, 0.96D};

        for (int i = 0; i < angles.length; i++) {
            Vec3 plateForward = rotateHorizontal(forward, angles[i]);
            Vec3 position = player.m_20182_()
                    .m_82549_(plateForward.m_82490_(0.90D))
                    .m_82520_(0.0D, heights[i], 0.0D);
            // Mode 1.0 marks these activation plates; the sustain plates use 0.0 and the impact
            // plate 2.0.
            spawnIronWallPlate(player.m_284548_(), position, plateForward, 1.0D);
        }

        Vec3 center = player.m_20182_()
                .m_82549_(forward.m_82490_(0.92D))
                .m_82520_(0.0D, 1.05D, 0.0D);
        player.m_284548_().m_8767_(
                ParticleTypes.f_175830_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                2,
                0.20D, 0.28D, 0.20D,
                0.025D
        );
    }

    private static void spawnIronWallSustainEffect(ServerPlayer player) {
        // 持续期间只补少量铁盾段
        Vec3 forward = horizontalLook(player);
        // Two plates at ±38°, slightly closer at 0.88 blocks, at heights 1.04 and 1.10.
        double[] angles = new double[]{-38.0D, 38.0D};

        for (int i = 0; i < angles.length; i++) {
            Vec3 plateForward = rotateHorizontal(forward, angles[i]);
            double height = i == 0 ? 1.04D : 1.10D;
            Vec3 position = player.m_20182_()
                    .m_82549_(plateForward.m_82490_(0.88D))
                    .m_82520_(0.0D, height, 0.0D);
            spawnIronWallPlate(player.m_284548_(), position, plateForward, 0.0D);
        }
    }

    private static void spawnIronWallImpactEffect(ServerPlayer player, LivingHurtEvent event) {
        // 格挡时只在来袭方向补一块更厚的铁盾
        Vec3 sourceDirection = getSourceHorizontalDirection(player, event);
        // No plate when the damage has no source entity or the source stands in the player's own
        // column.
        if (sourceDirection == null) {
            return;
        }

        // The plate is placed 0.90 blocks toward the attacker rather than along the look, so a hit
        // from 50° off the look shows its plate at 50°.
        Vec3 position = player.m_20182_()
                .m_82549_(sourceDirection.m_82490_(0.90D))
                .m_82520_(0.0D, 1.05D, 0.0D);
        spawnIronWallPlate(player.m_284548_(), position, sourceDirection, 2.0D);
        player.m_284548_().m_8767_(
                ParticleTypes.f_175830_,
                position.f_82479_, position.f_82480_, position.f_82481_,
                3,
                0.12D, 0.16D, 0.12D,
                0.035D
        );
    }

    /**
     * Every caller passes a normalised horizontal facing, from rotateHorizontal or
     * getSourceHorizontalDirection, so the packed X and Z always describe a unit direction.
     */
    private static void spawnIronWallPlate(ServerLevel level, Vec3 position, Vec3 facing, double mode) {
        // 数量为 0 时，速度参数用于传递朝向（X/Z）和显示模式（Y）
        level.m_8767_(
                ModParticles.IRON_WALL_PLATE,
                position.f_82479_, position.f_82480_, position.f_82481_,
                0,
                facing.f_82479_, mode, facing.f_82481_,
                1.0D
        );
    }

    private static void playIronWallSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12346_,
                SoundSource.PLAYERS,
                1.0F,
                0.72F
        );

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12009_,
                SoundSource.PLAYERS,
                0.8F,
                0.62F
        );
    }

    // ============================================================
    // 11. 破防斩实现
    // ============================================================

    /**
     * 破防斩：
     *
     * 1. 在玩家正前方 90 度扇形范围内寻找最近的敌对实体。
     * 2. 对命中的目标造成技能伤害。
     * 3. 阻止目标使用盾牌 10 秒。
     *
     * 禁盾逻辑：
     * - 记录目标盾牌禁用结束时间。
     * - onShieldUseStart 事件中，如果目标仍处于禁用时间内，取消盾牌使用。
     * - 如果目标当前正在持盾，也立即调用 stopUsingItem() 打断。
     */
    public static boolean activateGuardBreak(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 执行原有破防斩判定
        // 3. 破防斩成功后重置被动堆叠
        String skillId = "guard_break";

        // Readiness is checked before any target search, so a skill on cooldown does no work at
        // all.
        if (!ready(player, skillId, GUARD_BREAK_COOLDOWN)) return false;

        // Unlike armor break, the target is found before spirit is spent, so a swing with no enemy
        // in the 90° cone returns false at no cost and starts no cooldown.
        LivingEntity target = findFrontTarget(player, GUARD_BREAK_RANGE, GUARD_BREAK_HALF_ANGLE_DEGREES);
        if (target == null) return false;
        if (!SpiritSystem.consumeSpirit(player, GUARD_BREAK_SPIRIT_COST)) return false;

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Example: 200 base ticks with multiplier 1.5 gives 300 ticks of lockout; the minimum is
        // 1.
        long shieldDisableTicks = Math.max(1L, Math.round((double) GUARD_BREAK_BASE_SHIELD_DISABLE_TICKS * effectMultiplier));
        // disableShield runs before dealSkillDamage, so any interruption it performs happens
        // before the damage is applied.
        disableShield(target, shieldDisableTicks);

        // Damage is 4 × effectMultiplier, lower than armor break's 7 because the lockout is the
        // main effect.
        LegacyEchoEffectManager.dealSkillDamage(player, target, GUARD_BREAK_DAMAGE * (float) effectMultiplier);

        target.m_147240_(
                GUARD_BREAK_KNOCKBACK,
                player.m_20185_() - target.m_20185_(),
                player.m_20189_() - target.m_20189_()
        );
        target.f_19864_ = true;
        spawnGuardBreakEffect(player, target);
        playGuardBreakSound(player, target);

        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    /**
     * 禁用目标盾牌。
     */
    private static void disableShield(LivingEntity target, long disableTicks) {
        // The new end time overwrites any earlier one, so a second guard break restarts the window
        // from now rather than extending it.
        long endTime = target.m_9236_().m_46467_() + disableTicks;
        SHIELD_DISABLED_UNTIL.put(target.m_20148_(), endTime);

        // Only an item currently in use that is a shield triggers m_5810_; other item uses are
        // left alone.
        if (target.m_6117_() && target.m_21211_().m_41720_() instanceof ShieldItem) {
            target.m_5810_();
        }

        // Player targets also get disableTicks applied through m_36335_().m_41524_ for each shield
        // found in the main or off hand; the value is capped at Integer.MAX_VALUE before the int
        // cast so a huge duration cannot wrap negative.
        if (target instanceof Player targetPlayer) {
            ItemStack mainHand = targetPlayer.m_21205_();
            ItemStack offHand = targetPlayer.m_21206_();

            if (mainHand.m_41720_() instanceof ShieldItem) {
                targetPlayer.m_36335_().m_41524_(mainHand.m_41720_(), (int) Math.min(Integer.MAX_VALUE, disableTicks));
            }

            if (offHand.m_41720_() instanceof ShieldItem) {
                targetPlayer.m_36335_().m_41524_(offHand.m_41720_(), (int) Math.min(Integer.MAX_VALUE, disableTicks));
            }
        }
    }

    @SubscribeEvent
    public static void onShieldUseStart(LivingEntityUseItemEvent.Start event) {
        // Only shield uses are examined; every other item start passes through untouched.
        if (!(event.getItem().m_41720_() instanceof ShieldItem)) {
            return;
        }

        LivingEntity entity = event.getEntity();
        Long disabledUntil = SHIELD_DISABLED_UNTIL.get(entity.m_20148_());

        // No record means this entity was never guard-broken or its record was already cleared.
        if (disabledUntil == null) {
            return;
        }

        long now = entity.m_9236_().m_46467_();

        // Stale records are removed lazily here, on the first shield use after expiry, or on
        // logout for players.
        if (now >= disabledUntil) {
            SHIELD_DISABLED_UNTIL.remove(entity.m_20148_());
            return;
        }

        // Cancelling the start event blocks the use, and m_5810_ is called on the entity as well.
        event.setCanceled(true);
        entity.m_5810_();
    }

    // ============================================================
    // 11.1 破防斩特效与音效
    // ============================================================

    private static void spawnGuardBreakEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double x = target.m_20185_();
        // Effects are centred at 58% of the target's height, slightly above the 55% used by the
        // armor break and sweep effects.
        double y = target.m_20186_() + target.m_20206_() * 0.58D;
        double z = target.m_20189_();

        // 破防成功：特效生成在目标位置，并带有盾牌碎片。
        level.m_8767_(
                ParticleTypes.f_123747_,
                x, y, z,
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );

        ItemParticleOption shieldFragment = new ItemParticleOption(
                ParticleTypes.f_123752_,
                new ItemStack(Items.f_42740_)
        );
        level.m_8767_(
                shieldFragment,
                x, y, z,
                5,
                0.24D, 0.28D, 0.24D,
                0.10D
        );

        level.m_8767_(
                ParticleTypes.f_123759_,
                x, y, z,
                2,
                0.16D, 0.12D, 0.16D,
                0.03D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                x, y, z,
                4,
                0.24D, 0.22D, 0.24D,
                0.05D
        );
    }

    private static void playGuardBreakSound(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();

        // 破防斩核心音效：直接放 Minecraft 原版音效。
        level.m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12347_,
                SoundSource.PLAYERS,
                1.0F,
                0.90F
        );

        // 轻微武器挥击补充，弱化但不要过轻，避免完全听不出攻击动作。
        level.m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11668_,
                SoundSource.PLAYERS,
                0.25F,
                1.32F
        );
    }

    // ============================================================
    // 12. 三连铁封实现
    // ============================================================

    /**
     * 三连铁封：
     *
     * 1. 第一刀立即发动。
     * 2. 每 6 tick 追加一刀。
     * 3. 如果三刀全部命中，则额外触发收尾伤害。
     *
     * 注意：
     * 这里不使用 Thread.sleep，不使用 for + sleep，不阻塞游戏线程。
     * 定时逻辑统一放在 onServerTick。
     */
    public static boolean activateTripleIron(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 消耗精神
        // 3. 释放第一刀并登记后续两刀
        String skillId = "triple_iron";

        // Cooldown then spirit, as in the other casts; both happen before any target is sought.
        if (!ready(player, skillId, TRIPLE_IRON_COOLDOWN)) return false;
        if (!SpiritSystem.consumeSpirit(player, TRIPLE_IRON_SPIRIT_COST)) return false;

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Narrow 15° cone with a sight check; null when no Enemy qualifies, and the cast still
        // proceeds with a miss.
        LivingEntity firstTarget = findTripleIronFirstTarget(player);
        // Hit 1 resolves inside this call; only hits 2 and 3 wait for onServerTick.
        boolean firstHit = performTripleIronHit(player, firstTarget, 1, effectMultiplier);

        // The marker is shown only for a landed hit on a target still passing m_6084_; a target
        // failing that check after hit 1 is still stored as locked, and the next tick's validity
        // check ends the sequence with a clear packet.
        if (firstHit && firstTarget != null && firstTarget.m_6084_()) {
            spawnTripleIronTargetMarker(player, firstTarget);
            // The lock lasts until hit 3, two intervals after the first hit.
            sendTripleIronTargetMarker(player, firstTarget, (int) (TRIPLE_IRON_HIT_INTERVAL * 2));
        }

        // Starts at hit index 2, due 6 ticks from now; successfulHits starts at 1 only when hit 1
        // landed, and a miss stores a null target so later hits only play effects.
        TRIPLE_IRON_SEQUENCES.add(new TripleIronSequence(
                player,
                firstHit ? firstTarget : null,
                effectMultiplier,
                2,
                firstHit ? 1 : 0,
                player.m_9236_().m_46467_() + TRIPLE_IRON_HIT_INTERVAL
        ));

        // Cooldown starts at activation, not when the sequence finishes.
        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    private static boolean performTripleIronHit(ServerPlayer player, LivingEntity target, int hitIndex, double effectMultiplier) {
        // Any index outside 1 to 3 yields 0 damage, and the method then returns false before any
        // effect plays.
        float baseDamage = switch (hitIndex) {
            case 1 -> TRIPLE_IRON_FIRST_DAMAGE;
            case 2 -> TRIPLE_IRON_SECOND_DAMAGE;
            case 3 -> TRIPLE_IRON_THIRD_DAMAGE;
            default -> 0.0F;
        };

        if (baseDamage <= 0.0F) {
            return false;
        }

        // Effects and sound play before the null check, so a sequence without a target still shows
        // slashes in front of the player.
        spawnTripleIronSlashEffect(player, target, hitIndex);
        playTripleIronHitSound(player, target, hitIndex);

        if (target == null) {
            return false;
        }

        // Returns true once damage has been sent to a non-null target; it reports that the hit was
        // dispatched, not how much damage took effect.
        LegacyEchoEffectManager.dealSkillDamage(player, target, baseDamage * (float) effectMultiplier);

        return true;
    }

    // ============================================================
    // 12.1 三连铁封特效、粒子与音效
    // ============================================================

    private static void spawnTripleIronSlashEffect(ServerPlayer player, LivingEntity target, int hitIndex) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = horizontalLook(player);
        // Perpendicular (-z, 0, x) of the horizontal look; for a look of (0, 0, 1) it is (-1, 0,
        // 0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        Vec3 slashCenter;

        // Centred on the target at 56% of its height when there is one, otherwise 2.1 blocks ahead
        // of the player at 56% of the player's height.
        if (target != null) {
            slashCenter = new Vec3(
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.56D,
                    target.m_20189_()
            );
        } else {
            slashCenter = player.m_20182_()
                    .m_82520_(0.0D, player.m_20206_() * 0.56D, 0.0D)
                    .m_82549_(forward.m_82490_(2.1D));
        }

        // Eleven points, i from -5 to 5, spaced 0.12 apart for a 1.2-block line; hit 1 tilts it
        // with slope 0.75, ending at ±0.45 vertically, hit 2 uses the opposite slope so it crosses
        // hit 1's line, and hit 3 stays level.
        for (int i = -5; i <= 5; i++) {
            double horizontalOffset = i * 0.12D;
            double verticalOffset;

            if (hitIndex == 1) {
                verticalOffset = horizontalOffset * 0.75D;
            } else if (hitIndex == 2) {
                verticalOffset = -horizontalOffset * 0.75D;
            } else {
                verticalOffset = 0.0D;
            }

            Vec3 point = slashCenter
                    .m_82549_(right.m_82490_(horizontalOffset))
                    .m_82520_(0.0D, verticalOffset, 0.0D);

            level.m_8767_(
                    ParticleTypes.f_175830_,
                    point.f_82479_, point.f_82480_, point.f_82481_,
                    1,
                    0.025D, 0.025D, 0.025D,
                    0.0D
            );
        }

        // Only the third hit adds a burst at the slash centre on top of the line.
        if (hitIndex == 3) {
            level.m_8767_(
                    ParticleTypes.f_123766_,
                    slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_,
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
            );

            level.m_8767_(
                    ParticleTypes.f_123797_,
                    slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_,
                    10,
                    0.34D, 0.28D, 0.34D,
                    0.14D
            );
        }
    }

    private static void playTripleIronHitSound(ServerPlayer player, LivingEntity target, int hitIndex) {
        ServerLevel level = player.m_284548_();
        Vec3 soundPosition;

        // Sound plays at the target's position, or 1.8 blocks ahead of the player when there is no
        // target.
        if (target != null) {
            soundPosition = target.m_20182_();
        } else {
            soundPosition = player.m_20182_().m_82549_(horizontalLook(player).m_82490_(1.8D));
        }

        // Hits 1 and 2 share one sound at rising pitch, 1.18 then 1.36; any other index, which in
        // practice is 3, uses a different sound at a lower pitch.
        if (hitIndex == 1) {
            level.m_6263_(
                    null,
                    soundPosition.f_82479_, soundPosition.f_82480_, soundPosition.f_82481_,
                    SoundEvents.f_12317_,
                    SoundSource.PLAYERS,
                    0.72F,
                    1.18F
            );
        } else if (hitIndex == 2) {
            // 第二刀沿用第一刀的音效，音调更高
            level.m_6263_(
                    null,
                    soundPosition.f_82479_, soundPosition.f_82480_, soundPosition.f_82481_,
                    SoundEvents.f_12317_,
                    SoundSource.PLAYERS,
                    0.78F,
                    1.36F
            );
        } else {
            level.m_6263_(
                    null,
                    soundPosition.f_82479_, soundPosition.f_82480_, soundPosition.f_82481_,
                    SoundEvents.f_12316_,
                    SoundSource.PLAYERS,
                    0.95F,
                    0.72F
            );
        }
    }

    private static void spawnTripleIronFinishEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double y = target.m_20186_() + target.m_20206_() * 0.56D;

        level.m_8767_(
                ParticleTypes.f_123747_,
                target.m_20185_(), y, target.m_20189_(),
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );

        // Larger than the burst on hit 3: 18 particles with ±0.46 spread against 10 with ±0.34.
        level.m_8767_(
                ParticleTypes.f_123797_,
                target.m_20185_(), y, target.m_20189_(),
                18,
                0.46D, 0.38D, 0.46D,
                0.20D
        );
    }

    private static void playTripleIronFinishSound(ServerPlayer player, LivingEntity target) {
        player.m_284548_().m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11667_,
                SoundSource.PLAYERS,
                0.70F,
                1.18F
        );
    }

    // ============================================================
    // 13. 横扫实现
    // ============================================================

    /**
     * 横扫：
     *
     * 1. 扫描玩家正前方 140 度扇形范围内的所有存活敌对生物。
     * 2. 范围固定为 5 格，命中目标按距离排序。
     * 3. 最多对最近的 5 个目标造成技能伤害。
     */
    public static boolean activateHorizontalSweep(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 扫描并筛选可命中的敌对目标
        // 3. 筛选完成后扣除 30 精神
        // 4. 对最近的目标结算伤害与击退
        String skillId = "horizontal_sweep";

        // Cooldown is checked first; targeting below runs only when the skill is ready.
        if (!ready(player, skillId, HORIZONTAL_SWEEP_COOLDOWN)) return false;

        Vec3 forward = horizontalLook(player);

        // Broad phase: the player's box grown 5 blocks horizontally and 2 vertically, keeping only
        // other LivingEntity instances that implement Enemy and pass m_6084_.
        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(HORIZONTAL_SWEEP_RANGE, 2.0D, HORIZONTAL_SWEEP_RANGE),
                entity -> entity != player
                        && entity.m_6084_()
                        && entity instanceof Enemy
        );

        // cos(70°) ≈ 0.342: an enemy straight to the side has dot 0 and is excluded, one 60° off
        // the look has dot 0.5 and is kept.
        double minimumDot = Math.cos(Math.toRadians(HORIZONTAL_SWEEP_HALF_ANGLE_DEGREES));

        // Narrow phase on the horizontal plane: drops candidates at nearly zero distance, whose
        // direction cannot be normalised, beyond 5 blocks in XZ since the box corners reach about
        // 7.07, outside the 140° fan, or failing m_142582_ from the player.
        targets.removeIf(candidate -> {
            Vec3 toTarget = new Vec3(
                    candidate.m_20185_() - player.m_20185_(),
                    0.0D,
                    candidate.m_20189_() - player.m_20189_()
            );

            double distance = toTarget.m_82553_();

            return distance <= 0.001D
                    || distance > HORIZONTAL_SWEEP_RANGE
                    || forward.m_82526_(toTarget.m_82541_()) < minimumDot
                    || !player.m_142582_(candidate);
        });

        // Sorted ascending by m_20280_ to the player; the order only decides which targets fall
        // within the first five.
        targets.sort((a, b) -> Double.compare(player.m_20280_(a), player.m_20280_(b)));

        // Spirit is charged after targeting but whatever the count: an empty list still costs 30
        // spirit, swings, plays the sweep and starts the cooldown.
        if (!SpiritSystem.consumeSpirit(player, HORIZONTAL_SWEEP_SPIRIT_COST)) return false;

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Example: 7 qualifying enemies give hitCount 5, the first five in sort order; 2 enemies
        // give 2; none gives 0 and the loop is skipped.
        int hitCount = Math.min(targets.size(), HORIZONTAL_SWEEP_MAX_TARGETS);

        for (int i = 0; i < hitCount; i++) {
            LivingEntity target = targets.get(i);

            // Each target takes 8 × effectMultiplier independently; hitting more targets does not
            // split the damage.
            LegacyEchoEffectManager.dealSkillDamage(player, target, HORIZONTAL_SWEEP_DAMAGE * (float) effectMultiplier);

            // Knockback only for targets still passing m_6084_ after the damage.
            if (target.m_6084_()) {
                target.m_147240_(
                        HORIZONTAL_SWEEP_KNOCKBACK,
                        player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_()
                );
                target.f_19864_ = true;
            }

            // Hit particles are spawned for every damaged target, including ones that failed the
            // check above.
            spawnHorizontalSweepHitEffect(player, target);
        }

        spawnHorizontalSweepSlashEffect(player);
        playHorizontalSweepSound(player);

        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    // ============================================================
    // 13.1 横扫特效与音效
    // ============================================================

    private static void spawnHorizontalSweepSlashEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        // 19 points along an arc: side runs from -2.35 to +2.35 along the perpendicular, forward
        // distance bulges from 1.65 at the ends to 2.30 at t = 0.5, and height rises from +1.15 to
        // +1.25 in the middle.
        for (int i = 0; i <= 18; i++) {
            double t = i / 18.0D;
            double side = -2.35D + 4.70D * t;
            double curve = 1.65D + Math.sin(Math.PI * t) * 0.65D;

            double x = player.m_20185_() + forward.f_82479_ * curve + right.f_82479_ * side;
            double y = player.m_20186_() + 1.15D + Math.sin(Math.PI * t) * 0.10D;
            double z = player.m_20189_() + forward.f_82481_ * curve + right.f_82481_ * side;

            level.m_8767_(
                    ParticleTypes.f_175830_,
                    x, y, z,
                    1,
                    0.015D, 0.015D, 0.015D,
                    0.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123766_,
                player.m_20185_() + forward.f_82479_ * 1.75D,
                player.m_20186_() + 1.05D,
                player.m_20189_() + forward.f_82481_ * 1.75D,
                3,
                0.55D, 0.12D, 0.55D,
                0.0D
        );
    }

    private static void spawnHorizontalSweepHitEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double y = target.m_20186_() + target.m_20206_() * 0.55D;

        level.m_8767_(
                ParticleTypes.f_123797_,
                target.m_20185_(), y, target.m_20189_(),
                7,
                0.22D, 0.24D, 0.22D,
                0.12D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                target.m_20185_(), y, target.m_20189_(),
                5,
                0.18D, 0.18D, 0.18D,
                0.08D
        );
    }

    private static void playHorizontalSweepSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                1.25F,
                0.72F
        );

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12058_,
                SoundSource.PLAYERS,
                0.55F,
                0.82F
        );

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12316_,
                SoundSource.PLAYERS,
                0.72F,
                0.78F
        );
    }

    // ============================================================
    // 14. 磨刃实现
    // ============================================================

    /**
     * 磨刃：
     *
     * 1. 主动发动后立即挥动主手。
     * 2. 生效期间原版暴击的伤害倍率额外提高。
     * 3. 持续时间固定为 15 秒。
     */
    public static boolean activateSharpen(ServerPlayer player, double effectMultiplier) {
        // 流程顺序
        // 1. 检查冷却
        // 2. 消耗精神
        // 3. 写入磨刃结束时间并开启磨刃状态
        String skillId = "sharpen";

        // Cooldown then spirit; once both pass, the cast always succeeds.
        if (!ready(player, skillId, SHARPEN_COOLDOWN)) return false;
        if (!SpiritSystem.consumeSpirit(player, SHARPEN_SPIRIT_COST)) return false;

        long now = player.m_9236_().m_46467_();
        // Fixed 300 ticks regardless of effectMultiplier; strength is scaled later in
        // onCriticalHit from the weapon data's own multiplier.
        SHARPEN_END.put(player.m_20148_(), now + SHARPEN_DURATION);

        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnSharpenActivationEffect(player);
        playSharpenActivationSound(player);
        startCooldown(player, skillId);

        // 冷却开始后重置铁剑被动的训练堆叠
        IronSwordPassiveSkills.resetTrainingStacks(player);

        return true;
    }

    // ============================================================
    // 14.1 磨刃特效、粒子与音效
    // ============================================================

    private static void spawnSharpenActivationEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 handPos = getSharpenHandPosition(player);

        level.m_8767_(
                ParticleTypes.f_175830_,
                handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                12,
                0.18D, 0.22D, 0.18D,
                0.09D
        );

        level.m_8767_(
                ParticleTypes.f_123797_,
                handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                6,
                0.13D, 0.18D, 0.13D,
                0.06D
        );
    }

    private static void spawnSharpenActiveEffect(ServerPlayer player, long now) {
        Vec3 handPos = getSharpenHandPosition(player);
        ServerLevel level = player.m_284548_();

        level.m_8767_(
                ParticleTypes.f_175830_,
                handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                1,
                0.055D, 0.10D, 0.055D,
                0.018D
        );

        // This method runs only on ticks divisible by 8, so the extra particle appears on every
        // second call, when now is divisible by 16.
        if (now % 16L == 0L) {
            level.m_8767_(
                    ParticleTypes.f_123797_,
                    handPos.f_82479_, handPos.f_82480_, handPos.f_82481_,
                    1,
                    0.045D, 0.08D, 0.045D,
                    0.012D
            );
        }
    }

    /**
     * Starts from m_20188_() - 0.50 above the player's XZ position, then moves 0.85 along the
     * horizontal look and 0.72 along the (-z, 0, x) perpendicular; with a look of (0, 0, 1) the
     * horizontal offset is (-0.72, 0.85).
     */
    private static Vec3 getSharpenHandPosition(ServerPlayer player) {
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        return new Vec3(
                player.m_20185_(),
                player.m_20188_() - 0.50D,
                player.m_20189_()
        )
                .m_82549_(forward.m_82490_(0.85D))
                .m_82549_(right.m_82490_(0.72D));
    }

    private static void playSharpenActivationSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11998_,
                SoundSource.PLAYERS,
                0.9F,
                1.36F
        );

        level.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11671_,
                SoundSource.PLAYERS,
                0.34F,
                1.62F
        );
    }

    // ============================================================
    // 15. 防御效果统一处理
    // ============================================================

    /**
     * 铁壁姿减伤。
     *
     * 注意：
     * 这里直接修改伤害数值，而不是 setCanceled。
     * 这样能保留“真实受击”的感觉，也能避免完全免疫导致平衡过高。
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Only ServerPlayer victims are considered; other living entities are not reduced here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Without a weapon in the weapon slot, as judged by getData, the stance does nothing even
        // while active.
        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();

        Long wallEnd = IRON_WALL_END.get(player.m_20148_());
        // Expired entries are removed here too, so whichever handler notices first cleans up.
        if (wallEnd != null && now > wallEnd) {
            IRON_WALL_END.remove(player.m_20148_());
            wallEnd = null;
        }

        // Reduction applies only when a source entity exists and lies within 60° of the horizontal
        // look; damage with no source entity, or from the side or behind, is taken in full.
        // Example: 10 damage from the front becomes 3.
        if (wallEnd != null && isSourceInFront(player, event)) {
            event.setAmount(event.getAmount() * IRON_WALL_DAMAGE_MULTIPLIER);
            spawnIronWallImpactEffect(player, event);
            player.m_284548_().m_6263_(
                    null,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12346_,
                    SoundSource.PLAYERS,
                    0.55F,
                    0.78F
            );
        }
    }

    /**
     * 铁壁姿持续期间取消来自正前方的击退。
     *
     * 这里不修改玩家速度、不禁止玩家移动，只取消方向在正前方的击退。
     */
    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Long wallEnd = IRON_WALL_END.get(player.m_20148_());
        if (wallEnd == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Stale entries are removed here as well, without cancelling anything.
        if (now > wallEnd) {
            IRON_WALL_END.remove(player.m_20148_());
            return;
        }

        // Like the hurt handler, knockback is only cancelled while getData finds a weapon.
        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        // The direction comes from the event's ratio rather than the attacker's position; a
        // frontal push within 60° is cancelled and any other push goes through.
        if (!isKnockbackFromFront(player, event)) {
            return;
        }

        event.setCanceled(true);
    }

    // ============================================================
    // 16. 磨刃暴击处理
    // ============================================================

    /**
     * 磨刃让普通攻击暴击伤害提高 40%（乘以效果系数）。
     *
     * 注意：
     * isVanillaCritical 表示原版暴击判定已经发生。
     * 修改 CriticalHitEvent 的暴击倍率后，暴击伤害会在原版 1.5 倍的基础上再乘以加成。
     * 如果后续你发现和其他暴击模组冲突，可以改为保存玩家待处理 bonus，再在 LivingDamageEvent 中处理。
     */
    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();

        // Skipped when the level's f_46443_ flag is set, the same gate the player tick handlers
        // use.
        if (player.m_9236_().f_46443_) {
            return;
        }

        // Sharpen only amplifies a critical that vanilla has already decided on.
        if (!event.isVanillaCritical()) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();

        Long sharpenEnd = SHARPEN_END.get(player.m_20148_());
        if (sharpenEnd == null) {
            return;
        }

        // Reaching the end time counts as expired here, matching the player tick handler.
        if (now >= sharpenEnd) {
            SHARPEN_END.remove(player.m_20148_());
            return;
        }

        // The multiplier is read from the weapon data at the moment of the hit. Example: a current
        // modifier of 1.5 and multiplier 0.5 give 1.5 × (1 + 0.40 × 0.5) = 1.8; multiplier 1.0
        // gives 2.1.
        double effectMultiplier = data.getUsableSkillEffectMultiplier("sharpen");
        float currentCriticalMultiplier = event.getDamageModifier();
        event.setDamageModifier(currentCriticalMultiplier * (float) (1.0D + SHARPEN_CRITICAL_BONUS * effectMultiplier));
    }

    // ============================================================
    // 17. 玩家 Tick：铁壁姿 / 磨刃持续粒子
    // ============================================================

    @SubscribeEvent
    public static void onIronWallPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, only when the level's f_46443_ flag is false, and only for
        // ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        Long wallEnd = IRON_WALL_END.get(player.m_20148_());
        if (wallEnd == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Once now reaches wallEnd the entry is dropped, which also ends the reduction in the hurt
        // and knockback handlers.
        if (now >= wallEnd) {
            IRON_WALL_END.remove(player.m_20148_());
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        // Sustain plates every 10 ticks on the level clock, so every player with the stance in
        // that level refreshes on the same ticks.
        if (now % IRON_WALL_PARTICLE_INTERVAL != 0L) {
            return;
        }

        spawnIronWallSustainEffect(player);
    }

    @SubscribeEvent
    public static void onSharpenPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        Long sharpenEnd = SHARPEN_END.get(player.m_20148_());
        if (sharpenEnd == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now >= sharpenEnd) {
            SHARPEN_END.remove(player.m_20148_());
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        // Every 8 ticks; see spawnSharpenActiveEffect for the extra particle on every 16th.
        if (now % SHARPEN_PARTICLE_INTERVAL != 0L) {
            return;
        }

        spawnSharpenActiveEffect(player, now);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the maps this class keys by the player's own UUID, including the shield record
        // made when this player was a guard-break target, and drops the player's pending sequences
        // so no further hits fire for them.
        UUID id = event.getEntity().m_20148_();

        LAST_USE.remove(id);
        IRON_WALL_END.remove(id);
        SHARPEN_END.remove(id);
        SHIELD_DISABLED_UNTIL.remove(id);

        TRIPLE_IRON_SEQUENCES.removeIf(sequence ->
                sequence.player != null && sequence.player.m_20148_().equals(id)
        );
    }

    // ============================================================
    // 18. 通用工具方法
    // ============================================================

    private static WeaponData getData(Player player) {
        // Returns null when WeaponManager does not recognise the item in the weapon slot; the
        // defensive and sharpen handlers use that null to switch themselves off.
        ItemStack weapon = WeaponSlotManager.getWeapon(player);

        if (!WeaponManager.isWeapon(weapon)) {
            return null;
        }

        return WeaponManager.getWeaponData(weapon);
    }

    /**
     * Schedule for one cast: player, lockedTarget and effectMultiplier are fixed at activation,
     * while nextHitIndex (2, then 3), successfulHits and nextHitTime are advanced by onServerTick.
     */
    private static final class TripleIronSequence {
        private final ServerPlayer player;
        private final LivingEntity lockedTarget;
        private final double effectMultiplier;
        private int nextHitIndex;
        private int successfulHits;
        private long nextHitTime;

        private TripleIronSequence(ServerPlayer player, LivingEntity lockedTarget, double effectMultiplier,
                                   int nextHitIndex, int successfulHits, long nextHitTime) {
            this.player = player;
            this.lockedTarget = lockedTarget;
            this.effectMultiplier = effectMultiplier;
            this.nextHitIndex = nextHitIndex;
            this.successfulHits = successfulHits;
            this.nextHitTime = nextHitTime;
        }
    }

    /**
     * Same shape as findFrontTarget but with the 3-block, 15° cone and an extra m_142582_ check;
     * it keeps the nearest by horizontal distance, and on a tie the first candidate found stays
     * because the comparison is strict.
     */
    private static LivingEntity findTripleIronFirstTarget(ServerPlayer player) {
        Vec3 forward = horizontalLook(player);
        double minDot = Math.cos(Math.toRadians(TRIPLE_IRON_HALF_ANGLE_DEGREES));

        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(TRIPLE_IRON_RANGE, 2.0D, TRIPLE_IRON_RANGE),
                entity -> entity != player
                        && entity.m_6084_()
                        && entity instanceof Enemy
        )) {
            Vec3 toTarget = new Vec3(
                    target.m_20185_() - player.m_20185_(),
                    0.0D,
                    target.m_20189_() - player.m_20189_()
            );

            double distance = toTarget.m_82553_();

            // The box corners reach beyond 3 blocks, hence the explicit range check; near-zero
            // distance is skipped because that vector cannot be normalised for the angle test.
            if (distance <= 0.001D || distance > TRIPLE_IRON_RANGE) {
                continue;
            }

            if (forward.m_82526_(toTarget.m_82541_()) < minDot) {
                continue;
            }

            if (!player.m_142582_(target)) {
                continue;
            }

            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }

        return best;
    }

    private static boolean isTripleIronLockedTargetValid(ServerPlayer player, LivingEntity target) {
        // Levels are compared by reference, so a target in a different level from the player
        // fails.
        if (target == null || !target.m_6084_() || target.m_9236_() != player.m_9236_()) {
            return false;
        }

        Vec3 toTarget = new Vec3(
                target.m_20185_() - player.m_20185_(),
                0.0D,
                target.m_20189_() - player.m_20189_()
        );

        double distance = toTarget.m_82553_();
        if (distance <= 0.001D || distance > TRIPLE_IRON_RANGE) {
            return false;
        }

        Vec3 forward = horizontalLook(player);
        double minDot = Math.cos(Math.toRadians(TRIPLE_IRON_HALF_ANGLE_DEGREES));

        // Same range, cone and sight rules as the first search, so the lock holds as long as the
        // target would still be eligible, apart from the Enemy check and being the nearest.
        return forward.m_82526_(toTarget.m_82541_()) >= minDot && player.m_142582_(target);
    }

    // Tells the caster and the players tracking it to draw (or, with 0, clear) the lock marker.
    private static void sendTripleIronTargetMarker(ServerPlayer player, LivingEntity target, int durationTicks) {
        WeaponNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SyncTripleIronTargetMarkerPacket(player.m_19879_(), target.m_19879_(), durationTicks));
    }

    private static void spawnTripleIronTargetMarker(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();

        // 第一刀命中后锁定目标的标记框：用淡蓝色粒子显示。
        double centerX = target.m_20185_();
        // Centre at 72% of the target's height, above the 56% used by the slash effects.
        double centerY = target.m_20186_() + target.m_20206_() * 0.72D;
        double centerZ = target.m_20189_();

        Vec3 toTarget = new Vec3(
                target.m_20185_() - player.m_20185_(),
                0.0D,
                target.m_20189_() - player.m_20189_()
        );

        // The box lies in the vertical plane facing the player: its horizontal axis is
        // perpendicular to the player-to-target line, falling back to the X axis when both stand
        // in the same column.
        Vec3 right = toTarget.m_82556_() > 0.0001D
                ? new Vec3(-toTarget.f_82481_, 0.0D, toTarget.f_82479_).m_82541_()
                : new Vec3(1.0D, 0.0D, 0.0D);

        // Half-width is 0.72 × width clamped to [0.36, 0.56] and half-height 0.22 × height clamped
        // to [0.30, 0.46]; a target 0.6 wide and 1.95 tall gets 0.432 and about 0.429.
        double radius = Math.max(0.36D, Math.min(0.56D, target.m_20205_() * 0.72D));
        double verticalRadius = Math.max(0.30D, Math.min(0.46D, target.m_20206_() * 0.22D));
        DustParticleOptions markerDust = new DustParticleOptions(new Vector3f(0.82F, 0.90F, 1.0F), 0.95F);

        // Eight points around an ellipse, with the diagonals at ±0.70, scaled by those two radii.
        double[][] markerPoints = new double[][]{
                {-1.0D, 0.0D}, {-0.70D, -0.70D}, {0.0D, -1.0D}, {0.70D, -0.70D},
                {1.0D, 0.0D}, {0.70D, 0.70D}, {0.0D, 1.0D}, {-0.70D, 0.70D}
        };

        for (double[] point : markerPoints) {
            double horizontal = point[0] * radius;
            double vertical = point[1] * verticalRadius;
            level.m_8767_(
                    markerDust,
                    centerX + right.f_82479_ * horizontal,
                    centerY + vertical,
                    centerZ + right.f_82481_ * horizontal,
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
            );
        }

        // One more particle 0.18 above the target's full height.
        level.m_8767_(
                ParticleTypes.f_123810_,
                centerX,
                target.m_20186_() + target.m_20206_() + 0.18D,
                centerZ,
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );
    }

    /**
     * Nearest Enemy by horizontal distance within range and within halfAngle of the horizontal
     * look; pitch is ignored, no sight test is made, and vertical reach comes only from the
     * 2-block growth of the box.
     */
    private static LivingEntity findFrontTarget(ServerPlayer player, double range, double halfAngle) {
        Vec3 forward = horizontalLook(player);
        double minDot = Math.cos(Math.toRadians(halfAngle));

        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(range, 2.0D, range),
                entity -> entity != player
                        && entity.m_6084_()
                        && entity instanceof Enemy
        )) {
            Vec3 to = new Vec3(
                    target.m_20185_() - player.m_20185_(),
                    0.0D,
                    target.m_20189_() - player.m_20189_()
            );

            double distance = to.m_82553_();

            if (distance <= 0.001D || distance > range) {
                continue;
            }

            // Example: with halfAngle 45, minDot ≈ 0.707; an enemy 30° off the look has dot ≈
            // 0.866 and qualifies, one at 50° has ≈ 0.643 and does not.
            if (forward.m_82526_(to.m_82541_()) < minDot) {
                continue;
            }

            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }

        return best;
    }

    /**
     * Flattens m_20154_ onto the XZ plane and normalises it, so looking steeply down still yields
     * a full-length forward vector; a near-vertical look, with squared XZ length below 0.0001,
     * falls back to +Z so the cone tests stay defined.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (horizontal.m_82556_() < 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return horizontal.m_82541_();
    }

    private static boolean isSourceInFront(Player player, LivingHurtEvent event) {
        Vec3 toSource = getSourceHorizontalDirection(player, event);

        return toSource != null && isDirectionInIronWallFront(player, toSource);
    }

    private static Vec3 getSourceHorizontalDirection(Player player, LivingHurtEvent event) {
        // Uses the entity m_7639_ returns for the damage source; null there, or a source standing
        // in the player's own column, yields null, and the hurt handler then applies no reduction.
        Entity source = event.getSource().m_7639_();

        if (source == null) {
            return null;
        }

        Vec3 toSource = new Vec3(
                source.m_20185_() - player.m_20185_(),
                0.0D,
                source.m_20189_() - player.m_20189_()
        );

        if (toSource.m_82556_() <= 0.0001D) {
            return null;
        }

        return toSource.m_82541_();
    }

    private static boolean isKnockbackFromFront(Player player, LivingKnockBackEvent event) {
        // A zero ratio has no direction and is treated as not frontal, so such knockback is not
        // cancelled.
        Vec3 toSource = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ());

        if (toSource.m_82556_() <= 0.0001D) {
            return false;
        }

        return isDirectionInIronWallFront(player, toSource.m_82541_());
    }

    private static boolean isDirectionInIronWallFront(Player player, Vec3 direction) {
        // cos(60°) = 0.5: a source straight ahead has dot 1, one exactly 60° off has 0.5 and still
        // counts, one at 90° has 0 and does not.
        double minimumDot = Math.cos(Math.toRadians(IRON_WALL_FRONT_HALF_ANGLE_DEGREES));

        return horizontalLook(player).m_82526_(direction) >= minimumDot;
    }

    /**
     * Standard 2D rotation of (x, z): with direction (0, 0, 1) and 90°, x' = -1 and z' = 0. The
     * result is renormalised, and a degenerate result returns the input unchanged.
     */
    private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        Vec3 rotated = new Vec3(
                direction.f_82479_ * cos - direction.f_82481_ * sin,
                0.0D,
                direction.f_82479_ * sin + direction.f_82481_ * cos
        );

        if (rotated.m_82556_() <= 0.0001D) {
            return direction;
        }

        return rotated.m_82541_();
    }

    /**
     * Ready when this player has no stored end for the skill or the current time has reached it;
     * the first query creates the player's inner map.
     */
    private static boolean ready(ServerPlayer player, String skillId, long cooldown) {
        long now = player.m_9236_().m_46467_();
        Long cooldownEnd = LAST_USE.computeIfAbsent(player.m_20148_(), key -> new HashMap<>()).get(skillId);

        return cooldownEnd == null || now >= cooldownEnd;
    }

    private static void startCooldown(ServerPlayer player, String skillId) {
        // Base cooldowns come from the skill id rather than from the caller; an unknown id maps to
        // 0 and returns without recording anything.
        long baseCooldownTicks = switch (skillId) {
            case "armor_break_slash" -> ARMOR_BREAK_COOLDOWN;
            case "iron_wall_stance" -> IRON_WALL_COOLDOWN;
            case "guard_break" -> GUARD_BREAK_COOLDOWN;
            case "triple_iron" -> TRIPLE_IRON_COOLDOWN;
            case "horizontal_sweep" -> HORIZONTAL_SWEEP_COOLDOWN;
            case "sharpen" -> SHARPEN_COOLDOWN;
            default -> 0L;
        };
        if (baseCooldownTicks <= 0L) return;

        // The stored value is now plus the effective ticks from SkillCooldownHelper: with now 1000
        // and an effective 300, ready turns true again at 1300.
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, baseCooldownTicks);
        LAST_USE.computeIfAbsent(player.m_20148_(), key -> new HashMap<>())
                .put(skillId, player.m_9236_().m_46467_() + effectiveCooldown);
        // The same effective length is sent to the player through SkillCooldownNetwork, so both
        // sides count from the same value.
        SkillCooldownNetwork.sendCooldown(player, skillId, effectiveCooldown);
    }
}
