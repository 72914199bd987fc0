/*
 * Runs six wooden-sword active skills on the server, plus the per-tick and event handling that
 * keeps their lasting effects going. Each activate method follows the same order. It rejects the
 * call if the skill's stored cooldown end has not passed, checks aim or weapon, spends spirit
 * through SpiritSystem, applies hits and visuals, then records a new cooldown and sends it to the
 * client. Lasting state sits in static maps and lists keyed by player or target UUID: root end
 * times, root waves, vine binds and rose fields. onPlayerTick and onLivingTick advance that state.
 * Logout, death and dimension-change handlers each drop a different share of the player's entries.
 */
package com.example.resonantedge.weapon.skill.wooden;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 木剑主动技实现
 * 负责统一处理：
 * - 落叶风暴：消耗灵气，短距离范围伤害
 * - 扎根：消耗灵气，本体减速、无法跳跃并免疫击退
 * - 树杀者：消耗灵气，直线根须波伤害 + 击飞
 * - 自毁木：消耗耐久与灵气，短距离高额扇形伤害
 * - 导电树藤：消耗灵气，禁锢扇形范围内的敌对生物
 * - 天然枷锁：消耗灵气，锁定最佳目标生成持续伤害区域
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WoodenSwordActiveSkills {

    /** 每个玩家每个技能的冷却结束时间戳 */
    private static final Map<UUID, Map<String, Long>> LAST_USE_TIME = new HashMap<>();

    /** 每个玩家扎根结束的时间戳（用于判定当前是否处于扎根中） */
    private static final Map<UUID, Long> ROOTED_END_TIME = new HashMap<>();

    /** 扎根减速修饰符UUID（固定UUID，便于移除/覆盖） */
    private static final UUID ROOTED_SPEED_MODIFIER_UUID =
            UUID.fromString("34c3f329-84ec-4f29-b122-2c8d26295e62");

    /** 扎根减速修饰符：-20% 移动速度 */
    private static final AttributeModifier ROOTED_SPEED_MODIFIER =
            new AttributeModifier(ROOTED_SPEED_MODIFIER_UUID, "resonantedge_rooted_speed", -0.20,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);

    /** 天然枷锁当前激活的区域列表，每次技能生成一个，持续时间结束后移除 */
    private static final List<RoseField> ROSE_FIELDS = new ArrayList<>();

    /** 天然枷锁生效期间禁止击退的实体集合 */
    private static final Set<UUID> NATURAL_SHACKLES_NO_KNOCKBACK = new HashSet<>();

    /** 树杀者进行中的攻击波信息 */
    private static final Map<UUID, TreeSlayerRootWave> TREE_SLAYER_ROOT_WAVES = new HashMap<>();

    /** 导电树藤当前仍在持续绑缚中的实体结束时间 */
    private static final Map<UUID, Long> CONDUCTIVE_VINES_END_TIME = new HashMap<>();

    /** 导电树藤藤蔓当前轨迹状态 */
    private static final Map<UUID, ConductiveVineTravelState> CONDUCTIVE_VINES_TRAVEL_STATES = new HashMap<>();

    /** 落叶风暴：半径（格） */
    private static final double LEAF_TORNADO_RANGE = 3.0D;

    /** 落叶风暴：伤害 */
    private static final float LEAF_TORNADO_DAMAGE = 3.0F;

    /** 落叶风暴：虚弱时间（20tick=1秒） */
    private static final int LEAF_TORNADO_WEAKNESS_DURATION = 100;

    /** 落叶风暴：消耗灵气 */
    private static final double LEAF_TORNADO_SPIRIT_COST = 20.0D;

    /** 落叶风暴：冷却时间（tick） */
    private static final long LEAF_TORNADO_COOLDOWN = 200L;

    /** 扎根：消耗灵气 */
    private static final double ROOTED_SPIRIT_COST = 30.0D;

    /** 扎根：持续时间（tick） */
    private static final long ROOTED_DURATION_TICKS = 200L;

    /** 扎根：冷却时间（tick） */
    private static final long ROOTED_COOLDOWN_TICKS = 400L;

    /** 树杀者：射程（格） */
    private static final double TREE_SLAYER_RANGE = 8.0D;

    /** 树杀者：左右半宽（格） */
    private static final double TREE_SLAYER_HALF_WIDTH = 1.0D;

    /** 树杀者：击飞纵向初速度 */
    private static final double TREE_SLAYER_LAUNCH_POWER = 0.8D;

    /** 树杀者：基础伤害 */
    private static final float TREE_SLAYER_DAMAGE = 4.0F;

    /** 树杀者：消耗灵气 */
    private static final double TREE_SLAYER_SPIRIT_COST = 25.0D;

    /** 树杀者：冷却时间（tick） */
    private static final long TREE_SLAYER_COOLDOWN = 300L;

    /** 自毁木：射程 */
    private static final double SELF_DESTRUCTING_WOOD_RANGE = 6.0D;

    /** 自毁木：施加技能时需要消耗的耐久值 */
    private static final int SELF_DESTRUCTING_WOOD_DURABILITY_COST = 50;

    /** 自毁木：消耗灵气 */
    private static final double SELF_DESTRUCTING_WOOD_SPIRIT_COST = 10.0D;

    /** 自毁木：基础伤害 */
    private static final float SELF_DESTRUCTING_WOOD_DAMAGE = 12.0F;

    /** 自毁木：冷却时间（tick） */
    private static final long SELF_DESTRUCTING_WOOD_COOLDOWN = 400L;

    /** 导电树藤：前方扇形范围距离 */
    private static final double CONDUCTIVE_VINES_RANGE = 10.0D;

    /** 导电树藤：扇形夹角 */
    private static final double CONDUCTIVE_VINES_ANGLE_DEGREES = 120.0D;

    /** 导电树藤：禁锢持续时间（tick） */
    private static final int CONDUCTIVE_VINES_BIND_DURATION = 100;

    /** 导电树藤：消耗灵气 */
    private static final double CONDUCTIVE_VINES_SPIRIT_COST = 30.0D;

    /** 导电树藤：冷却时间（tick） */
    private static final long CONDUCTIVE_VINES_COOLDOWN = 400L;

    /** 天然枷锁：目标选择最大距离 */
    private static final double ROSE_SHACKLES_TARGET_RANGE = 8.0D;

    /** 天然枷锁：生效半径 */
    private static final double ROSE_SHACKLES_RADIUS = 4.0D;

    /** 天然枷锁：持续时间（tick） */
    private static final long ROSE_SHACKLES_DURATION = 200L;

    /** 天然枷锁：每次伤害间隔（tick） */
    private static final long ROSE_SHACKLES_DAMAGE_INTERVAL = 20L;

    /** 天然枷锁：冷却时间（tick） */
    private static final long ROSE_SHACKLES_COOLDOWN = 600L;

    /** 天然枷锁：消耗灵气 */
    private static final double ROSE_SHACKLES_SPIRIT_COST = 50.0D;

    /** 天然枷锁：每次伤害值 */
    private static final float ROSE_SHACKLES_DAMAGE = 1.0F;

    /**
     * No instances are created; every field and method is static, so all state is shared by every
     * player on the server.
     */
    private WoodenSwordActiveSkills() {
    }

    /**
     * 激活落叶风暴技能
     * - 消耗20点灵气
     * - 冷却时间10秒
     * - 对玩家周围3格半径内的敌对生物造成3点伤害并施加5秒虚弱（均乘以效果倍率）
     *
     * @param player 使用技能的玩家
     * @return 是否成功激活
     */
    public static boolean activateLeafTornado(ServerPlayer player, double effectMultiplier) {
        // The skill id is the key into this player's cooldown map and is also the id that
        // startCooldown sends to the client.
        String skillId = "leaf_tornado";
        // Cooldown is checked before spirit is spent, so a call made during cooldown costs
        // nothing.
        if (isOnCooldown(player, skillId, LEAF_TORNADO_COOLDOWN)) {
            return false;
        }
        // Spirit is deducted only here, and no later step can return false, so once spirit is
        // spent the cooldown always starts.
        if (!SpiritSystem.consumeSpirit(player, LEAF_TORNADO_SPIRIT_COST)) {
            return false;
        }

        // Duration scales with the multiplier and is clamped to at least one tick: 100 × 1.5 =
        // 150, 100 × 0.5 = 50, and a multiplier of 0 gives 1 rather than 0.
        int weaknessDuration = Math.max(1, (int) Math.round(LEAF_TORNADO_WEAKNESS_DURATION * effectMultiplier));
        // Damage scales linearly with no floor, so 3.0 × 1.5 = 4.5, and a multiplier of 0 passes 0
        // damage to dealSkillDamage.
        float damage = LEAF_TORNADO_DAMAGE * (float) effectMultiplier;
        // Targets come from a box grown by 3 on every axis, not from a true radius, so a mob near
        // a horizontal corner can be more than 3 blocks away. Only living Enemy instances other
        // than the player that pass m_6084_ are kept.
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(LEAF_TORNADO_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        // Visuals and sounds play even when no target was found, because spirit has already been
        // spent.
        spawnLeafTornadoEffect(player);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.75F, 1.15F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.LEAF_BURST.get(), SoundSource.PLAYERS, 0.7F, 1.0F);

        // Every target in the box gets the scaled damage, the timed effect and its own leaf burst;
        // there is no cap on the number of targets.
        for (LivingEntity target : targets) {
            LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
            target.m_147207_(new MobEffectInstance(MobEffects.f_19613_, weaknessDuration, 0, false, true, true), player);
            spawnLeafTornadoHitEffect(player, target);
        }

        startCooldown(player, skillId, LEAF_TORNADO_COOLDOWN);
        return true;
    }

    private static void spawnLeafTornadoEffect(ServerPlayer player) {
        // Particles are sent only through a ServerLevel; with any other level the method quietly
        // does nothing.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 0.9D;
        double centerZ = player.m_20189_();
        // Two rings of 36 points each. Ring 0 has radius 1.35 at height +0.9, and ring 1 has
        // radius 1.35 + 1.25 = 2.6, sits 0.2 higher and is rotated by 0.18 radians.
        int ringPoints = 36;

        for (int ring = 0; ring < 2; ring++) {
            double radius = 1.35D + ring * 1.25D;
            double ringY = centerY + ring * 0.2D;
            double angleOffset = ring * 0.18D;
            for (int i = 0; i < ringPoints; i++) {
                double angle = Math.PI * 2.0D * i / ringPoints + angleOffset;
                double x = centerX + Math.cos(angle) * radius;
                double z = centerZ + Math.sin(angle) * radius;
                serverLevel.m_8767_(ModParticles.LEAF, x, ringY, z, 2, 0.18D, 0.22D, 0.18D, 0.10D);
                // Every second point of the outer ring adds one extra particle, 18 in total.
                if (ring == 1 && i % 2 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123796_, x, ringY, z, 1, 0.04D, 0.02D, 0.04D, 0.01D);
                }
            }
        }

        // A central burst of 28 leaves, plus four single particles at 90° steps on radius 1.45,
        // fills the space inside the rings.
        serverLevel.m_8767_(ModParticles.LEAF, centerX, centerY + 0.15D, centerZ,
                28, 0.9D, 0.5D, 0.9D, 0.18D);
        for (int i = 0; i < 4; i++) {
            double angle = Math.PI * 2.0D * i / 4.0D;
            double radius = 1.45D;
            serverLevel.m_8767_(ParticleTypes.f_123766_, centerX + Math.cos(angle) * radius,
                    centerY + 0.15D, centerZ + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void spawnLeafTornadoHitEffect(ServerPlayer player, LivingEntity target) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The burst sits at 55% of the m_20206_ value above the target's base, and its spread
        // scales with m_20205_ and m_20206_. The floors of 0.35 and 0.4 keep the burst visible on
        // small mobs.
        double targetY = target.m_20186_() + target.m_20206_() * 0.55D;
        serverLevel.m_8767_(ModParticles.LEAF, target.m_20185_(), targetY, target.m_20189_(),
                18, Math.max(0.35D, target.m_20205_() * 0.65D), Math.max(0.4D, target.m_20206_() * 0.35D),
                Math.max(0.35D, target.m_20205_() * 0.65D), 0.16D);
        serverLevel.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), targetY, target.m_20189_(),
                4, target.m_20205_() * 0.2D, target.m_20206_() * 0.15D, target.m_20205_() * 0.2D, 0.02D);
    }

    /**
     * 激活扎根技能
     * - 消耗30点灵气
     * - 冷却时间20秒
     * - 持续10秒：移动速度降低20%，不能跳跃、不能被击退
     */
    public static boolean activateRooted(ServerPlayer player, double effectMultiplier) {
        String skillId = "rooted";
        if (isOnCooldown(player, skillId, ROOTED_COOLDOWN_TICKS)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, ROOTED_SPIRIT_COST)) {
            return false;
        }

        // Example: activated at time 1000 with multiplier 1.0, the end time is 1200. The map keeps
        // only the latest end per player, so a later activation overwrites it.
        long currentTime = player.m_9236_().m_46467_();
        // Rounded and clamped to at least one tick, so multiplier 1.5 gives 300 ticks. Only the
        // duration scales; the speed penalty stays fixed.
        long rootedDuration = Math.max(1L, Math.round(ROOTED_DURATION_TICKS * effectMultiplier));
        ROOTED_END_TIME.put(player.m_20148_(), currentTime + rootedDuration);

        // 应用减速效果（-20% 移动速度）
        var movementSpeed = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        if (movementSpeed != null) {
            // Clearing any modifier under the fixed UUID before adding one means a repeat
            // activation replaces the slow rather than stacking it. removeRootedState removes it
            // by the same UUID.
            movementSpeed.m_22120_(ROOTED_SPEED_MODIFIER_UUID);
            // MULTIPLY_TOTAL with −0.20 multiplies the final speed by 0.8.
            movementSpeed.m_22118_(ROOTED_SPEED_MODIFIER);
        }

        // 扎根期间附加一个不显示粒子和图标的药水效果
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, (int) rootedDuration, 0, false, false, false));

        spawnRootedActivationEffect(player);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144209_, SoundSource.PLAYERS, 0.85F, 0.85F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215706_, SoundSource.PLAYERS, 0.65F, 0.9F);
        // The cooldown starts at activation, not when rooting ends, so the 400-tick base overlaps
        // the 200-tick rooting.
        startCooldown(player, skillId, ROOTED_COOLDOWN_TICKS);
        return true;
    }

    /**
     * 激活树杀者技能
     * - 消耗25点灵气
     * - 冷却时间15秒
     * - 效果：沿视线方向8格直线范围内敌对生物受到4点伤害 + 击飞（0.8纵向）
     * - 根须波每tick向前推进1格
     */
    public static boolean activateTreeSlayer(ServerPlayer player, double effectMultiplier) {
        String skillId = "tree_slayer";
        if (isOnCooldown(player, skillId, TREE_SLAYER_COOLDOWN)) {
            return false;
        }

        // A horizontal aim is required before spirit is spent. Looking almost straight up or down
        // yields null, and the call fails at no cost.
        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, TREE_SLAYER_SPIRIT_COST)) {
            return false;
        }

        // Damage is fixed here at 4 × multiplier and stored in the wave. The wave spawns its roots
        // and deals its hits later, from onPlayerTick.
        startTreeSlayerRootWave(player, forward, TREE_SLAYER_DAMAGE * (float) effectMultiplier);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11908_, SoundSource.PLAYERS, 0.7F, 0.7F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215718_, SoundSource.PLAYERS, 1.0F, 0.75F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215708_, SoundSource.PLAYERS, 0.7F, 0.7F);
        startCooldown(player, skillId, TREE_SLAYER_COOLDOWN);
        return true;
    }

    private static void startTreeSlayerRootWave(ServerPlayer player, Vec3 forward, float damage) {
        // Starting a wave discards any earlier one for this player and despawns its root displays,
        // so a player has at most one wave.
        removeTreeSlayerRootWave(player);
        // The origin and direction are captured now, so the wave runs from where the player stood
        // even if they move afterwards.
        TREE_SLAYER_ROOT_WAVES.put(player.m_20148_(), new TreeSlayerRootWave(
                player.m_20185_(), player.m_20186_(), player.m_20189_(), forward,
                player.m_9236_().m_46467_(), damage));
    }

    private static void updateTreeSlayerRootWave(ServerPlayer player) {
        TreeSlayerRootWave wave = TREE_SLAYER_ROOT_WAVES.get(player.m_20148_());
        if (wave == null) {
            return;
        }

        ServerLevel level = player.m_284548_();
        long currentTime = level.m_46467_();
        long elapsed = currentTime - wave.startTime;
        // One step per tick since the start, capped at 8. Elapsed 0 gives 1 step, elapsed 3 gives
        // 4, and elapsed 20 gives 8.
        int shouldHaveSpawned = Math.min((int) TREE_SLAYER_RANGE, (int) elapsed + 1);

        // The loop catches up after missed ticks. If spawnedSteps is 2 and 5 steps are due, steps
        // 3, 4 and 5 spawn and hit now, in order. Step numbers start at 1 because spawnedSteps is
        // incremented after both calls.
        while (wave.spawnedSteps < shouldHaveSpawned) {
            int step = wave.spawnedSteps + 1;
            spawnTreeSlayerRootDisplay(level, wave, step);
            applyTreeSlayerDamageAtStep(player, wave, step);
            wave.spawnedSteps++;
        }

        // Every tracked root ages one step per call, including roots spawned earlier in this same
        // call.
        Iterator<TemporaryRootDisplay> iterator = wave.activeRoots.iterator();
        while (iterator.hasNext()) {
            TemporaryRootDisplay root = iterator.next();
            // Displays already removed from the level are simply dropped from the list.
            if (root.display == null || root.display.m_213877_()) {
                iterator.remove();
                continue;
            }

            root.age++;
            double yOffset;
            // Ages 1–2 rise from −0.95 to +0.05 (age 1 gives −0.45), ages 3–6 hold at 0.05, and
            // ages 7–9 sink back (age 8 gives about −0.617, age 9 gives −0.95). Age 10 discards
            // the display, so each root lasts ten ticks.
            if (root.age <= 2) {
                double progress = root.age / 2.0D;
                yOffset = -0.95D + progress * 1.0D;
            } else if (root.age <= 6) {
                yOffset = 0.05D;
            } else if (root.age <= 9) {
                double progress = (root.age - 6) / 3.0D;
                yOffset = 0.05D - progress * 1.0D;
            } else {
                root.display.m_146870_();
                iterator.remove();
                continue;
            }
            // The half-block offset on x and z matches the spawn position, so the one-block
            // display stays centred on the sampled point as it moves.
            root.display.m_6034_(root.x - 0.5D, root.groundY + yOffset, root.z - 0.5D);
        }

        // The entry is removed only after all 8 steps have spawned and every root has finished.
        // With no skipped ticks, the root spawned at elapsed 7 reaches age 10 at elapsed 16, which
        // is when the wave ends.
        if (wave.spawnedSteps >= (int) TREE_SLAYER_RANGE && wave.activeRoots.isEmpty()) {
            TREE_SLAYER_ROOT_WAVES.remove(player.m_20148_());
        }
    }

    private static void applyTreeSlayerDamageAtStep(ServerPlayer player, TreeSlayerRootWave wave, int step) {
        // Each step tests one slice along the forward axis. Step 1 covers 0–1.5, step k covers
        // k−0.5 to k+0.5, and step 8 ends at 8. Slices share their edges, and hitTargets stops a
        // target on an edge from being hit twice.
        double segmentStart = step == 1 ? 0.0D : step - 0.5D;
        double segmentEnd = Math.min(TREE_SLAYER_RANGE, step + 0.5D);
        // The search box is the whole 8-block square around the origin, from 3 below to 5 above,
        // and it is the same on every step. The slice and width tests below make the real
        // selection.
        AABB searchBox = new AABB(wave.originX - TREE_SLAYER_RANGE, wave.originY - 3.0D,
                wave.originZ - TREE_SLAYER_RANGE, wave.originX + TREE_SLAYER_RANGE,
                wave.originY + 5.0D, wave.originZ + TREE_SLAYER_RANGE);
        // Entities this wave has already hit are excluded here, so each entity takes at most one
        // hit per wave.
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class, searchBox,
                entity -> entity != player
                        && entity.m_6084_()
                        && entity instanceof Enemy
                        && !wave.hitTargets.contains(entity.m_20148_()));

        for (LivingEntity target : candidates) {
            double relativeX = target.m_20185_() - wave.originX;
            double relativeZ = target.m_20189_() - wave.originZ;
            // Projecting onto the unit horizontal forward vector gives the distance along the
            // line; the vertical offset plays no part.
            double forwardDistance = relativeX * wave.forward.f_82479_ + relativeZ * wave.forward.f_82481_;
            if (forwardDistance < segmentStart || forwardDistance > segmentEnd) {
                continue;
            }
            // The cross-product magnitude is the sideways distance, so with a half width of 1 the
            // band is 2 blocks wide. Example: with forward (1, 0), a target at relative (3, 0.8)
            // is 3 along and 0.8 aside, so step 3 (2.5–3.5) hits it.
            double sideDistance = Math.abs(relativeX * wave.forward.f_82481_ - relativeZ * wave.forward.f_82479_);
            if (sideDistance > TREE_SLAYER_HALF_WIDTH) {
                continue;
            }

            // The target is recorded before damage, so whatever dealSkillDamage does, this wave
            // will not select it again.
            wave.hitTargets.add(target.m_20148_());
            LegacyEchoEffectManager.dealSkillDamage(player, target, wave.damage);
            Vec3 movement = target.m_20184_();
            // Upward velocity is raised to at least 0.8 but never lowered, and horizontal velocity
            // is kept; f_19864_ is set after the change, as with the other velocity edits in this
            // class.
            target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, TREE_SLAYER_LAUNCH_POWER),
                    movement.f_82481_);
            target.f_19864_ = true;
            spawnTreeSlayerHitEffect(player, target);
        }
    }

    private static void spawnTreeSlayerRootDisplay(ServerLevel level, TreeSlayerRootWave wave, int step) {
        // Steps alternate 0.22 to either side of the line along the perpendicular (−z, x), so the
        // roots zigzag.
        double sideOffset = (step % 2 == 0) ? 0.22D : -0.22D;
        Vec3 side = new Vec3(-wave.forward.f_82481_, 0.0D, wave.forward.f_82479_);
        double x = wave.originX + wave.forward.f_82479_ * step + side.f_82479_ * sideOffset;
        double z = wave.originZ + wave.forward.f_82481_ * step + side.f_82481_ * sideOffset;
        // Ground is searched below the origin's height, not below the point itself, so the roots
        // follow terrain down by up to five blocks but do not climb above the starting level.
        double groundY = findTreeSlayerGroundY(level, x, wave.originY, z);

        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        // If creation returns null, this step gets no root, but damage for the step is still
        // applied by the caller.
        if (display == null) {
            return;
        }

        // The display is set up by loading a tag built here, which names the block state, removes
        // the shadow and shortens the view range.
        CompoundTag entityTag = new CompoundTag();
        CompoundTag blockStateTag = new CompoundTag();
        blockStateTag.m_128359_("Name", "minecraft:mangrove_roots");
        entityTag.m_128365_("block_state", blockStateTag);
        entityTag.m_128350_("shadow_radius", 0.0F);
        entityTag.m_128350_("shadow_strength", 0.0F);
        entityTag.m_128350_("view_range", 1.25F);
        display.m_20258_(entityTag);
        // The display starts 0.95 below ground, the same offset the animation uses for a fresh
        // root, so it rises out of the ground.
        display.m_6034_(x - 0.5D, groundY - 0.95D, z - 0.5D);
        level.m_7967_(display);
        // Only displays added to the level are tracked, and both the animation and
        // removeTreeSlayerRootWave rely on this list to despawn them.
        wave.activeRoots.add(new TemporaryRootDisplay(display, x, groundY, z));
        level.m_8767_(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.f_123794_,
                        net.minecraft.world.level.block.Blocks.f_152549_.m_49966_()),
                x, groundY + 0.05D, z, 4, 0.22D, 0.04D, 0.22D, 0.035D);
    }

    private static double findTreeSlayerGroundY(ServerLevel level, double x, double startY, double z) {
        // Checks the blocks containing points 0.1 to 4.1 below startY. For startY 64.0 that is y
        // 63 down to 59, and the first block whose state fails m_60795_ returns that y plus 1,
        // e.g. 64.0. If none of the five is found, startY comes back unchanged. Rose-field
        // particles use this method too.
        for (int offset = 0; offset <= 4; offset++) {
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(x, startY - 0.1D - offset, z);
            if (!level.m_8055_(pos).m_60795_()) {
                return pos.m_123342_() + 1.0D;
            }
        }
        return startY;
    }

    private static void removeTreeSlayerRootWave(ServerPlayer player) {
        // Removing the map entry first means the wave is never updated again. Displays that are
        // already gone are skipped when despawning.
        TreeSlayerRootWave wave = TREE_SLAYER_ROOT_WAVES.remove(player.m_20148_());
        if (wave == null) {
            return;
        }
        for (TemporaryRootDisplay root : wave.activeRoots) {
            if (root.display != null && !root.display.m_213877_()) {
                root.display.m_146870_();
            }
        }
        wave.activeRoots.clear();
    }

    private static void spawnTreeSlayerHitEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                target.m_20189_(), 7, 0.30D, 0.35D, 0.30D, 0.12D);
    }

    /**
     * 激活自毁木技能
     * - 消耗10点灵气
     * - 冷却20秒
     * - 立即扣除50点耐久
     * - 对前方6格半径半圆范围内的敌对生物造成12点伤害（乘以效果倍率）
     */
    public static boolean activateSelfDestructingWood(ServerPlayer player, ItemStack weapon, double effectMultiplier) {
        String skillId = "self_destructing_wood";
        if (isOnCooldown(player, skillId, SELF_DESTRUCTING_WOOD_COOLDOWN)) {
            return false;
        }

        // Weapons failing m_41763_ are rejected before any durability maths or costs.
        if (!weapon.m_41763_()) {
            return false;
        }

        int maxDamage = weapon.m_41776_();
        int currentDamage = weapon.m_41773_();
        int remainingDurability = maxDamage - currentDamage;
        // More than 50 durability must remain. With max 100, damage 49 leaves 51 and passes, while
        // damage 50 leaves exactly 50 and fails. Checks before consumeSpirit cost nothing.
        if (remainingDurability <= SELF_DESTRUCTING_WOOD_DURABILITY_COST) {
            return false;
        }

        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, SELF_DESTRUCTING_WOOD_SPIRIT_COST)) {
            return false;
        }

        spawnSelfDestructingWoodBurstEffect(player, forward);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12018_, SoundSource.PLAYERS, 0.95F, 0.82F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12630_, SoundSource.PLAYERS, 1.0F, 0.76F);
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12601_, SoundSource.PLAYERS, 0.50F, 0.90F);

        // The box is grown by 6 horizontally and 3 vertically, then cut down below to a horizontal
        // half-disc of radius 6.
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(SELF_DESTRUCTING_WOOD_RANGE, 3.0D, SELF_DESTRUCTING_WOOD_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Targets at almost the player's exact horizontal position are skipped, since
            // normalising the offset would divide by near zero. Box corners beyond 6 blocks are
            // dropped too.
            if (distance <= 0.0001D || distance > SELF_DESTRUCTING_WOOD_RANGE) {
                continue;
            }

            double directionX = dx / distance;
            double directionZ = dz / distance;
            double dot = forward.f_82479_ * directionX + forward.f_82481_ * directionZ;
            // A dot product of 0 or more keeps the front half: a mob exactly to the side is hit,
            // and one slightly behind is not.
            if (dot < 0.0D) {
                continue;
            }

            // Damage does not fall off with distance; every hit deals 12 × multiplier.
            LegacyEchoEffectManager.dealSkillDamage(player, target,
                    SELF_DESTRUCTING_WOOD_DAMAGE * (float) effectMultiplier);
            spawnSelfDestructingWoodHitEffect(player, target);
        }

        // 施加技能后立即按当前耐久扣除固定损耗
        weapon.m_41721_(Math.min(maxDamage - 1, currentDamage + SELF_DESTRUCTING_WOOD_DURABILITY_COST));

        startCooldown(player, skillId, SELF_DESTRUCTING_WOOD_COOLDOWN);
        return true;
    }

    private static void spawnSelfDestructingWoodBurstEffect(ServerPlayer player, Vec3 forward) {
        ServerLevel level = player.m_284548_();
        // side is forward turned 90° in the horizontal plane; it is used to offset the hand point
        // and to spread the shards.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        net.minecraft.core.particles.BlockParticleOption logParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_49999_.m_49966_());
        net.minecraft.core.particles.BlockParticleOption barkParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50010_.m_49966_());

        // The burst origin is 0.55 ahead, 0.22 to the side and 1.02 above the player's position.
        double handX = player.m_20185_() + forward.f_82479_ * 0.55D + side.f_82479_ * 0.22D;
        double handY = player.m_20186_() + 1.02D;
        double handZ = player.m_20189_() + forward.f_82481_ * 0.55D + side.f_82481_ * 0.22D;
        level.m_8767_(logParticle, handX, handY, handZ, 5, 0.12D, 0.12D, 0.12D, 0.07D);
        level.m_8767_(barkParticle, handX, handY, handZ, 7, 0.16D, 0.14D, 0.16D, 0.09D);
        level.m_8767_(ParticleTypes.f_123796_, handX, handY, handZ, 3, 0.08D, 0.06D, 0.08D, 0.01D);

        RandomSource random = level.f_46441_;
        int shardCount = 28;
        for (int i = 0; i < shardCount; i++) {
            // Each of the 28 shards gets a random angle from −90° to +90° around forward.
            // edgeRatio is 0 straight ahead and 1 at either side. At 45°, edgeRatio is 0.5 and
            // speed is 0.365–0.425.
            double angle = Math.toRadians(-90.0D + random.m_188500_() * 180.0D);
            double edgeRatio = Math.min(1.0D, Math.abs(angle) / (Math.PI / 2.0D));
            double dirX = forward.f_82479_ * Math.cos(angle) + side.f_82479_ * Math.sin(angle);
            double dirZ = forward.f_82481_ * Math.cos(angle) + side.f_82481_ * Math.sin(angle);
            double speed = 0.42D - edgeRatio * 0.11D + random.m_188500_() * 0.06D;
            double velocityX = dirX * speed + side.f_82479_ * (random.m_188500_() - 0.5D) * 0.035D;
            // Upward speed is 0.10–0.22, plus up to 0.035 more towards the centre, so central
            // shards arc higher than those at the edges.
            double velocityY = 0.10D + random.m_188500_() * 0.12D + (1.0D - edgeRatio) * 0.035D;
            double velocityZ = dirZ * speed + side.f_82481_ * (random.m_188500_() - 0.5D) * 0.035D;
            double spawnX = handX + (random.m_188500_() - 0.5D) * 0.12D;
            double spawnY = handY + (random.m_188500_() - 0.5D) * 0.12D;
            double spawnZ = handZ + (random.m_188500_() - 0.5D) * 0.12D;
            // With a count of 0, the offset arguments act as one particle's motion scaled by the
            // last argument, 1.0; this is how each shard gets its own velocity.
            level.m_8767_(ModParticles.WOOD_SHARD, spawnX, spawnY, spawnZ, 0,
                    velocityX, velocityY, velocityZ, 1.0D);
        }
    }

    private static void spawnSelfDestructingWoodHitEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        net.minecraft.core.particles.BlockParticleOption planksParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50705_.m_49966_());
        double hitX = target.m_20185_();
        double hitY = target.m_20186_() + target.m_20206_() * 0.52D;
        double hitZ = target.m_20189_();
        // Six plank fragments burst at 52% of the target's m_20206_ height, then seven shards fly
        // out in random horizontal directions at 0.10–0.21 with 0.05–0.18 lift.
        level.m_8767_(planksParticle, hitX, hitY, hitZ, 6, 0.20D, 0.20D, 0.20D, 0.09D);
        RandomSource random = level.f_46441_;
        for (int i = 0; i < 7; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double speed = 0.10D + random.m_188500_() * 0.11D;
            double velocityX = Math.cos(angle) * speed;
            double velocityY = 0.05D + random.m_188500_() * 0.13D;
            double velocityZ = Math.sin(angle) * speed;
            level.m_8767_(ModParticles.WOOD_SHARD, hitX, hitY, hitZ, 0,
                    velocityX, velocityY, velocityZ, 1.0D);
        }
    }

    /**
     * 激活导电树藤技能
     * - 消耗30点灵气
     * - 冷却20秒
     * - 向前方120°扇形范围内的敌对生物释放藤蔓并施加5秒禁锢
     */
    public static boolean activateConductiveVines(ServerPlayer player, double effectMultiplier) {
        String skillId = "conductive_vines";
        if (isOnCooldown(player, skillId, CONDUCTIVE_VINES_COOLDOWN)) {
            return false;
        }

        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, CONDUCTIVE_VINES_SPIRIT_COST)) {
            return false;
        }

        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144241_, SoundSource.PLAYERS, 0.65F, 0.9F);

        // The bind duration is 100 × multiplier, rounded and clamped to at least one tick, so 1.5
        // gives 150.
        int bindDuration = Math.max(1, (int) Math.round(CONDUCTIVE_VINES_BIND_DURATION * effectMultiplier));
        // Half the 120° angle is 60°, and cos 60° is 0.5, so targets within 60° either side of
        // forward pass.
        double minimumDot = Math.cos(Math.toRadians(CONDUCTIVE_VINES_ANGLE_DEGREES / 2.0D));
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(CONDUCTIVE_VINES_RANGE, 3.0D, CONDUCTIVE_VINES_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance <= 0.0001D || distance > CONDUCTIVE_VINES_RANGE) {
                continue;
            }

            double directionX = dx / distance;
            double directionZ = dz / distance;
            double dot = forward.f_82479_ * directionX + forward.f_82481_ * directionZ;
            // Example, facing (0, 1). A mob at offset (3, 4) is 5 away with dot 0.8 and is bound;
            // (4, 3) gives 0.6 and is bound; (5, 1) gives about 0.196 and is skipped.
            if (dot < minimumDot) {
                continue;
            }

            // The effect is applied for bindDuration ticks at amplifier 254, with particles hidden
            // and the icon shown; it runs out on its own, separately from the end-time map.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, bindDuration, 254, false, false, true), player);
            // The end time is keyed by the target. A later cast on the same target overwrites it,
            // and this entry is what makes onLivingTick process the target.
            CONDUCTIVE_VINES_END_TIME.put(target.m_20148_(), player.m_9236_().m_46467_() + bindDuration);
            spawnConductiveVinesInitialEffect(player, target);
            Vec3 movement = target.m_20184_();
            // Horizontal velocity is zeroed once, at bind time; vertical velocity is kept, so a
            // falling target keeps falling.
            target.m_20334_(0.0D, movement.f_82480_, 0.0D);
            target.f_19864_ = true;
        }

        startCooldown(player, skillId, CONDUCTIVE_VINES_COOLDOWN);
        return true;
    }

    private static void spawnConductiveVinesInitialEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        Vec3 start = new Vec3(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
        Vec3 end = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.45D, target.m_20189_());
        // The path runs from 1 block above the player to 45% of the target's height. Both ends are
        // fixed now, so the vine does not follow a target that moves. The state is keyed by
        // target, so the latest caster's path wins.
        CONDUCTIVE_VINES_TRAVEL_STATES.put(target.m_20148_(), new ConductiveVineTravelState(start, end));
        net.minecraft.core.particles.BlockParticleOption vineParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50191_.m_49966_());
        level.m_8767_(vineParticle, start.f_82479_, start.f_82480_, start.f_82481_, 3, 0.05D, 0.05D, 0.05D, 0.015D);
    }

    private static void updateConductiveVinesTravelEffect(LivingEntity target) {
        // This method and spawnConductiveVinesOngoingEffect run only for a target present in the
        // end-time map, one call per target tick from onLivingTick.
        if (target.m_9236_().m_5776_() || !(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ConductiveVineTravelState state = CONDUCTIVE_VINES_TRAVEL_STATES.get(target.m_20148_());
        if (state == null) {
            return;
        }

        net.minecraft.core.particles.BlockParticleOption vineParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50191_.m_49966_());
        state.step++;
        // Ten steps cover the path. At step 3 the head is drawn at 30% and the trail at 20%. Steps
        // past 10 cannot happen, because step 10 removes the state.
        double progress = Math.min(1.0D, state.step / 10.0D);
        Vec3 delta = state.end.m_82546_(state.start);
        Vec3 pos = state.start.m_82549_(delta.m_82490_(progress));
        level.m_8767_(vineParticle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.05D, 0.05D, 0.05D, 0.018D);
        double trailProgress = Math.max(0.0D, progress - 0.1D);
        Vec3 trailPos = state.start.m_82549_(delta.m_82490_(trailProgress));
        level.m_8767_(vineParticle, trailPos.f_82479_, trailPos.f_82480_, trailPos.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.012D);
        // A sound plays on every even step, five times per travel.
        if (state.step % 2 == 0) {
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    SoundEvents.f_144241_, SoundSource.PLAYERS, 0.35F, 0.92F);
        }
        // On step 10 the state is removed and a burst plays at the target's feet. From the next
        // tick, spawnConductiveVinesOngoingEffect is no longer blocked and the spiral starts.
        if (state.step >= 10) {
            CONDUCTIVE_VINES_TRAVEL_STATES.remove(target.m_20148_());
            level.m_8767_(vineParticle, target.m_20185_(), target.m_20186_() + 0.15D, target.m_20189_(),
                    10, 0.32D, 0.12D, 0.32D, 0.06D);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_144241_, SoundSource.PLAYERS, 0.55F, 0.86F);
        }
    }

    private static void spawnConductiveVinesOngoingEffect(LivingEntity target) {
        if (target.m_9236_().m_5776_() || !(target.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Long endTime = CONDUCTIVE_VINES_END_TIME.get(target.m_20148_());
        if (endTime == null) {
            return;
        }

        // The spiral waits until the travel animation has finished.
        if (CONDUCTIVE_VINES_TRAVEL_STATES.containsKey(target.m_20148_())) {
            return;
        }

        long currentTime = level.m_46467_();
        // Expiry or death removes the end time, which also stops onLivingTick handling this
        // entity.
        if (currentTime >= endTime || !target.m_6084_()) {
            CONDUCTIVE_VINES_END_TIME.remove(target.m_20148_());
            return;
        }

        // Drawn only on ticks where the target's f_19797_ is divisible by 3.
        if (target.f_19797_ % 3 != 0) {
            return;
        }

        net.minecraft.core.particles.BlockParticleOption vineParticle = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50191_.m_49966_());

        // Two strands, half a turn apart, climb from 0.12 up to 85% of the height (at least 1).
        // Each strand's four points sweep 1.8π, and radius × 0.9 at the ends grows to about ×
        // 0.987 in the middle. The pattern turns once every 40 ticks.
        double height = Math.max(1.0D, target.m_20206_() * 0.85D);
        double baseRadius = Math.max(0.22D, target.m_20205_() * 0.42D);
        double phase = (target.f_19797_ % 40) / 40.0D * Math.PI * 2.0D;

        for (int strand = 0; strand < 2; strand++) {
            double strandPhase = phase + strand * Math.PI;
            for (int i = 0; i < 4; i++) {
                double progress = i / 3.0D;
                double angle = strandPhase + progress * Math.PI * 1.8D;
                double radius = baseRadius * (0.9D + 0.1D * Math.sin(progress * Math.PI));
                double x = target.m_20185_() + Math.cos(angle) * radius;
                double y = target.m_20186_() + 0.12D + progress * height;
                double z = target.m_20189_() + Math.sin(angle) * radius;
                level.m_8767_(vineParticle, x, y, z, 1, 0.025D, 0.025D, 0.025D, 0.008D);
            }
        }
    }

    private static void removeConductiveVinesState(LivingEntity target) {
        // Both vine entries are keyed by target UUID; clearing them ends the travel and spiral
        // visuals, while the effect already applied runs out on its own.
        CONDUCTIVE_VINES_END_TIME.remove(target.m_20148_());
        CONDUCTIVE_VINES_TRAVEL_STATES.remove(target.m_20148_());
    }

    /**
     * 激活天然枷锁技能
     * - 消耗50点灵气
     * - 冷却30秒
     * - 效果：锁定8格内视线最合适的敌对生物，在其位置生成4格半径范围
     * - 范围内敌对生物每秒受到1点伤害并持续施加减速
     * - 持续10秒
     */
    public static boolean activateRoseShackles(ServerPlayer player, double qualityMultiplier) {
        String skillId = "rose_shackles";
        if (isOnCooldown(player, skillId, ROSE_SHACKLES_COOLDOWN)) {
            return false;
        }

        // 自动选择视线最合适的目标
        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        // Candidates come from a box grown by 8 horizontally and 4 vertically.
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(ROSE_SHACKLES_TARGET_RANGE, 4.0D, ROSE_SHACKLES_TARGET_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        LivingEntity selectedTarget = null;
        // Starting below any real score means the first valid candidate is always taken.
        double bestScore = -Double.MAX_VALUE;

        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance <= 0.0001D || distance > ROSE_SHACKLES_TARGET_RANGE) {
                continue;
            }

            // 计算视线夹角余弦值
            double directionX = dx / distance;
            double directionZ = dz / distance;
            double dot = forward.f_82479_ * directionX + forward.f_82481_ * directionZ;

            // 要求在视线前方45°以内
            if (dot < Math.cos(Math.toRadians(45.0D))) {
                continue;
            }

            // 评分：视线夹角优先，距离次之（距离越近分数越高）
            double score = dot * 10.0D - distance * 0.1D;
            if (score > bestScore) {
                bestScore = score;
                selectedTarget = target;
            }
        }

        if (selectedTarget == null) {
            // With no valid target, nothing is spent and no cooldown starts.
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, ROSE_SHACKLES_SPIRIT_COST)) {
            return false;
        }

        long currentTime = player.m_9236_().m_46467_();
        // The centre is the target's position at cast time; the field does not follow the target
        // afterwards.
        Vec3 center = new Vec3(selectedTarget.m_20185_(), selectedTarget.m_20186_(), selectedTarget.m_20189_());
        // Passing the cast time as nextDamageTime makes the owner's first tick at or after the
        // cast deal damage at once. Each cast appends a new field, so one player can own several
        // fields at once.
        RoseField field = new RoseField(player.m_20148_(), center, currentTime + ROSE_SHACKLES_DURATION,
                currentTime, qualityMultiplier);
        ROSE_FIELDS.add(field);

        spawnNaturalShacklesActivationEffect(player.m_284548_(), field.center);
        player.m_284548_().m_6263_(null, field.center.f_82479_, field.center.f_82480_, field.center.f_82481_,
                SoundEvents.f_215718_, SoundSource.PLAYERS, 1.15F, 0.72F);
        player.m_284548_().m_6263_(null, field.center.f_82479_, field.center.f_82480_, field.center.f_82481_,
                SoundEvents.f_144209_, SoundSource.PLAYERS, 1.05F, 0.74F);
        player.m_284548_().m_6263_(null, field.center.f_82479_, field.center.f_82480_, field.center.f_82481_,
                SoundEvents.f_144241_, SoundSource.PLAYERS, 0.58F, 0.80F);
        startCooldown(player, skillId, ROSE_SHACKLES_COOLDOWN);
        return true;
    }

    private static void spawnNaturalShacklesActivationEffect(ServerLevel level, Vec3 center) {
        int boundaryPoints = 20;
        // Twenty boundary points sit on radius 3.88, then six random points fall within 3.45. The
        // square root of the random value spreads them evenly over the disc area. Ground height is
        // found from the centre's height.
        double boundaryRadius = ROSE_SHACKLES_RADIUS - 0.12D;
        for (int i = 0; i < boundaryPoints; i++) {
            double angle = Math.PI * 2.0D * i / boundaryPoints;
            double x = center.f_82479_ + Math.cos(angle) * boundaryRadius;
            double z = center.f_82481_ + Math.sin(angle) * boundaryRadius;
            double groundY = findTreeSlayerGroundY(level, x, center.f_82480_, z);
            level.m_8767_(ModParticles.NATURAL_SHACKLES, x, groundY + 0.07D, z, 1,
                    0.035D, 0.008D, 0.035D, 0.004D);
        }
        for (int i = 0; i < 6; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * (ROSE_SHACKLES_RADIUS - 0.55D);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double groundY = findTreeSlayerGroundY(level, x, center.f_82480_, z);
            level.m_8767_(ModParticles.NATURAL_SHACKLES, x, groundY + 0.07D, z, 1,
                    0.04D, 0.008D, 0.04D, 0.004D);
        }
    }

    private static void spawnNaturalShacklesOngoingEffect(ServerLevel level, RoseField field, long currentTime) {
        // Drawn only when game time is a multiple of 20, whenever the field started. Each draw
        // rotates the 14-point ring by a quarter turn, since the phase completes a circle every 80
        // ticks.
        if (currentTime % 20L != 0L) {
            return;
        }
        int boundaryPoints = 14;
        double boundaryRadius = ROSE_SHACKLES_RADIUS - 0.12D;
        double phase = (currentTime % 80L) / 80.0D * Math.PI * 2.0D;
        for (int i = 0; i < boundaryPoints; i++) {
            double angle = Math.PI * 2.0D * i / boundaryPoints + phase;
            double x = field.center.f_82479_ + Math.cos(angle) * boundaryRadius;
            double z = field.center.f_82481_ + Math.sin(angle) * boundaryRadius;
            double groundY = findTreeSlayerGroundY(level, x, field.center.f_82480_, z);
            level.m_8767_(ModParticles.NATURAL_SHACKLES, x, groundY + 0.07D, z, 1,
                    0.025D, 0.006D, 0.025D, 0.003D);
        }
        for (int i = 0; i < 3; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Three random inner points per draw, spread evenly over a disc of radius 3.55.
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * (ROSE_SHACKLES_RADIUS - 0.45D);
            double x = field.center.f_82479_ + Math.cos(angle) * radius;
            double z = field.center.f_82481_ + Math.sin(angle) * radius;
            double groundY = findTreeSlayerGroundY(level, x, field.center.f_82480_, z);
            level.m_8767_(ModParticles.NATURAL_SHACKLES, x, groundY + 0.07D, z, 1,
                    0.030D, 0.006D, 0.030D, 0.003D);
        }
    }

    private static void spawnNaturalShacklesHitEffect(ServerLevel level, LivingEntity target) {
        // Five particles at the feet of each damaged target, drawn on damage ticks only.
        level.m_8767_(ModParticles.NATURAL_SHACKLES, target.m_20185_(), target.m_20186_() + 0.10D,
                target.m_20189_(), 5, 0.30D, 0.05D, 0.34D, 0.025D);
    }

    private static void spawnRootedActivationEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        net.minecraft.core.particles.BlockParticleOption rootedDirt =
                new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.f_123794_,
                        net.minecraft.world.level.block.Blocks.f_152549_.m_49966_());
        double baseY = player.m_20186_() + 0.08D;
        // Three rings (radius 1.05, 0.70, 0.38 with 14, 10 and 8 points) make 32 dirt particles
        // just above the player's feet, plus six extra particles.
        double[] radii = new double[]{1.05D, 0.70D, 0.38D};
        int[] points = new int[]{14, 10, 8};
        for (int ring = 0; ring < radii.length; ring++) {
            double radius = radii[ring];
            int pointCount = points[ring];
            for (int i = 0; i < pointCount; i++) {
                double angle = Math.PI * 2.0D * i / pointCount;
                double x = player.m_20185_() + Math.cos(angle) * radius;
                double z = player.m_20189_() + Math.sin(angle) * radius;
                level.m_8767_(rootedDirt, x, baseY, z, 1, 0.05D, 0.03D, 0.05D, 0.03D);
            }
        }
        level.m_8767_(ParticleTypes.f_123749_, player.m_20185_(), player.m_20186_() + 0.2D,
                player.m_20189_(), 6, 0.45D, 0.12D, 0.45D, 0.02D);
    }

    private static void spawnRootedOngoingEffect(ServerPlayer player) {
        // Drawn only while rooted, and only on ticks where the player's f_19797_ is divisible by
        // 6.
        if (!isRooted(player)) {
            return;
        }
        if (player.f_19797_ % 6 != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        net.minecraft.core.particles.BlockParticleOption rootedDirt =
                new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.f_123794_,
                        net.minecraft.world.level.block.Blocks.f_152549_.m_49966_());
        net.minecraft.core.particles.BlockParticleOption rootChip =
                new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.f_123794_,
                        net.minecraft.world.level.block.Blocks.f_220833_.m_49966_());

        double baseX = player.m_20185_();
        double baseY = player.m_20186_() + 0.10D;
        double baseZ = player.m_20189_();
        double phase = (player.f_19797_ % 40) / 40.0D * Math.PI * 2.0D;

        // The two spirals sit 0.36 apart along x, fixed in world space rather than turned with
        // facing, with opposite phase and direction.
        spawnLegRootSpiral(level, rootedDirt, rootChip, baseX - 0.18D, baseY, baseZ, phase, false);
        spawnLegRootSpiral(level, rootedDirt, rootChip, baseX + 0.18D, baseY, baseZ, phase + Math.PI, true);
    }

    private static void spawnLegRootSpiral(ServerLevel level,
            net.minecraft.core.particles.BlockParticleOption rootedDirt,
            net.minecraft.core.particles.BlockParticleOption rootChip,
            double legX,
            double baseY,
            double legZ,
            double phase,
            boolean reverse) {
        // Three points at progress 0, 1/3 and 2/3 rise to 0.28 above the base while the radius
        // grows from 0.10 to 0.12. Only the lowest point adds a dirt particle.
        for (int i = 0; i < 3; i++) {
            double progress = i / 3.0D;
            double angle = phase + (reverse ? -1.0D : 1.0D) * progress * Math.PI * 1.7D;
            double radius = 0.10D + progress * 0.03D;
            double x = legX + Math.cos(angle) * radius;
            double y = baseY + progress * 0.42D;
            double z = legZ + Math.sin(angle) * radius;
            level.m_8767_(rootChip, x, y, z, 1, 0.015D, 0.015D, 0.015D, 0.002D);
            if (i == 0) {
                level.m_8767_(rootedDirt, x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.001D);
            }
        }
    }

    private static Vec3 getHorizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // The vertical look component is dropped and the rest normalised. A look of (0.005, y,
        // 0.005) has squared length 5e−5, below 1e−4, and returns null; callers treat null as a
        // failed cast.
        if (forward.m_82556_() < 1.0E-4D) {
            return null;
        }
        return forward.m_82541_();
    }

    public static boolean isRooted(ServerPlayer player) {
        Long endTime = ROOTED_END_TIME.get(player.m_20148_());
        if (endTime == null) {
            return false;
        }
        // Reads only the map, so it is true strictly before the end time and goes false at it,
        // even before updateRooted clears the entry.
        return player.m_9236_().m_46467_() < endTime;
    }

    private static void updateRooted(ServerPlayer player) {
        Long endTime = ROOTED_END_TIME.get(player.m_20148_());
        if (endTime == null) {
            return;
        }

        long currentTime = player.m_9236_().m_46467_();
        // At or after the end time, the entry and the speed modifier are both removed. This runs
        // every player tick.
        if (currentTime < endTime) {
            return;
        }

        removeRootedState(player);
    }

    private static void updateRoseFields(ServerPlayer player) {
        long currentTime = player.m_9236_().m_46467_();
        Iterator<RoseField> iterator = ROSE_FIELDS.iterator();
        while (iterator.hasNext()) {
            RoseField field = iterator.next();
            // Each player's tick handles only the fields it owns, so a field advances, damages and
            // expires only while its owner is ticking. Every player still walks the whole shared
            // list.
            if (!field.ownerUuid.equals(player.m_20148_())) {
                continue;
            }
            // Expiry is checked before effects and damage, so no damage is dealt at or after
            // endTime.
            if (currentTime >= field.endTime) {
                iterator.remove();
                continue;
            }

            spawnNaturalShacklesOngoingEffect(player.m_284548_(), field, currentTime);

            // The search box spans 4 horizontally and runs from 2 below to 3 above the centre; the
            // horizontal circle test follows.
            AABB area = new AABB(
                    field.center.f_82479_ - ROSE_SHACKLES_RADIUS,
                    field.center.f_82480_ - 2.0D,
                    field.center.f_82481_ - ROSE_SHACKLES_RADIUS,
                    field.center.f_82479_ + ROSE_SHACKLES_RADIUS,
                    field.center.f_82480_ + 3.0D,
                    field.center.f_82481_ + ROSE_SHACKLES_RADIUS);

            // The filter keeps only living Enemy instances that pass m_6084_; the owner is not
            // singled out.
            List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, area,
                    entity -> entity.m_6084_() && entity instanceof Enemy);

            // Decided once per field per tick, so every target in one field shares the same damage
            // ticks.
            boolean damageTick = currentTime >= field.nextDamageTime;
            for (LivingEntity target : targets) {
                double dx = target.m_20185_() - field.center.f_82479_;
                double dz = target.m_20189_() - field.center.f_82481_;
                double distanceSquared = dx * dx + dz * dz;
                // Squared distances avoid a square root; the limit is 4 × 4 = 16.
                if (distanceSquared > ROSE_SHACKLES_RADIUS * ROSE_SHACKLES_RADIUS) {
                    continue;
                }

                // 禁锢效果（每tick刷新的短时减速）
                target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, false, true), player);

                if (damageTick) {
                    // 禁止天然枷锁伤害产生击退
                    NATURAL_SHACKLES_NO_KNOCKBACK.add(target.m_20148_());
                    try {
                        // 伤害1点，乘以品质倍率
                        LegacyEchoEffectManager.dealSkillDamage(player, target, ROSE_SHACKLES_DAMAGE * (float) field.qualityMultiplier);
                    } finally {
                        // The finally removes the mark even if dealSkillDamage throws, so the
                        // knockback block cannot outlive this hit.
                        NATURAL_SHACKLES_NO_KNOCKBACK.remove(target.m_20148_());
                    }
                    spawnNaturalShacklesHitEffect(player.m_284548_(), target);
                }
            }

            if (damageTick) {
                // The next damage time is set from the current time. If the owner's first tick
                // after a cast at 1000 reads 1000, hits land at 1000, 1020 … 1180, ten in all, and
                // the field expires at 1200 before an eleventh.
                field.nextDamageTime = currentTime + ROSE_SHACKLES_DAMAGE_INTERVAL;
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only entities with a vine end time are processed, so this single map drives both the
        // travel and spiral visuals.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !CONDUCTIVE_VINES_END_TIME.containsKey(entity.m_20148_())) {
            return;
        }

        updateConductiveVinesTravelEffect(entity);
        spawnConductiveVinesOngoingEffect(entity);
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // Affects only rooted server players. Any upward velocity present when the event fires is
        // cleared, and horizontal motion is kept.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isRooted(player)) {
            return;
        }
        Vec3 movement = player.m_20184_();
        if (movement.f_82480_ > 0.0D) {
            player.m_20334_(movement.f_82479_, 0.0D, movement.f_82481_);
            player.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        // The shackle mark is checked first and applies to any living entity; after that,
        // knockback is cancelled only for rooted server players.
        LivingEntity entity = event.getEntity();
        if (NATURAL_SHACKLES_NO_KNOCKBACK.contains(entity.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (!isRooted(player)) {
            return;
        }
        event.setCanceled(true);
    }

    private static void removeRootedState(ServerPlayer player) {
        // Removing the entry ends isRooted at once. This also works for a player who was not
        // rooted, because both removals are keyed lookups.
        ROOTED_END_TIME.remove(player.m_20148_());

        // 移除减速效果
        var movementSpeed = player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        if (movementSpeed != null) {
            movementSpeed.m_22120_(ROOTED_SPEED_MODIFIER_UUID);
        }
    }

    /**
     * 移除玩家的所有天然枷锁区域
     * @param player 目标玩家
     */
    private static void removeRoseFields(ServerPlayer player) {
        // Removes every field this player owns, whatever time it has left.
        Iterator<RoseField> iterator = ROSE_FIELDS.iterator();
        while (iterator.hasNext()) {
            RoseField field = iterator.next();
            if (!field.ownerUuid.equals(player.m_20148_())) {
                continue;
            }
            iterator.remove();
        }
    }

    private static boolean isOnCooldown(ServerPlayer player, String skillId, long cooldownTicks) {
        // Reads the end time stored by startCooldown; a missing player or skill entry means the
        // skill is ready.
        Map<String, Long> playerCooldowns = LAST_USE_TIME.get(player.m_20148_());
        if (playerCooldowns == null) {
            return false;
        }

        Long cooldownEnd = playerCooldowns.get(skillId);
        if (cooldownEnd == null) {
            return false;
        }

        long currentTime = player.m_9236_().m_46467_();
        // Example: with the end at 1400, time 1399 is still on cooldown and time 1400 is ready.
        return currentTime < cooldownEnd;
    }

    private static void startCooldown(ServerPlayer player, String skillId, long cooldownTicks) {
        // The per-player map is created on first use.
        Map<String, Long> playerCooldowns = LAST_USE_TIME.computeIfAbsent(player.m_20148_(), uuid -> new HashMap<>());
        // The actual length comes from SkillCooldownHelper, so the stored end may differ from the
        // base constant. The same value is stored here and sent to the client.
        long effectiveCooldown = com.example.resonantedge.weapon.skill.SkillCooldownHelper.getEffectiveCooldown(player, cooldownTicks);
        playerCooldowns.put(skillId, player.m_9236_().m_46467_() + effectiveCooldown);
        com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork.sendCooldown(player, skillId, effectiveCooldown);
    }

    /**
     * 每tick更新该玩家的扎根、树杀者根须波与天然枷锁持续效果
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only on the server, and only in the END phase, so each effect advances once per
        // player tick.
        if (event.player.m_9236_().m_5776_() || event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // updateRooted runs first, so the speed modifier comes off on the first tick at or after
        // the end time. The wave and the player's rose fields follow.
        updateRooted(player);
        spawnRootedOngoingEffect(player);
        updateTreeSlayerRootWave(player);
        updateRoseFields(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Clears rooting, despawns any active root displays, drops the player's fields and forgets
        // their cooldowns. Vine binds are keyed by their targets and are left alone.
        removeRootedState(player);
        removeTreeSlayerRootWave(player);
        removeRoseFields(player);
        LAST_USE_TIME.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Fields store only coordinates and are applied in the owner's current level, so they are
        // dropped to stop them acting at the same coordinates in the new dimension.
        removeRoseFields(player);
    }

    @SubscribeEvent
    public static void onConductiveVinesTargetDeath(LivingDeathEvent event) {
        // Returns early when the level's f_46443_ flag is set. Otherwise it clears vine state for
        // every dying entity, bound or not.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        removeConductiveVinesState(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Both death handlers receive the same event. This one clears rooting, the wave and the
        // fields, while cooldowns persist through death.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        removeRootedState(player);
        removeTreeSlayerRootWave(player);
        removeRoseFields(player);
    }

    /**
     * Holds one vine's fixed start and end points plus a step counter that runs from 0 to 10, one
     * step per target tick.
     */
    private static final class ConductiveVineTravelState {
        private final Vec3 start;
        private final Vec3 end;
        private int step = 0;

        private ConductiveVineTravelState(Vec3 start, Vec3 end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 树杀者攻击波数据
     */
    private static final class TreeSlayerRootWave {
        private final double originX;
        private final double originY;
        private final double originZ;
        private final Vec3 forward;
        private final long startTime;
        private final float damage;
        /**
         * Per-wave set of entities already hit, checked before every step's selection.
         */
        private final Set<UUID> hitTargets = new HashSet<>();
        /**
         * Counts spawned steps from 0 up to 8; it can run behind the elapsed time until the next
         * update catches up.
         */
        private int spawnedSteps = 0;
        /**
         * Roots still animating; the wave ends once this is empty and all steps have spawned.
         */
        private final List<TemporaryRootDisplay> activeRoots = new ArrayList<>();

        private TreeSlayerRootWave(double originX, double originY, double originZ, Vec3 forward,
                long startTime, float damage) {
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.forward = forward;
            this.startTime = startTime;
            this.damage = damage;
        }
    }

    /**
     * 临时根须展示数据
     */
    private static final class TemporaryRootDisplay {
        private final Display.BlockDisplay display;
        private final double x;
        private final double groundY;
        private final double z;
        /**
         * Advanced once per wave update; it sets the height offset, and at 10 the display is
         * discarded.
         */
        private int age = 0;

        private TemporaryRootDisplay(Display.BlockDisplay display, double x, double groundY, double z) {
            this.display = display;
            this.x = x;
            this.groundY = groundY;
            this.z = z;
        }
    }

    /**
     * 天然枷锁区域数据
     */
    private static final class RoseField {
        /** 区域所有者UUID */
        private final UUID ownerUuid;
        /** 区域中心位置 */
        private final Vec3 center;
        /** 区域结束时间（tick） */
        private final long endTime;
        /** 下次伤害时间（tick） */
        private long nextDamageTime;
        /** 品质乘数 */
        private final double qualityMultiplier;

        /**
         * The caller passes the cast time as nextDamageTime, so the first damage is due
         * immediately.
         */
        private RoseField(UUID ownerUuid, Vec3 center, long endTime, long nextDamageTime, double qualityMultiplier) {
            this.ownerUuid = ownerUuid;
            this.center = center;
            this.endTime = endTime;
            this.nextDamageTime = nextDamageTime;
            this.qualityMultiplier = qualityMultiplier;
        }
    }
}
