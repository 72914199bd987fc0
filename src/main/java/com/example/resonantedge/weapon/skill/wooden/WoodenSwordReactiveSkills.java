/*
 * Runs two reactive skills for the weapon in a player's weapon slot, driven entirely by Forge
 * events on the server. Thorn wrath fires when the player takes positive damage and strikes nearby
 * hostile mobs with damage that falls off with distance. Parasitic spores marks a struck living
 * target. If that target dies while still marked and under the spore effect, a block display
 * flower grows near the body and heals its owner at intervals while they stand within three
 * blocks. Cooldowns, marks and flowers live in static maps and a list shared by all players, are
 * advanced from each owner's player tick, and are cleared on logout.
 */
package com.example.resonantedge.weapon.skill.wooden;

import com.example.resonantedge.effect.ModEffects;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

// 木质剑反应技能
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WoodenSwordReactiveSkills {

    /**
     * Thorn wrath tuning: distances are in blocks and the cooldown is in game ticks. Damage is 4
     * at 1 block or closer and falls linearly to 0.4 times that (1.6) at the 4-block edge.
     */
    private static final double THORN_WRATH_RANGE = 4.0D;
    private static final float THORN_WRATH_DAMAGE = 4.0F;
    private static final double THORN_WRATH_FULL_DAMAGE_DISTANCE = 1.0D;
    private static final double THORN_WRATH_MIN_DAMAGE_MULTIPLIER = 0.4D;
    private static final long THORN_WRATH_COOLDOWN = 200L;
    /**
     * Game time at which each player's thorn wrath becomes usable again. It is checked together
     * with the persisted cooldown, and an entry is dropped lazily once its time is reached.
     */
    private static final Map<UUID, Long> THORN_WRATH_READY_AT = new HashMap<>();

    /**
     * Spore and flower timings in ticks: a mark lasts 15 seconds and the skill recharges in 30. A
     * flower heals for 10 seconds, then shrinks away over 16 ticks.
     */
    private static final long PARASITIC_SPORE_DURATION = 300L;
    private static final long PARASITIC_SPORE_COOLDOWN = 600L;
    private static final long HEALING_FLOWER_DURATION = 200L;
    private static final long HEALING_FLOWER_FADE_DURATION = 16L;
    /**
     * The outline ring is drawn as 48 dust points every 4 ticks, so on the 3-block radius the
     * points sit about 0.39 blocks apart (2π·3/48).
     */
    private static final int HEALING_FLOWER_RING_POINTS = 48;
    private static final long HEALING_FLOWER_RING_INTERVAL = 4L;
    private static final DustParticleOptions HEALING_FLOWER_RING_PARTICLE =
            new DustParticleOptions(new Vector3f(0.28F, 0.92F, 0.48F), 0.8F);
    private static final double HEALING_FLOWER_RADIUS = 3.0D;
    /**
     * Each heal restores 1 health times the mark's multiplier, at most once per 20 ticks, so a
     * full 200-tick flower gives up to 10 heals.
     */
    private static final long HEALING_FLOWER_INTERVAL = 20L;
    private static final float HEALING_FLOWER_HEAL = 1.0F;
    /**
     * Keyed by the marked target's UUID, so a later hit from any player replaces the earlier mark
     * and its owner.
     */
    private static final Map<UUID, SporeMark> SPORE_MARKS = new HashMap<>();
    private static final Map<UUID, Long> PARASITIC_SPORE_READY_AT = new HashMap<>();
    /**
     * Live flowers of every player in one list; each flower is only advanced during its owner's
     * player tick.
     */
    private static final List<HealingFlower> HEALING_FLOWERS = new ArrayList<>();
    /**
     * Scoreboard tag put on flower displays so onEntityJoinLevel can recognise them.
     */
    private static final String HEALING_FLOWER_DISPLAY_TAG = "resonantedge_healing_spore_blossom";
    /**
     * UUIDs of displays this class is adding at this moment; onEntityJoinLevel lets these through
     * while cancelling every other flower display.
     */
    private static final Set<UUID> SPAWNING_HEALING_FLOWER_DISPLAYS = new HashSet<>();

    private WoodenSwordReactiveSkills() {
    }

    // 处理生命值减少
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only server players trigger thorn wrath. Any positive hurt amount counts, whatever its
        // source, and the cooldown is checked later in activateThornWrath.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getAmount() <= 0.0F) {
            return;
        }

        // The weapon comes from the dedicated weapon slot, not the main hand. An empty stack, or
        // one the weapon manager does not recognise, ends handling.
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) {
            return;
        }

        // The skill must be both equipped and usable on this weapon's data before the cooldown is
        // even consulted.
        if (!data.hasEquippedUsableSkill("thorn_wrath")) {
            return;
        }

        activateThornWrath(player, data);
    }

    // 处理攻击实体
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Entity targetEntity = event.getTarget();
        if (!(targetEntity instanceof LivingEntity target)) {
            return;
        }

        // A target that is no longer alive receives no mark.
        if (!target.m_6084_()) {
            return;
        }

        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (!WeaponManager.isWeapon(weapon)) {
            return;
        }

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) {
            return;
        }

        if (!data.hasEquippedUsableSkill("parasitic_spores")) {
            return;
        }

        // Two cooldown sources apply: the persisted one and the in-memory ready time. Either one
        // blocks the application.
        if (SkillCooldownPersistence.isOnCooldown(player, "parasitic_spores")) {
            return;
        }

        long currentTime = player.m_9236_().m_46467_();
        Long readyAt = PARASITIC_SPORE_READY_AT.get(player.m_20148_());
        if (readyAt != null && currentTime < readyAt) {
            return;
        }
        // Reached only when no ready time exists or it has already passed; a passed one is removed
        // so the map holds no stale entry.
        if (readyAt != null && currentTime >= readyAt) {
            PARASITIC_SPORE_READY_AT.remove(player.m_20148_());
        }

        // The mark stores the attacker, an end time 300 ticks ahead and the skill multiplier,
        // which later becomes the flower's heal multiplier. For example, a hit at tick 1000 leaves
        // a mark valid through tick 1300.
        SPORE_MARKS.put(target.m_20148_(), new SporeMark(
                player.m_20148_(),
                currentTime + PARASITIC_SPORE_DURATION,
                data.getUsableSkillEffectMultiplier("parasitic_spores")
        ));
        // The effect lasts the same 300 ticks at amplifier 0: not ambient, no particles, but with
        // an icon. onLivingDeath requires both this effect and the mark.
        target.m_7292_(new MobEffectInstance(
                ModEffects.PARASITIC_SPORE,
                (int) PARASITIC_SPORE_DURATION,
                0,
                false,
                false,
                true
        ));
        if (player.m_9236_() instanceof ServerLevel level) {
            spawnParasiticSporeApplyEffect(level, target);
        }
        // The effective cooldown comes from the weapon data and the 600-tick base. It is stored as
        // an absolute ready time and sent to the client as a duration.
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(data, PARASITIC_SPORE_COOLDOWN);
        PARASITIC_SPORE_READY_AT.put(player.m_20148_(), currentTime + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "parasitic_spores", effectiveCooldown);
    }

    // 处理生物实体活跃
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Runs for every living entity each tick. The client side and entities without the spore
        // effect return early, so only affected entities emit ambient spores.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (!entity.m_21023_(ModEffects.PARASITIC_SPORE)) {
            return;
        }
        if (entity.m_9236_() instanceof ServerLevel level) {
            spawnParasiticSporeAmbientEffect(level, entity);
        }
    }

    // 处理生物实体死亡
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity deadEntity = event.getEntity();
        if (deadEntity.m_9236_().f_46443_) {
            return;
        }
        UUID targetUuid = deadEntity.m_20148_();
        // The mark is removed before any other check, so it never outlives its target, even when
        // no flower is placed.
        SporeMark mark = SPORE_MARKS.remove(targetUuid);
        if (mark == null) {
            return;
        }

        // A mark whose effect has already ended or been removed produces no flower.
        if (!deadEntity.m_21023_(ModEffects.PARASITIC_SPORE)) {
            return;
        }

        long currentTime = deadEntity.m_9236_().m_46467_();
        // The end time is inclusive: with an end time of 1300, a death at tick 1300 still grows a
        // flower, while one at 1301 does not.
        if (currentTime > mark.endTime) {
            return;
        }

        if (deadEntity.m_9236_().m_7654_() == null) {
            return;
        }

        // The owner must be online on this server. The flower belongs to the mark's owner even if
        // someone else landed the kill.
        ServerPlayer owner = deadEntity.m_9236_().m_7654_().m_6846_().m_11259_(mark.ownerUuid);
        if (owner == null) {
            return;
        }

        if (deadEntity.m_9236_() instanceof ServerLevel level) {
            // A flower needs an air block with a sturdy top face beneath it near the body. If no
            // spot is found, or the display cannot be created, the flower is skipped silently.
            BlockPos flowerBlockPos = findHealingFlowerPlacementPos(level, deadEntity.m_20182_());
            if (flowerBlockPos == null) {
                return;
            }
            Display.BlockDisplay flowerDisplay = createHealingFlowerDisplay(level, flowerBlockPos);
            if (flowerDisplay == null) {
                return;
            }
            // The stored position is the bottom centre of the chosen block, so healing range and
            // particles are measured from the flower's base.
            Vec3 position = Vec3.m_82539_(flowerBlockPos);
            // nextHealTime starts at the creation tick, so the owner can be healed on their first
            // tick after the flower appears.
            HEALING_FLOWERS.add(new HealingFlower(
                    owner.m_20148_(),
                    deadEntity.m_9236_().m_46472_(),
                    position,
                    flowerDisplay,
                    currentTime + HEALING_FLOWER_DURATION,
                    currentTime,
                    mark.qualityMultiplier
            ));
            spawnHealingFlowerCreateEffect(level, position);
        }
    }

    // 处理玩家活跃
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase, on the server, for each player; that player drives only
        // their own flowers.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        cleanupSporeMarks(player);
        updateHealingFlowers(player);
    }

    // 激活荆棘之怒
    private static void activateThornWrath(ServerPlayer player, WeaponData data) {
        // The cooldown is tested before anything else, so hits taken during cooldown do nothing,
        // not even visuals.
        if (isThornWrathOnCooldown(player)) {
            return;
        }

        // Visuals and sounds play even when no enemy is in range.
        spawnThornWrathActivationEffect(player);

        // 范围内的敌对目标
        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(THORN_WRATH_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy && player.m_20280_(entity) <= THORN_WRATH_RANGE * THORN_WRATH_RANGE
        );

        // Targets come from the player's bounding box inflated by 4 blocks, narrowed to living
        // Enemy entities whose squared distance is at most 16, so box corners beyond 4 blocks are
        // excluded. The skill multiplier then scales every hit.
        double effectMultiplier = data.getUsableSkillEffectMultiplier("thorn_wrath");
        for (LivingEntity target : targets) {
            double distance = player.m_20270_(target);
            double distanceMultiplier = getThornWrathDistanceMultiplier(distance);
            // For example, an effect multiplier of 1.5 at 2.5 blocks gives 4 × 1.5 × 0.7 = 4.2
            // damage.
            float damage = THORN_WRATH_DAMAGE * (float) effectMultiplier * (float) distanceMultiplier;
            LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
            spawnThornWrathHitEffect(player.m_284548_(), target);
        }

        // The cooldown starts after the damage pass whether or not any target was hit.
        long currentTime = player.m_9236_().m_46467_();
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(data, THORN_WRATH_COOLDOWN);
        THORN_WRATH_READY_AT.put(player.m_20148_(), currentTime + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "thorn_wrath", effectiveCooldown);
    }

    // 获取荆棘之怒按距离衰减的伤害倍率
    private static double getThornWrathDistanceMultiplier(double distance) {
        // Up to 1 block the multiplier stays at full strength.
        if (distance <= THORN_WRATH_FULL_DAMAGE_DISTANCE) {
            return 1.0D;
        }

        double denominator = THORN_WRATH_RANGE - THORN_WRATH_FULL_DAMAGE_DISTANCE;
        // Guards against a range not larger than the full-damage distance, which would divide by
        // zero or by a negative span.
        if (denominator <= 0.0D) {
            return 1.0D;
        }

        // Linear falloff: at 2.5 blocks progress is (2.5 − 1) / 3 = 0.5, giving 1 − 0.6 × 0.5 =
        // 0.7. Progress is clamped, so distances past 4 still stop at 0.4.
        double progress = (distance - THORN_WRATH_FULL_DAMAGE_DISTANCE) / denominator;
        progress = Math.max(0.0D, Math.min(1.0D, progress));
        return 1.0D - (1.0D - THORN_WRATH_MIN_DAMAGE_MULTIPLIER) * progress;
    }

    // 处理荆棘之怒激活效果
    private static void spawnThornWrathActivationEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // 26 thorns are spaced evenly around the player from a random starting angle, each
        // jittered by up to ±0.07 radians and launched outward and upward.
        int thornCount = 26;
        double basePhase = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        for (int i = 0; i < thornCount; i++) {
            double angle = basePhase + Math.PI * 2.0D * i / thornCount + (level.f_46441_.m_188500_() - 0.5D) * 0.14D;
            double spawnRadius = 0.20D + level.f_46441_.m_188500_() * 0.14D;
            double spawnX = player.m_20185_() + Math.cos(angle) * spawnRadius;
            // Spawn height is 0.38 above the feet plus a random share of either 0.5 blocks or 52%
            // of the player's height, whichever is larger.
            double spawnY = player.m_20186_() + 0.38D + level.f_46441_.m_188500_() * Math.max(0.5D, player.m_20206_() * 0.52D);
            double spawnZ = player.m_20189_() + Math.sin(angle) * spawnRadius;
            double horizontalSpeed = 0.18D + level.f_46441_.m_188500_() * 0.06D;
            double upwardSpeed = 0.20D + level.f_46441_.m_188500_() * 0.08D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityY = upwardSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            // A count of 0 makes the server send one particle that treats the three values as a
            // direction scaled by the final speed, so each thorn flies along its computed
            // velocity.
            level.m_8767_(
                    ModParticles.WOOD_THORN,
                    spawnX,
                    spawnY,
                    spawnZ,
                    0,
                    velocityX,
                    velocityY,
                    velocityZ,
                    1.0D
            );
        }
        // Two layered sounds are played with a null player, so every nearby client, the caster
        // included, hears them.
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_144238_,
                SoundSource.PLAYERS,
                0.95F,
                0.72F
        );
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12314_,
                SoundSource.PLAYERS,
                0.58F,
                0.88F
        );
    }

    // 处理荆棘之怒命中效果
    private static void spawnThornWrathHitEffect(ServerLevel level, LivingEntity target) {
        // Three thorn particles burst sideways from 30–70% of the target's height, again in
        // count-0 velocity mode.
        for (int i = 0; i < 3; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double speed = 0.10D + level.f_46441_.m_188500_() * 0.08D;
            level.m_8767_(
                    ModParticles.WOOD_THORN,
                    target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * (0.30D + level.f_46441_.m_188500_() * 0.40D),
                    target.m_20189_(),
                    0,
                    Math.cos(angle) * speed,
                    0.03D + level.f_46441_.m_188500_() * 0.08D,
                    Math.sin(angle) * speed,
                    1.0D
            );
        }
    }

    // 判断荆棘之怒是否处于冷却中
    private static boolean isThornWrathOnCooldown(ServerPlayer player) {
        // Either the persisted cooldown or this class's ready time keeps the skill blocked. A
        // ready time that has been reached is removed and treated as ready.
        if (SkillCooldownPersistence.isOnCooldown(player, "thorn_wrath")) {
            return true;
        }
        Long readyAt = THORN_WRATH_READY_AT.get(player.m_20148_());
        if (readyAt == null) {
            return false;
        }
        long currentTime = player.m_9236_().m_46467_();
        if (currentTime >= readyAt) {
            THORN_WRATH_READY_AT.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    // 清理过期的孢子标记
    private static void cleanupSporeMarks(ServerPlayer player) {
        // Runs only on player ticks divisible by 20. Every online player's tick can trigger a
        // sweep, and each sweep removes all expired marks, not just this player's.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        long currentTime = player.m_9236_().m_46467_();
        SPORE_MARKS.entrySet().removeIf(entry -> entry.getValue().endTime < currentTime);
    }

    // 更新治疗花
    private static void updateHealingFlowers(ServerPlayer player) {
        long currentTime = player.m_9236_().m_46467_();
        Iterator<HealingFlower> iterator = HEALING_FLOWERS.iterator();
        while (iterator.hasNext()) {
            HealingFlower flower = iterator.next();
            // Flowers belonging to other players are skipped here and handled on their owners'
            // ticks.
            if (!flower.ownerUuid.equals(player.m_20148_())) {
                continue;
            }
            // Once the heal window ends the flower shrinks. The fade advances even if the owner is
            // in another dimension, and the entry is dropped only when fading completes or the
            // display is gone.
            if (currentTime >= flower.endTime) {
                if (updateHealingFlowerFade(flower, currentTime)) {
                    iterator.remove();
                }
                continue;
            }
            // Visuals and healing run only while the owner is in the flower's dimension.
            if (!player.m_9236_().m_46472_().equals(flower.dimension)) {
                continue;
            }
            if (player.m_9236_() instanceof ServerLevel level) {
                updateHealingFlowerVisual(level, flower, currentTime);
            }
            // Between heal intervals only the visuals run.
            if (currentTime < flower.nextHealTime) {
                continue;
            }
            double distanceSquared = player.m_20182_().m_82557_(flower.position);
            // The owner must be within 3 blocks (squared distance ≤ 9) and below max health. For
            // example, a multiplier of 1.2 restores 1.2 health per pulse.
            if (distanceSquared <= HEALING_FLOWER_RADIUS * HEALING_FLOWER_RADIUS && player.m_21223_() < player.m_21233_()) {
                player.m_5634_(HEALING_FLOWER_HEAL * (float) flower.qualityMultiplier);
                if (player.m_9236_() instanceof ServerLevel level) {
                    spawnHealingFlowerHealPulse(level, flower.position, player);
                }
            }
            // The next check is scheduled whether or not a heal happened, so stepping into range
            // mid-interval waits for the following check.
            flower.nextHealTime = currentTime + HEALING_FLOWER_INTERVAL;
        }
    }

    // 处理寄生孢子应用效果
    private static void spawnParasiticSporeApplyEffect(ServerLevel level, LivingEntity target) {
        // The burst is centred at 55% of the target's height, with 16 particles spread by 0.28
        // horizontally and 0.45 vertically.
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.55D;
        double centerZ = target.m_20189_();
        level.m_8767_(
                ModParticles.PARASITIC_SPORE,
                centerX,
                centerY,
                centerZ,
                16,
                0.28D,
                0.45D,
                0.28D,
                0.015D
        );
        level.m_6263_(
                null,
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(),
                SoundEvents.f_144221_,
                SoundSource.PLAYERS,
                0.75F,
                0.85F
        );
    }

    // 处理寄生孢子效果
    private static void spawnParasiticSporeAmbientEffect(ServerLevel level, LivingEntity entity) {
        // Throttled to every third tick of the entity's own tick counter. Width and height have
        // floors so small mobs still show a visible cloud.
        if (entity.f_19797_ % 3 != 0) {
            return;
        }
        double width = Math.max(0.45D, entity.m_20205_());
        double height = Math.max(0.80D, entity.m_20206_());
        for (int i = 0; i < 2; i++) {
            double x = entity.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * width;
            double y = entity.m_20186_() + level.f_46441_.m_188500_() * height;
            double z = entity.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * width;
            level.m_8767_(
                    ModParticles.PARASITIC_SPORE,
                    x,
                    y,
                    z,
                    1,
                    0.02D,
                    0.02D,
                    0.02D,
                    0.003D
            );
        }
    }

    // 处理治疗花创建效果
    private static void spawnHealingFlowerCreateEffect(ServerLevel level, Vec3 position) {
        // The creation burst sits 0.35 above the flower base with a 0.42-block horizontal spread.
        level.m_8767_(
                ParticleTypes.f_175833_,
                position.f_82479_,
                position.f_82480_ + 0.35D,
                position.f_82481_,
                18,
                0.42D,
                0.28D,
                0.42D,
                0.012D
        );
        level.m_6263_(
                null,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                SoundEvents.f_144222_,
                SoundSource.BLOCKS,
                0.9F,
                0.92F
        );
    }

    // 处理治疗花可视化
    private static void updateHealingFlowerVisual(ServerLevel level, HealingFlower flower, long currentTime) {
        // Ambient particles appear every 8 game ticks. Both this cadence and the ring's follow
        // game time rather than a per-flower counter, so all flowers draw on the same ticks.
        if (currentTime % 8L == 0L) {
            level.m_8767_(
                    ParticleTypes.f_175833_,
                    flower.position.f_82479_,
                    flower.position.f_82480_ + 0.35D,
                    flower.position.f_82481_,
                    3,
                    0.24D,
                    0.22D,
                    0.24D,
                    0.002D
            );
        }
        if (currentTime % HEALING_FLOWER_RING_INTERVAL != 0L) {
            return;
        }
        // Each ring point is dropped onto the ground found near the flower's height, so the ring
        // follows slopes; the 0.055 offset lifts it just above the surface.
        for (int i = 0; i < HEALING_FLOWER_RING_POINTS; i++) {
            double angle = Math.PI * 2.0D * i / HEALING_FLOWER_RING_POINTS;
            double x = flower.position.f_82479_ + Math.cos(angle) * HEALING_FLOWER_RADIUS;
            double z = flower.position.f_82481_ + Math.sin(angle) * HEALING_FLOWER_RADIUS;
            double groundY = findGroundSurfaceY(level, x, flower.position.f_82480_, z);
            level.m_8767_(
                    HEALING_FLOWER_RING_PARTICLE,
                    x,
                    groundY + 0.055D,
                    z,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    // 处理治疗花治疗脉冲
    private static void spawnHealingFlowerHealPulse(ServerLevel level, Vec3 position, ServerPlayer player) {
        // One cloud appears on the healed player at half height, and a smaller one at the flower.
        level.m_8767_(ParticleTypes.f_175833_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5D, player.m_20189_(), 8, 0.28D, 0.35D, 0.28D, 0.006D);
        level.m_8767_(ParticleTypes.f_175833_, position.f_82479_, position.f_82480_ + 0.25D, position.f_82481_, 6, 0.32D, 0.16D, 0.32D, 0.003D);
    }

    // 找到治疗花位置
    private static BlockPos findHealingFlowerPlacementPos(ServerLevel level, Vec3 deathPosition) {
        // Starts one block above the death point and walks down 13 blocks (offsets 0–12); the
        // first air block whose lower neighbour has a sturdy top face wins. For example, a death
        // at y 64.0 on grass at y 63 rejects y 65 (air below it) and returns y 64.
        BlockPos start = BlockPos.m_274561_(deathPosition.f_82479_, deathPosition.f_82480_ + 1.0D, deathPosition.f_82481_);
        for (int offset = 0; offset <= 12; offset++) {
            BlockPos airPos = start.m_6625_(offset);
            BlockPos groundPos = airPos.m_7495_();
            if (level.m_8055_(airPos).m_60795_() && level.m_8055_(groundPos).m_60783_(level, groundPos, Direction.UP)) {
                return airPos.m_7949_();
            }
        }
        return null;
    }

    // 找到地面表面Y坐标
    private static double findGroundSurfaceY(ServerLevel level, double x, double startY, double z) {
        // The same downward scan as flower placement, but only 7 blocks deep. If nothing is found,
        // the flower's own height is used so the point still renders.
        BlockPos start = BlockPos.m_274561_(x, startY + 1.0D, z);
        for (int offset = 0; offset <= 6; offset++) {
            BlockPos airPos = start.m_6625_(offset);
            BlockPos groundPos = airPos.m_7495_();
            if (level.m_8055_(airPos).m_60795_() && level.m_8055_(groundPos).m_60783_(level, groundPos, Direction.UP)) {
                return airPos.m_123342_();
            }
        }
        return startY;
    }

    // 创建治疗花显示
    private static Display.BlockDisplay createHealingFlowerDisplay(ServerLevel level, BlockPos flowerBlockPos) {
        // Creating the display can fail, in which case the caller places no flower.
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            return null;
        }
        // The block state, shadowless rendering and a 1.25 view range are applied by loading an
        // NBT tag onto the new entity.
        CompoundTag entityTag = new CompoundTag();
        CompoundTag blockStateTag = new CompoundTag();
        blockStateTag.m_128359_("Name", "resonantedge:healing_spore_blossom");
        entityTag.m_128365_("block_state", blockStateTag);
        entityTag.m_128350_("shadow_radius", 0.0F);
        entityTag.m_128350_("shadow_strength", 0.0F);
        entityTag.m_128350_("view_range", 1.25F);
        display.m_20258_(entityTag);
        // No gravity and invulnerable, so the display stays in place for the flower's lifetime.
        display.m_20242_(true);
        display.m_20331_(true);
        display.m_20049_(HEALING_FLOWER_DISPLAY_TAG);
        display.m_6034_(flowerBlockPos.m_123341_(), flowerBlockPos.m_123342_(), flowerBlockPos.m_123343_());
        // The UUID is listed only while the entity is being added, so onEntityJoinLevel lets this
        // display through. The finally block clears it even if the add throws.
        SPAWNING_HEALING_FLOWER_DISPLAYS.add(display.m_20148_());
        try {
            level.m_7967_(display);
        } finally {
            SPAWNING_HEALING_FLOWER_DISPLAYS.remove(display.m_20148_());
        }
        return display;
    }

    // 更新治疗花消失
    private static boolean updateHealingFlowerFade(HealingFlower flower, long currentTime) {
        // Returns true when the flower entry can be dropped: either the display is gone, or the
        // 16-tick fade has finished and the display has been discarded.
        if (flower.display == null || flower.display.m_213877_()) {
            return true;
        }

        // A fadeStartTime of -1 means fading has not begun. The first call starts the shrink
        // animation and plays a sound and spore burst exactly once.
        if (flower.fadeStartTime < 0L) {
            flower.fadeStartTime = currentTime;
            startHealingFlowerShrink(flower);
            if (flower.display.m_9236_() instanceof ServerLevel level) {
                level.m_6263_(
                        null,
                        flower.position.f_82479_,
                        flower.position.f_82480_ + 0.25D,
                        flower.position.f_82481_,
                        SoundEvents.f_144219_,
                        SoundSource.BLOCKS,
                        0.65F,
                        1.10F
                );
                level.m_8767_(
                        ModParticles.PARASITIC_SPORE,
                        flower.position.f_82479_,
                        flower.position.f_82480_ + 0.35D,
                        flower.position.f_82481_,
                        14,
                        0.30D,
                        0.24D,
                        0.30D,
                        0.012D
                );
            }
        }

        long elapsed = currentTime - flower.fadeStartTime;
        // Every other tick spores drift out, with a spread that grows with progress from 0.18 at
        // the start to 0.50 at 16 ticks.
        double progress = Math.min(1.0D, elapsed / (double) HEALING_FLOWER_FADE_DURATION);
        if (elapsed % 2L == 0L && flower.display.m_9236_() instanceof ServerLevel level) {
            double spread = 0.18D + 0.32D * progress;
            level.m_8767_(
                    ModParticles.PARASITIC_SPORE,
                    flower.position.f_82479_,
                    flower.position.f_82480_ + 0.28D,
                    flower.position.f_82481_,
                    3,
                    spread,
                    0.18D + 0.12D * progress,
                    spread,
                    0.006D
            );
        }

        // Returns false while still fading, so the flower stays in the list for the next tick.
        if (elapsed < HEALING_FLOWER_FADE_DURATION) {
            return false;
        }

        removeHealingFlowerDisplay(flower);
        return true;
    }

    // 准备治疗花缩小
    private static void startHealingFlowerShrink(HealingFlower flower) {
        if (flower.display == null || flower.display.m_213877_()) {
            return;
        }
        CompoundTag displayTag = new CompoundTag();
        // The display's current state is saved first, so loading the edited tag keeps every other
        // field.
        flower.display.m_20240_(displayTag);

        CompoundTag transformation = new CompoundTag();
        // Scale 0.05 with a translation of 0.475 on x and z keeps the shrunken block centred in
        // its cell, since (1 − 0.05) / 2 = 0.475. Both rotations are identity quaternions.
        transformation.m_128365_("translation", createFloatList(0.475F, 0.0F, 0.475F));
        transformation.m_128365_("scale", createFloatList(0.05F, 0.05F, 0.05F));
        transformation.m_128365_("left_rotation", createFloatList(0.0F, 0.0F, 0.0F, 1.0F));
        transformation.m_128365_("right_rotation", createFloatList(0.0F, 0.0F, 0.0F, 1.0F));
        displayTag.m_128365_("transformation", transformation);
        // Interpolation starts immediately and runs 16 ticks, matching the fade, so clients
        // animate the shrink smoothly.
        displayTag.m_128405_("start_interpolation", 0);
        displayTag.m_128405_("interpolation_duration", (int) HEALING_FLOWER_FADE_DURATION);
        flower.display.m_20258_(displayTag);
    }

    // 创建浮点数列表
    private static ListTag createFloatList(float... values) {
        // Builds an NBT list of float tags in argument order, the form the transformation fields
        // take.
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.m_128566_(value));
        }
        return list;
    }

    // 移除治疗花显示
    private static void removeHealingFlowerDisplay(HealingFlower flower) {
        // Discards the display only if it is still present, so calling this twice is harmless.
        if (flower.display != null && !flower.display.m_213877_()) {
            flower.display.m_146870_();
        }
    }

    // 处理实体加入世界
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Any healing flower display joining a server level is cancelled unless this class is
        // spawning it right now, so displays restored from saved chunks do not come back as
        // flowers nothing tracks.
        if (event.getLevel().f_46443_) {
            return;
        }

        if (!(event.getEntity() instanceof Display.BlockDisplay display)) {
            return;
        }

        if (SPAWNING_HEALING_FLOWER_DISPLAYS.contains(display.m_20148_())) {
            return;
        }

        // A display is recognised either by the scoreboard tag or, failing that, by the block name
        // in its saved state.
        boolean isHealingFlowerDisplay = display.m_19880_().contains(HEALING_FLOWER_DISPLAY_TAG);
        if (!isHealingFlowerDisplay) {
            CompoundTag savedTag = new CompoundTag();
            display.m_20240_(savedTag);
            String blockName = savedTag.m_128469_("block_state").m_128461_("Name");
            isHealingFlowerDisplay = "resonantedge:healing_spore_blossom".equals(blockName);
        }
        if (!isHealingFlowerDisplay) {
            return;
        }

        event.setCanceled(true);
    }

    // 处理玩家登出
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerUuid = event.getEntity().m_20148_();
        // Logout forgets the player's ready times, the marks they placed and their flowers, and
        // discards those flowers' displays.
        THORN_WRATH_READY_AT.remove(playerUuid);
        PARASITIC_SPORE_READY_AT.remove(playerUuid);
        SPORE_MARKS.entrySet().removeIf(entry -> entry.getValue().ownerUuid.equals(playerUuid));
        Iterator<HealingFlower> flowerIterator = HEALING_FLOWERS.iterator();
        while (flowerIterator.hasNext()) {
            HealingFlower flower = flowerIterator.next();
            if (!flower.ownerUuid.equals(playerUuid)) {
                continue;
            }
            if (event.getEntity() instanceof ServerPlayer player) {
                removeHealingFlowerDisplay(flower);
            }
            flowerIterator.remove();
        }
    }

    // 定义孢子标记
    private static final class SporeMark {
        /**
         * Holds the owner's UUID, the inclusive end game time and the skill multiplier captured at
         * hit time.
         */
        private final UUID ownerUuid;
        private final long endTime;
        private final double qualityMultiplier;

        private SporeMark(UUID ownerUuid, long endTime, double qualityMultiplier) {
            this.ownerUuid = ownerUuid;
            this.endTime = endTime;
            this.qualityMultiplier = qualityMultiplier;
        }
    }

    // 定义治疗花
    private static final class HealingFlower {
        /**
         * Dimension and position fix where the flower heals, and endTime ends healing.
         * nextHealTime and fadeStartTime change as the flower updates; fadeStartTime stays -1
         * until the fade begins.
         */
        private final UUID ownerUuid;
        private final ResourceKey<Level> dimension;
        private final Vec3 position;
        private final Display.BlockDisplay display;
        private final long endTime;
        private long nextHealTime;
        private long fadeStartTime = -1L;
        private final double qualityMultiplier;

        private HealingFlower(UUID ownerUuid, ResourceKey<Level> dimension, Vec3 position, Display.BlockDisplay display, long endTime, long nextHealTime, double qualityMultiplier) {
            this.ownerUuid = ownerUuid;
            this.dimension = dimension;
            this.position = position;
            this.display = display;
            this.endTime = endTime;
            this.nextHealTime = nextHealTime;
            this.qualityMultiplier = qualityMultiplier;
        }
    }
}
