/*
 * Runs eight server-side active skills for the netherite sword: a travelling flame slash, a molten
 * rift that opens step by step, a geothermal vent zone, a blazing dash, an inferno cloak, a ruin
 * blade that costs health and leaves marks, a terminus execution, and an inferno release buff.
 * Each public activate method follows the same order: apply the inferno-release and heat
 * multipliers, check the persisted cooldown and an in-memory end tick, pay the cost, scale the
 * effect from the held weapon's data, store per-player state in a static map, then start the
 * cooldown. The player tick handler moves every running state forward once per server tick, at the
 * END phase, in a fixed order. Three hurt handlers add molten-sever vulnerability, the cloak's
 * melee bonus and retaliation, and ruin-blade daggers. The death and logout handlers remove map
 * entries so state does not outlive its entity or its session.
 */
package com.example.resonantedge.weapon.skill.netherite;

import com.example.resonantedge.entity.ModEntities;
import com.example.resonantedge.entity.RuinBloodDaggerEntity;
import com.example.resonantedge.entity.RuinMarkEntity;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.TerminusFocusPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.netherite.InfernoCloakVisualPacket;
import com.example.resonantedge.weapon.network.netherite.InfernoReleaseVisualPacket;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NetheriteSwordActiveSkills {
    /**
     * Maps each player UUID to a map of skill id to the game tick of last use. Only ready reads it
     * and only startCooldown writes it, and logout removes the player's entry.
     */
    private static final java.util.Map<UUID, java.util.Map<String, Long>> LAST_USE =
            new java.util.HashMap<>();

    /**
     * Game tick at which flame slash becomes usable again, keyed by caster UUID. flameSlashReady
     * requires the current tick to reach it, and also requires the persisted cooldown to allow the
     * cast. Only logout removes the entry; death leaves it in place.
     */
    private static final Map<UUID, Long> FLAME_SLASH_COOLDOWN_END =
            new HashMap<>();

    /**
     * Holds at most one moving wave per caster. A new cast uses put, so it replaces an unfinished
     * wave, and that wave's set of hit targets is thrown away with it. tickFlameSlashWave removes
     * the entry when the wave stops, and death or logout also remove it.
     */
    private static final Map<UUID, FlameSlashWave> FLAME_SLASH_WAVES =
            new HashMap<>();

    /**
     * End tick of the inferno cloak cooldown per caster. It is checked together with the persisted
     * cooldown and cleared on logout.
     */
    private static final Map<UUID, Long> INFERNO_CLOAK_COOLDOWN_END =
            new HashMap<>();

    /**
     * The active cloak per player. It is removed when it expires in the tick, lazily in the hurt
     * handler, or on death or logout. The client cape effect is told to stop whenever an entry is
     * removed this way.
     */
    private static final Map<UUID, InfernoCloakState> INFERNO_CLOAKS =
            new HashMap<>();

    /**
     * End tick of the ruin blade cooldown per caster. It is read by ruinBladeReady and written by
     * startRuinBladeCooldown.
     */
    private static final Map<UUID, Long> RUIN_BLADE_COOLDOWN_END =
            new HashMap<>();

    /**
     * Outer key is the marked target's UUID and inner key is the caster's UUID, so one target can
     * carry marks from several players at once. Handlers remove an inner map as soon as it becomes
     * empty, so a present outer entry always has at least one mark.
     */
    private static final Map<UUID, Map<UUID, RuinBladeMarkState>> RUIN_BLADE_MARKS =
            new HashMap<>();

    /**
     * Holds the UUIDs of owners whose blood dagger damage is being applied right now. The mark
     * hurt handler skips any hit caused by such an owner, so a dagger hit cannot spawn another
     * dagger.
     */
    private static final Set<UUID> RUIN_BLADE_DAGGER_DAMAGE_GUARD =
            new HashSet<>();

    /**
     * End tick of the terminus cooldown per caster. The cooldown starts at activation, not when
     * the execution finishes.
     */
    private static final Map<UUID, Long> TERMINUS_COOLDOWN_END =
            new HashMap<>();

    /**
     * One focus-then-execute state per caster. Recasting replaces it, and the tick removes it
     * after the fizzle or after every target is finished.
     */
    private static final Map<UUID, TerminusState> TERMINUS_STATES =
            new HashMap<>();

    /**
     * End tick of the inferno release cooldown. It is written only once the release has ended, not
     * at activation.
     */
    private static final Map<UUID, Long> INFERNO_RELEASE_COOLDOWN_END =
            new HashMap<>();

    /**
     * Players whose release has started but whose cooldown has not. tickInfernoRelease,
     * infernoReleaseReady, onDeath and onLogout each use remove(id) to claim the entry, so
     * whichever sees it first starts or stores the cooldown exactly once.
     */
    private static final Set<UUID> INFERNO_RELEASE_PENDING_COOLDOWN =
            new HashSet<>();

    /**
     * End tick of the molten sever cooldown per caster. It is cleared only on logout.
     */
    private static final Map<UUID, Long> MOLTEN_SEVER_COOLDOWN_END =
            new HashMap<>();

    /**
     * Keyed by the victim's UUID, not the caster's. It holds the vulnerability window that
     * onMoltenSeverLivingHurt applies, and a later rift hit on the same target overwrites it.
     */
    private static final Map<UUID, MoltenSeverState> MOLTEN_SEVER_STATES =
            new HashMap<>();

    /**
     * At most one advancing rift per caster. startMoltenSeverRiftTrail removes any previous trail
     * before storing a new one.
     */
    private static final Map<UUID, MoltenSeverRiftTrail> MOLTEN_SEVER_RIFT_TRAILS =
            new HashMap<>();

    /**
     * End tick of the geothermal cooldown per caster.
     */
    private static final Map<UUID, Long> GEOTHERMAL_COOLDOWN_END =
            new HashMap<>();

    /**
     * At most one zone per caster. Every path that removes a zone first discards its lift display
     * entities, so floating blocks are not left behind in the world.
     */
    private static final Map<UUID, GeothermalZone> GEOTHERMAL_ZONES =
            new HashMap<>();

    /**
     * End tick of the blazing charge cooldown per caster.
     */
    private static final Map<UUID, Long> BLAZING_CHARGE_COOLDOWN_END =
            new HashMap<>();

    /**
     * The running dash per player. While it exists, the tick moves the player along a fixed line
     * and ignores the player's own movement.
     */
    private static final Map<UUID, BlazingChargeState> BLAZING_CHARGE_STATES =
            new HashMap<>();

    /**
     * Base cooldowns are in game ticks; at the standard 20 ticks per second, 400 ticks is 20
     * seconds. getNetheriteEffectiveCooldown adjusts this base before it is stored or sent to the
     * client.
     */
    private static final long FLAME_SLASH_COOLDOWN = 400L;
    private static final double FLAME_SLASH_SPIRIT_COST = 25.0D;

    // 火焰斩可以洞穿路线上的多个目标。
    private static final float FLAME_SLASH_BASE_DAMAGE = 9.0F;
    /**
     * Because the wave spawns 0.25 ahead, it travels 3.0 - 0.25 = 2.75 blocks. At 1.0 block per
     * tick, the steps are 1.0, 1.0 and 0.75, so the slash sweeps over three ticks.
     */
    private static final double FLAME_SLASH_RANGE = 3.0D;

    // 斩击轨迹扫描范围。
    private static final double FLAME_SLASH_HALF_WIDTH = 4.0D;
    /**
     * Compared with the vertical gap between a target's mid-body point and the wave's start
     * height, plus a quarter of the target's height. A target 2.0 tall may therefore be up to 1.65
     * + 0.5 = 2.15 above or below.
     */
    private static final double FLAME_SLASH_HALF_HEIGHT = 1.65D;

    // 刀气每 tick 推进的距离。
    private static final double FLAME_SLASH_SPEED = 1.0D;

    /**
     * Passed to the set-on-fire call for each target the wave damages.
     */
    private static final int FLAME_SLASH_FIRE_SECONDS = 4;
    private static final double FLAME_SLASH_SPAWN_OFFSET = 0.25D;

    // 视觉弧线分段：向周围玩家发送一段长而扁的弧形粒子。
    private static final int FLAME_SLASH_VFX_SEGMENTS = 13;
    /**
     * The arc's half span is 4.0 - 0.22 = 3.78. The radius is the larger of 4.55 and 3.78, so
     * 4.55, and the 112-degree arc reaches 56 degrees to each side.
     */
    private static final double FLAME_SLASH_VFX_EDGE_INSET = 0.22D;
    private static final double FLAME_SLASH_VFX_ARC_DEGREES = 112.0D;
    private static final double FLAME_SLASH_VFX_ARC_RADIUS = 4.55D;

    private static final long MOLTEN_SEVER_COOLDOWN = 600L;
    private static final double MOLTEN_SEVER_SPIRIT_COST = 40.0D;

    /**
     * Damage is dealt per rift step, not all at once, and each target is hit at most once per
     * trail.
     */
    private static final float MOLTEN_SEVER_BASE_DAMAGE = 12.0F;
    /**
     * The rift is clipped at the first block collider along this distance, and the clipped length
     * sets both the damage reach and the number of steps.
     */
    private static final double MOLTEN_SEVER_RANGE = 6.0D;
    private static final double MOLTEN_SEVER_HALF_WIDTH = 0.65D;
    private static final double MOLTEN_SEVER_HALF_HEIGHT = 1.25D;
    /**
     * Passed to the set-on-fire call for each target the rift hits.
     */
    private static final int MOLTEN_SEVER_FIRE_SECONDS = 5;
    /**
     * How long, in ticks, a hit target stays vulnerable. The window is counted from the step that
     * hit the target, not from the cast.
     */
    private static final long MOLTEN_SEVER_DURATION = 240L;
    /**
     * Only the extra 10% is scaled. With an inferno multiplier of 1.25 and a heat multiplier of
     * 1.2, damage taken becomes 1 + 0.10 × 1.5 = 1.15.
     */
    private static final float MOLTEN_SEVER_DAMAGE_TAKEN_MULTIPLIER = 1.10F;

    // 熔断不是一次性命中，而是逐段向前推进的地面裂痕。
    // step 与粒子使用同一组距离，避免“逻辑判定”和“视觉落点”分叉。
    private static final int MOLTEN_SEVER_RIFT_MAX_STEPS = 6;
    /**
     * A new step opens every 2 ticks, so a full trail of six steps finishes 10 ticks after its
     * first step.
     */
    private static final int MOLTEN_SEVER_RIFT_STEP_INTERVAL_TICKS = 2;
    /**
     * Step n is drawn at 0.65 + (n - 1) × 1.0 along the rift, so the six steps land at 0.65, 1.65,
     * 2.65, 3.65, 4.65 and 5.65.
     */
    private static final double MOLTEN_SEVER_RIFT_STEP_DISTANCE = 1.0D;
    private static final double MOLTEN_SEVER_RIFT_FIRST_OFFSET = 0.65D;
    /**
     * The hit front for step n reaches this far past the step's visual point. Step 1 therefore
     * damages the stretch from 0 to 1.0, step 2 from 1.0 to 2.0, and so on.
     */
    private static final double MOLTEN_SEVER_RIFT_HIT_FRONT_PADDING = 0.35D;
    /**
     * Lifts rift particles this far above the ground height that was found, so they sit on the
     * surface rather than inside it.
     */
    private static final double MOLTEN_SEVER_RIFT_SURFACE_OFFSET = 0.028D;
    private static final double MOLTEN_SEVER_RIFT_BRANCH_OFFSET = 0.28D;
    /**
     * Side branches turn this many degrees away from the rift's heading and start 0.28 to the side
     * of the main step point.
     */
    private static final double MOLTEN_SEVER_RIFT_BRANCH_ANGLE_DEGREES = 38.0D;

    private static final long GEOTHERMAL_COOLDOWN = 1400L;
    private static final double GEOTHERMAL_SPIRIT_COST = 60.0D;
    /**
     * Initial and per-eruption target searches use a horizontal circle of this radius, widened by
     * half the target's width. The search box also reaches 3 blocks above and below.
     */
    private static final double GEOTHERMAL_RADIUS = 5.0D;

    // 地热：每秒从一部分蒸汽口喷发并造成伤害。
    // 所有判定都在服务端完成；客户端粒子只是表现，不代替真实伤害判定。
    private static final float GEOTHERMAL_INITIAL_DAMAGE = 7.0F;
    /**
     * Damage per target per eruption, scaled by the zone's effect multiplier. A target takes it at
     * most once per eruption, however many active vents are near it.
     */
    private static final float GEOTHERMAL_DOT_DAMAGE = 2.0F;
    /**
     * The zone lasts 200 ticks. Eruptions fire at cast + 20, + 40, up to + 200 inclusive, which
     * makes ten eruptions in all.
     */
    private static final long GEOTHERMAL_DURATION = 200L;
    private static final int GEOTHERMAL_FIRE_SECONDS = 4;

    /**
     * This is a target, not a guarantee. createGeothermalVents gives up after 48 attempts, so a
     * zone can have fewer vents or none.
     */
    private static final int GEOTHERMAL_VENT_COUNT = 9;

    // 蒸汽口分布在 2-4.6 格的环带内，彼此保持最小间距。
    private static final double GEOTHERMAL_VENT_MIN_RADIUS = 2.0D;
    private static final double GEOTHERMAL_VENT_MAX_RADIUS = 4.6D;
    private static final double GEOTHERMAL_VENT_MIN_SEPARATION = 1.2D;
    private static final long GEOTHERMAL_ERUPTION_INTERVAL = 20L;
    /**
     * Subtracted from the first eruption tick to set the zone's nextWarningTime, which is 5 ticks
     * before the first eruption.
     */
    private static final long GEOTHERMAL_ERUPTION_WARNING_LEAD = 5L;
    /**
     * Each eruption picks 3 or 4 distinct vents at random, capped at the number of vents that
     * exist.
     */
    private static final int GEOTHERMAL_ERUPTION_MIN_COUNT = 3;
    private static final int GEOTHERMAL_ERUPTION_MAX_COUNT = 4;
    /**
     * A target is hit by an erupting vent when its horizontal distance to the vent is at most 1.9
     * plus half its width.
     */
    private static final double GEOTHERMAL_ERUPTION_DAMAGE_RADIUS = 1.90D;
    /**
     * Every 10 ticks all vent cracks and haze are redrawn. Boundary points and ambient smoke use
     * the separate 9- and 12-tick intervals below.
     */
    private static final long GEOTHERMAL_VENT_REFRESH_INTERVAL = 10L;
    private static final long GEOTHERMAL_AMBIENT_SMOKE_INTERVAL = 12L;
    /**
     * Raises vent and crack particles just above the ground point that was found.
     */
    private static final double GEOTHERMAL_VENT_SURFACE_OFFSET = 0.028D;

    /**
     * 36 points placed 10 degrees apart on a ring of radius 4.9, each shifted by up to ±0.09.
     * Points where no ground is found are dropped.
     */
    private static final int GEOTHERMAL_BOUNDARY_SEGMENTS = 36;
    private static final double GEOTHERMAL_BOUNDARY_RADIUS = 4.9D;
    private static final long GEOTHERMAL_BOUNDARY_REFRESH_INTERVAL = 9L;
    /**
     * Four hot arcs, each covering its centre point and two neighbours on each side, which is five
     * boundary points per arc.
     */
    private static final int GEOTHERMAL_BOUNDARY_HOT_ARC_COUNT = 4;
    private static final int GEOTHERMAL_BOUNDARY_HOT_ARC_HALF_WIDTH = 2;

    // 升降块通过三段式位移制造升起、滞空和回落。
    private static final int GEOTHERMAL_LIFT_MIN_COUNT = 6;
    private static final int GEOTHERMAL_LIFT_MAX_COUNT = 8;
    private static final int GEOTHERMAL_LIFT_RISE_TICKS = 4;
    private static final int GEOTHERMAL_LIFT_HOLD_TICKS = 3;
    private static final int GEOTHERMAL_LIFT_FALL_TICKS = 6;

    /**
     * With no wall, the dash covers 8 blocks in 5 ticks, 1.6 blocks per tick, and probes for
     * collisions every 0.2 blocks, up to 40 probes.
     */
    private static final long BLAZING_CHARGE_COOLDOWN = 1200L;
    private static final double BLAZING_CHARGE_SPIRIT_COST = 50.0D;
    private static final double BLAZING_CHARGE_DISTANCE = 8.0D;
    private static final long BLAZING_CHARGE_DURATION = 5L;
    private static final float BLAZING_CHARGE_BASE_DAMAGE = 12.0F;
    /**
     * Half-width of the capsule around each tick's movement segment, widened further by half the
     * target's width.
     */
    private static final double BLAZING_CHARGE_HIT_WIDTH = 1.15D;
    private static final int BLAZING_CHARGE_FIRE_SECONDS = 5;
    private static final double BLAZING_CHARGE_COLLISION_STEP = 0.2D;

    /**
     * The cloak lasts 400 ticks, while its cooldown of 1500 base ticks starts at activation.
     */
    private static final long INFERNO_CLOAK_COOLDOWN = 1500L;
    private static final double INFERNO_CLOAK_SPIRIT_COST = 60.0D;
    private static final long INFERNO_CLOAK_DURATION = 400L;
    /**
     * The bonus is multiplied only by the quality ratio described in activateInfernoCloak. A ratio
     * of 1.1 gives 1 + 0.15 × 1.1 = 1.165 times melee damage.
     */
    private static final float INFERNO_CLOAK_MELEE_BONUS = 0.15F;
    private static final float INFERNO_CLOAK_RETALIATION_BASE_DAMAGE = 4.0F;
    /**
     * Minimum ticks between two retaliations against the same attacker. Each attacker has its own
     * timer inside the cloak state.
     */
    private static final long INFERNO_CLOAK_RETALIATION_INTERVAL = 10L;
    private static final int INFERNO_CLOAK_RETALIATION_FIRE_SECONDS = 4;
    private static final long INFERNO_CLOAK_VFX_INTERVAL = 4L;

    /**
     * Ruin blade costs health instead of spirit, so it has no spirit constant.
     */
    private static final long RUIN_BLADE_COOLDOWN = 1200L;

    // 生命献祭：只有当前生命超过 1 时才可施放，施放时扣除最大生命 40%，
    // 且扣除后生命不会低于 1。
    private static final float RUIN_BLADE_HEALTH_COST_RATIO = 0.40F;

    // 命中的目标会被施加血刃标记。
    private static final float RUIN_BLADE_INITIAL_DAMAGE = 10.0F;
    /**
     * Damage per blood dagger, fixed when the mark is applied and scaled by the same effect and
     * dying multipliers as the initial hit.
     */
    private static final float RUIN_BLADE_DAGGER_BASE_DAMAGE = 3.0F;
    /**
     * A mark lasts 160 ticks. Recasting on the same target replaces the mark, which restarts this
     * window and the dagger sequence.
     */
    private static final long RUIN_BLADE_MARK_DURATION = 160L;
    private static final long RUIN_BLADE_DAGGER_TRIGGER_INTERVAL = 7L;

    /**
     * Length of the straight slash from just in front of the caster, cut short at the first block
     * collider.
     */
    private static final double RUIN_BLADE_RANGE = 6.5D;
    private static final double RUIN_BLADE_HALF_WIDTH = 1.10D;
    /**
     * The dying multiplier runs from 1.0 at full health to this value at 1 health, in a straight
     * line between the two.
     */
    private static final double RUIN_BLADE_MAX_DYING_MULTIPLIER = 1.50D;
    /**
     * Number of particles along the slash. Index 10 of 21 lands exactly at the midpoint, where the
     * curve and heat are highest.
     */
    private static final int RUIN_BLADE_VFX_SEGMENTS = 21;
    private static final double RUIN_BLADE_VFX_SIDE_CURVE = 0.12D;
    private static final double RUIN_BLADE_VFX_VERTICAL_CURVE = 0.16D;

    private static final long TERMINUS_COOLDOWN = 1800L;
    /**
     * Spirit is paid at cast time even if the focus later finds no target.
     */
    private static final double TERMINUS_SPIRIT_COST = 70.0D;

    // 施放后先有 16 tick 的聚气窗口，之后才开始处决。
    private static final int TERMINUS_FOCUS_TICKS = 16;
    /**
     * Targets must be within 5 blocks centre to centre and visible to the caster when the focus
     * ends; the target list is not refreshed during the execution.
     */
    private static final double TERMINUS_RADIUS = 5.0D;
    /**
     * Damage per slash, scaled once by the cast's effect multiplier. A target given four slashes
     * takes four times this.
     */
    private static final float TERMINUS_DAMAGE_PER_SLASH = 4.0F;
    /**
     * Ticks between slashes on the same target. The first slash on every target lands one tick
     * after the focus ends.
     */
    private static final int TERMINUS_SLASH_INTERVAL_TICKS = 2;
    private static final int TERMINUS_MIN_SLASHES = 1;
    private static final int TERMINUS_MAX_SLASHES = 6;
    /**
     * During the 16-tick focus, pulses fire at +4, +8 and +12 ticks, after the pulse sent at cast
     * time.
     */
    private static final int TERMINUS_FOCUS_VFX_INTERVAL = 4;

    private static final long INFERNO_RELEASE_COOLDOWN = 3600L;
    private static final double INFERNO_RELEASE_SPIRIT_COST = 100.0D;
    /**
     * How long the release stays active. Its own cooldown only starts after this, once the release
     * is seen to have ended.
     */
    private static final long INFERNO_RELEASE_DURATION = 800L;
    /**
     * Embers spawn on game ticks that are exact multiples of 10, so the first one may come sooner
     * than 10 ticks after activation.
     */
    private static final long INFERNO_RELEASE_WORLD_VFX_INTERVAL = 10L;

    /**
     * Only static members are used, so instances are never created.
     */
    private NetheriteSwordActiveSkills() {
    }

    /**
     * The caller's quality multiplier is scaled before anything else, but a cast that fails the
     * readiness or spirit check returns false with no side effects. Spirit is taken before the
     * wave is stored, so every stored wave has been paid for.
     */
    public static boolean activateFlameSlash(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        // 叠加灼炎释放与热度带来的效果倍率。
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!flameSlashReady(player)) {
            return false;
        }

        // 方向只取水平朝向，不受抬头、低头影响。
        double yaw = Math.toRadians(player.m_146908_());
        // Yaw in degrees becomes a flat unit vector: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1,
        // 0, 0).
        Vec3 direction = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)).m_82541_();

        if (!SpiritSystem.consumeSpirit(player, FLAME_SLASH_SPIRIT_COST)) {
            return false;
        }

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;

        if (data != null) {
            // The weapon's own effect multiplier is rescaled by how far the incoming quality
            // differs from the weapon's base quality. For example, base 1.2 and incoming 1.2 × 1.1
            // = 1.32 give a ratio of 1.1, so an effect multiplier of 1.5 becomes 1.65.
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("flame_slash");
            // A base quality near zero would blow up the division, so the ratio falls back to 1.0;
            // in that case the inferno and heat scaling is dropped. With no weapon data, the
            // scaled quality is used as the effect multiplier directly.
            double additionalMultiplier =
                    Math.abs(baseQualityMultiplier) < 0.0001D
                            ? 1.0D
                            : qualityMultiplier / baseQualityMultiplier;

            effectMultiplier = data.getUsableSkillEffectMultiplier("flame_slash") * additionalMultiplier;
        }

        // The wave starts at 58% of the player's height plus 0.25 blocks forward. Its Y stays
        // fixed for the whole flight, which also sets the reference height for the vertical hit
        // test.
        Vec3 bodyCenter = player.m_20182_()
                .m_82520_(0.0D, player.m_20206_() * 0.58D, 0.0D);
        Vec3 startPosition = bodyCenter.m_82549_(direction.m_82490_(FLAME_SLASH_SPAWN_OFFSET));
        double travelDistance = Math.max(0.0D, FLAME_SLASH_RANGE - FLAME_SLASH_SPAWN_OFFSET);

        // Damage is fixed here, so changes in heat or release while the wave is flying do not
        // affect it.
        FLAME_SLASH_WAVES.put(
                player.m_20148_(),
                new FlameSlashWave(
                        startPosition,
                        direction,
                        travelDistance,
                        FLAME_SLASH_BASE_DAMAGE * (float) effectMultiplier
                )
        );

        // Swings the main hand, so the cast shows an attack animation.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Draws the first arc at the spawn point straight away; the tick then draws one more arc
        // at each step's end.
        spawnFlameSlashBlade(player.m_284548_(), startPosition, direction);
        playFlameSlashCastSound(player);
        // The cooldown starts after the wave has been stored, and only on a successful cast.
        startFlameSlashCooldown(player);

        return true;
    }

    /**
     * Both gates must pass: the persisted cooldown and the in-memory end tick. A missing end tick
     * means no cast has been made this session and counts as ready.
     */
    private static boolean flameSlashReady(ServerPlayer player) {
        Long cooldownEnd =
                FLAME_SLASH_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "flame_slash")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    /**
     * The stored end tick and the duration sent to the client come from the same effectiveCooldown
     * value, so the server and the cooldown display agree.
     */
    private static void startFlameSlashCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(player, FLAME_SLASH_COOLDOWN);

        FLAME_SLASH_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "flame_slash",
                effectiveCooldown
        );
    }

    /**
     * Moves the player's wave one step per tick, at most 1.0 block and never past the remaining
     * distance. It clips the step against block colliders, damages enemies along the clipped
     * segment, draws the trail, then moves the wave forward. A 2.75-block wave in open air moves
     * 1.0, 1.0 and 0.75 and is removed on the third tick.
     */
    private static void tickFlameSlashWave(ServerPlayer player) {
        FlameSlashWave wave =
                FLAME_SLASH_WAVES.get(player.m_20148_());

        if (wave == null) {
            return;
        }

        // 刀气只沿创建时固定的世界向量推进，不读取玩家当前视角。
        if (!player.m_6084_() || wave.remainingDistance <= 0.0001D) {
            FLAME_SLASH_WAVES.remove(player.m_20148_());
            return;
        }

        ServerLevel level = player.m_284548_();
        double step = Math.min(FLAME_SLASH_SPEED, wave.remainingDistance);
        Vec3 from = wave.position;
        Vec3 attemptedTo = from.m_82549_(wave.direction.m_82490_(step));

        // 只在本 tick 的移动线段碰撞方块时停止，避免穿透薄墙。
        HitResult blockHit = level.m_45547_(new ClipContext(
                from,
                attemptedTo,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        boolean hitWall = blockHit.m_6662_() == HitResult.Type.BLOCK;
        Vec3 to = hitWall ? blockHit.m_82450_() : attemptedTo;
        // Targets are gathered only up to the clipped point, so nothing behind the wall is hit.
        List<LivingEntity> targets =
                getFlameSlashTargetsInSegment(player, from, to, wave.direction);

        for (LivingEntity target : targets) {
            // 同一波对同一目标只命中一次。
            if (!wave.hitTargets.add(target.m_20148_())) {
                continue;
            }

            // Damage goes through the shared skill-damage helper with the caster as source,
            // followed by the fire.
            LegacyEchoEffectManager.dealSkillDamage(player, target, wave.damage);
            target.m_20254_(FLAME_SLASH_FIRE_SECONDS);
            spawnFlameSlashHitSpark(level, target);
        }

        spawnFlameSlashTrail(level, from, to, wave.direction);

        // Progress is measured from the clipped endpoint. A wall at 0.4 blocks uses up only 0.4 of
        // the remaining distance before the wave stops.
        double moved = from.m_82554_(to);
        wave.position = to;
        wave.remainingDistance = Math.max(0.0D, wave.remainingDistance - moved);

        // A wall hit, a step under 0.01 (for example when spawned inside a wall), or an exhausted
        // distance all end the wave. The wall effect plays only when a block was actually hit.
        if (hitWall || moved < 0.01D || wave.remainingDistance <= 0.0001D) {
            if (hitWall) {
                spawnFlameSlashWallImpact(level, to);
            }
            FLAME_SLASH_WAVES.remove(player.m_20148_());
        }
    }

    /**
     * Skips zero-length segments so no extra arc is drawn where the wave did not move.
     */
    private static void spawnFlameSlashTrail(
            ServerLevel level,
            Vec3 from,
            Vec3 to,
            Vec3 direction
    ) {
        if (from.m_82557_(to) <= 0.000001D) {
            return;
        }

        // 每段末端补一道弧形刀光和少量残火粒子。
        spawnFlameSlashBlade(level, to, direction);
        // The count of 2 with small spreads puts a few particles at the step's end.
        level.m_8767_(
                ParticleTypes.f_123744_,
                to.f_82479_,
                to.f_82480_,
                to.f_82481_,
                2,
                0.20D,
                0.10D,
                0.20D,
                0.012D
        );
    }

    /**
     * Lays 13 particles along a 112-degree arc of radius 4.55 around center. Each point moves
     * sideways by sin(angle) × radius and back by (1 - cos(angle)) × radius, so the ends curve
     * behind the centre. At ±56 degrees, a point sits about 3.77 to the side and 2.0 behind.
     */
    private static void spawnFlameSlashBlade(
            ServerLevel level,
            Vec3 center,
            Vec3 direction
    ) {
        Vec3 horizontalDirection =
                new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        // A vertical direction has no horizontal part and cannot be normalised, so nothing is
        // drawn.
        if (horizontalDirection.m_82556_() <= 0.000001D) {
            return;
        }

        horizontalDirection = horizontalDirection.m_82541_();

        // Right-hand perpendicular on the ground: a heading of (0, 0, 1) gives right = (1, 0, 0).
        Vec3 right =
                new Vec3(horizontalDirection.f_82481_, 0.0D, -horizontalDirection.f_82479_);

        double halfSpan =
                Math.max(0.0D, FLAME_SLASH_HALF_WIDTH - FLAME_SLASH_VFX_EDGE_INSET);
        double halfArcRadians =
                Math.toRadians(FLAME_SLASH_VFX_ARC_DEGREES * 0.5D);
        double arcRadius =
                Math.max(FLAME_SLASH_VFX_ARC_RADIUS, halfSpan);

        for (int i = 0; i < FLAME_SLASH_VFX_SEGMENTS; i++) {
            // Maps index 0 to -1, index 6 to 0 and index 12 to +1, so the arc is symmetric about
            // the heading.
            double normalized =
                    (i / (double) (FLAME_SLASH_VFX_SEGMENTS - 1)) * 2.0D - 1.0D;
            double angle =
                    normalized * halfArcRadians;
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);

            Vec3 position =
                    center
                            .m_82549_(right.m_82490_(sin * arcRadius))
                            .m_82549_(horizontalDirection.m_82490_(
                                    -(1.0D - cos) * arcRadius
                            ));

            // 弧线正中央热度最高，端点渐弱；切线方向作为粒子朝向传给客户端。
            Vec3 tangent =
                    right.m_82490_(cos)
                            .m_82549_(horizontalDirection.m_82490_(-sin))
                            .m_82541_();
            // Heat is 0.86 at both ends and rises to 0.86 + 0.38 = 1.24 at the centre.
            double heatSignal =
                    0.86D + (1.0D - Math.abs(normalized)) * 0.38D;

            // With a count of 0, the offset arguments act as one particle's motion vector, so the
            // tangent scaled by heat reaches the client as a direction and strength rather than a
            // random spread.
            level.m_8767_(
                    ModParticles.NETHERITE_FLAME_SLASH,
                    position.f_82479_,
                    position.f_82480_,
                    position.f_82481_,
                    0,
                    tangent.f_82479_ * heatSignal,
                    0.0D,
                    tangent.f_82481_ * heatSignal,
                    1.0D
            );
        }
    }

    /**
     * Hit effect at 55% of the target's height; drawn once per target per wave, because the wave's
     * hit set filters repeats.
     */
    private static void spawnFlameSlashHitSpark(
            ServerLevel level,
            LivingEntity target
    ) {
        Vec3 center =
                target.m_20182_().m_82520_(
                        0.0D,
                        target.m_20206_() * 0.55D,
                        0.0D
                );

        level.m_8767_(
                ParticleTypes.f_123744_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.28D,
                0.32D,
                0.28D,
                0.025D
        );
        level.m_8767_(
                ParticleTypes.f_123756_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                2,
                0.18D,
                0.20D,
                0.18D,
                0.0D
        );
    }

    /**
     * Impact effect at the exact point the clip reported. It only runs when the wave was stopped
     * by a block.
     */
    private static void spawnFlameSlashWallImpact(
            ServerLevel level,
            Vec3 position
    ) {
        level.m_8767_(
                ParticleTypes.f_123762_,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                4,
                0.24D,
                0.24D,
                0.24D,
                0.020D
        );
        level.m_8767_(
                ParticleTypes.f_123744_,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                4,
                0.22D,
                0.22D,
                0.22D,
                0.020D
        );
    }

    /**
     * Passing null as the excluded player sends both sounds to every nearby client, the caster
     * included.
     */
    private static void playFlameSlashCastSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.85F,
                0.74F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS,
                0.78F,
                0.82F
        );
    }

    /**
     * The inferno and heat multipliers are kept as separate locals because they scale both the
     * damage and the extra damage taken. As with the other skills, the readiness and spirit checks
     * come before any state is created.
     */
    public static boolean activateMoltenSever(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        double infernoReleaseMultiplier =
                NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        double heatEffectMultiplier =
                NetheriteSwordState.getHeatEffectMultiplier(player);
        qualityMultiplier *=
                infernoReleaseMultiplier * heatEffectMultiplier;

        if (!moltenSeverReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, MOLTEN_SEVER_SPIRIT_COST)) {
            return false;
        }

        // Same flat heading as the flame slash, taken from yaw alone so that looking up or down
        // does not tilt the rift.
        double yaw = Math.toRadians(player.m_146908_());
        Vec3 direction =
                new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)).m_82541_();

        // The rift starts 0.35 blocks ahead of the body-height point; this point is the origin of
        // every later hit segment.
        Vec3 start =
                player.m_20182_()
                        .m_82520_(0.0D, player.m_20206_() * 0.58D, 0.0D)
                        .m_82549_(direction.m_82490_(0.35D));

        // 从剑身前端沿朝向发出裂隙，并用方块碰撞裁剪穿墙距离。
        // 逻辑判定和视觉裂痕共享这一条线段。
        Vec3 attemptedEnd = start.m_82549_(direction.m_82490_(MOLTEN_SEVER_RANGE));
        HitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                start,
                attemptedEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // The clipped end sets visibleLength, which limits both the hit segments and the number of
        // steps.
        Vec3 end =
                blockHit.m_6662_() == HitResult.Type.BLOCK
                        ? blockHit.m_82450_()
                        : attemptedEnd;

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;

        if (data != null) {
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("molten_sever");
            double additionalMultiplier =
                    Math.abs(baseQualityMultiplier) < 0.0001D
                            ? 1.0D
                            : qualityMultiplier / baseQualityMultiplier;

            effectMultiplier = data.getUsableSkillEffectMultiplier("molten_sever") * additionalMultiplier;
        }

        // No damage happens here. Every hit comes later from tickMoltenSeverRiftTrail, one step at
        // a time.
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Only the vulnerability bonus above 1.0 is scaled, not the base. See the constant for a
        // worked example.
        float receivedDamageMultiplier =
                1.0F
                        + (MOLTEN_SEVER_DAMAGE_TAKEN_MULTIPLIER - 1.0F)
                        * (float) infernoReleaseMultiplier
                        * (float) heatEffectMultiplier;

        startMoltenSeverRiftTrail(
                player,
                direction,
                start,
                start.m_82554_(end),
                effectMultiplier,
                receivedDamageMultiplier
        );

        // The sound plays and the cooldown starts even when the rift is cut to a single step by a
        // nearby wall.
        playMoltenSeverSound(player);
        startMoltenSeverCooldown(player);

        return true;
    }

    /**
     * Same two-gate check as the other skills: the persisted cooldown and the in-memory end tick.
     */
    private static boolean moltenSeverReady(ServerPlayer player) {
        Long cooldownEnd =
                MOLTEN_SEVER_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "molten_sever")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    /**
     * Stores the end tick and sends the same duration to the client.
     */
    private static void startMoltenSeverCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(player, MOLTEN_SEVER_COOLDOWN);

        MOLTEN_SEVER_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "molten_sever",
                effectiveCooldown
        );
    }

    /**
     * Runs at default priority, so the cloak and mark handlers, which use LOWEST, see the
     * amplified amount. The multiplier applies to any positive, non-cancelled damage from any
     * source while the window lasts.
     */
    @SubscribeEvent
    public static void onMoltenSeverLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();

        // State lives only on the server, so events raised on the client side are ignored.
        if (target.m_9236_().f_46443_) {
            return;
        }

        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        // 熔断命中后的易伤：持续时间内放大目标受到的伤害，到期后移除。
        MoltenSeverState state =
                MOLTEN_SEVER_STATES.get(target.m_20148_());

        if (state == null) {
            return;
        }

        long now = target.m_9236_().m_46467_();

        // An expired entry is removed on the first damage after its end tick, and that damage is
        // left unchanged.
        if (now >= state.endTime) {
            MOLTEN_SEVER_STATES.remove(target.m_20148_());
            return;
        }

        event.setAmount(
                event.getAmount() * state.receivedDamageMultiplier
        );
    }

    /**
     * Clears expired vulnerability even for targets that are never hurt again, so the map does not
     * keep stale entries.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_) {
            return;
        }

        MoltenSeverState state =
                MOLTEN_SEVER_STATES.get(entity.m_20148_());

        if (state == null) {
            return;
        }

        // 只清除已经到期的易伤状态。
        if (entity.m_9236_().m_46467_() >= state.endTime) {
            MOLTEN_SEVER_STATES.remove(entity.m_20148_());
        }
    }

    /**
     * Finds enemies near a rift segment. A box around the segment, padded by half-width + 0.75 and
     * half-height + 0.75, gives candidates. Each candidate's mid-body point is projected onto the
     * segment and tested against a horizontal radius and a vertical band. Finally a ray from start
     * to the target must not hit a block.
     */
    private static List<LivingEntity> getMoltenSeverTargets(
            ServerPlayer player,
            Vec3 start,
            Vec3 end
    ) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();

        AABB area = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82377_(
                MOLTEN_SEVER_HALF_WIDTH + 0.75D,
                MOLTEN_SEVER_HALF_HEIGHT + 0.75D,
                MOLTEN_SEVER_HALF_WIDTH + 0.75D
        );

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    // Only living entities of type Enemy other than the caster count; other
                    // players and neutral mobs are never hit.
                    if (
                            entity == player
                                    || !entity.m_6084_()
                                    || !(entity instanceof Enemy)
                    ) {
                        return false;
                    }

                    Vec3 point =
                            entity.m_20182_().m_82520_(
                                    0.0D,
                                    entity.m_20206_() * 0.50D,
                                    0.0D
                            );

                    // t is the projection as a fraction of the segment. It is forced to 0 for a
                    // segment shorter than 0.01 blocks, so a tiny segment tests against its start
                    // point.
                    double t =
                            segmentLengthSqr <= 0.0001D
                                    ? 0.0D
                                    : point
                                    .m_82546_(start)
                                    .m_82526_(segment)
                                    / segmentLengthSqr;

                    // t is rejected outside [0, 1] rather than clamped, so an entity slightly
                    // behind the start or past the end of this segment is not hit by this step.
                    if (t < 0.0D || t > 1.0D) {
                        return false;
                    }

                    Vec3 closest = start.m_82549_(segment.m_82490_(t));
                    Vec3 difference = point.m_82546_(closest);
                    // Horizontal and vertical distances are checked separately, so tall targets
                    // are not penalised for their height the way a 3D distance would penalise
                    // them.
                    double horizontalDistance = Math.sqrt(
                            difference.f_82479_ * difference.f_82479_
                                    + difference.f_82481_ * difference.f_82481_
                    );

                    // 宽度贴合裂痕本体，高度按目标身高的四分之一放宽。
                    if (
                            horizontalDistance
                                    > MOLTEN_SEVER_HALF_WIDTH
                                    + entity.m_20205_() * 0.5D
                    ) {
                        return false;
                    }

                    if (
                            Math.abs(difference.f_82480_)
                                    > MOLTEN_SEVER_HALF_HEIGHT
                                    + entity.m_20206_() * 0.25D
                    ) {
                        return false;
                    }

                    // The sight ray starts at the segment start, not at the player, so each step
                    // checks for walls from its own stretch of ground.
                    HitResult sightHit = player.m_9236_().m_45547_(new ClipContext(
                            start,
                            point,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            player
                    ));

                    return sightHit.m_6662_() != HitResult.Type.BLOCK;
                }
        );
    }

    /**
     * Stores a trail that tickMoltenSeverRiftTrail reveals over time. The previous trail is
     * removed first, so even the early return below leaves no stale trail. maxSteps is
     * ceil(visibleLength) clamped to 1..6: a full 6.0 gives six steps, while a wall at 2.3 gives
     * three.
     */
    private static void startMoltenSeverRiftTrail(
            ServerPlayer player,
            Vec3 direction,
            Vec3 attackStart,
            double visibleLength,
            double effectMultiplier,
            float receivedDamageMultiplier
    ) {
        MOLTEN_SEVER_RIFT_TRAILS.remove(player.m_20148_());

        Vec3 horizontalDirection =
                new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        // The caller always passes a flat unit vector, but a vertical direction would end the rift
        // here with no steps.
        if (horizontalDirection.m_82556_() <= 0.000001D) {
            return;
        }

        horizontalDirection = horizontalDirection.m_82541_();

        int maxSteps =
                Math.min(
                        MOLTEN_SEVER_RIFT_MAX_STEPS,
                        Math.max(
                                1,
                                (int) Math.ceil(
                                        Math.max(0.0D, visibleLength)
                                )
                        )
                );

        // 裂痕逐段向前撕开并命中；命中目标的易伤由 MOLTEN_SEVER_STATES 维持。
        MOLTEN_SEVER_RIFT_TRAILS.put(
                player.m_20148_(),
                new MoltenSeverRiftTrail(
                        attackStart.f_82479_,
                        player.m_20186_(),
                        attackStart.f_82481_,
                        attackStart,
                        horizontalDirection,
                        visibleLength,
                        player.m_9236_().m_46467_(),
                        maxSteps,
                        effectMultiplier,
                        receivedDamageMultiplier
                )
        );
    }

    /**
     * Works out how many steps should exist by now, min(maxSteps, elapsed / 2 + 1), and spawns any
     * missing ones in order, drawing each step before damaging with it. Elapsed 0 gives step 1,
     * elapsed 4 gives three steps, and elapsed 10 gives all six. The loop catches up if ticks were
     * missed.
     */
    private static void tickMoltenSeverRiftTrail(ServerPlayer player) {
        MoltenSeverRiftTrail trail =
                MOLTEN_SEVER_RIFT_TRAILS.get(player.m_20148_());

        if (trail == null) {
            return;
        }

        ServerLevel level = player.m_284548_();
        long elapsed = level.m_46467_() - trail.startTime;
        int shouldHaveSpawned = Math.min(
                trail.maxSteps,
                (int) (elapsed / MOLTEN_SEVER_RIFT_STEP_INTERVAL_TICKS) + 1
        );

        while (trail.spawnedSteps < shouldHaveSpawned) {
            int step = trail.spawnedSteps + 1;

            spawnMoltenSeverRiftStep(level, trail, step);
            damageMoltenSeverRiftStep(player, trail, step);

            trail.spawnedSteps++;
        }

        // Removed once the last step is spawned; any vulnerability it applied lives on separately
        // in MOLTEN_SEVER_STATES.
        if (trail.spawnedSteps >= trail.maxSteps) {
            MOLTEN_SEVER_RIFT_TRAILS.remove(player.m_20148_());
        }
    }

    /**
     * Each step damages only the stretch from the previous hit front to its own front, so
     * consecutive steps cover the rift without overlap. With a visible length of 6.0, the fronts
     * are 1.0, 2.0, 3.0, 4.0, 5.0 and 6.0. With a wall at 2.3, step 3's front is clamped to 2.3.
     */
    private static void damageMoltenSeverRiftStep(
            ServerPlayer player,
            MoltenSeverRiftTrail trail,
            int step
    ) {
        // 每一格只对新暴露出来的裂痕线段结算一次，而不是每 tick 反复扫描整条裂痕。
        // 判定前端比视觉落点多向前补偿 0.35 格。
        double visualDistance =
                MOLTEN_SEVER_RIFT_FIRST_OFFSET
                        + (step - 1)
                        * MOLTEN_SEVER_RIFT_STEP_DISTANCE;
        visualDistance =
                Math.min(Math.max(0.0D, trail.visibleLength), visualDistance);
        double hitEndDistance =
                Math.min(
                        trail.visibleLength,
                        visualDistance + MOLTEN_SEVER_RIFT_HIT_FRONT_PADDING
                );

        // A front that cannot move past the last one (for example when clamped at visibleLength)
        // does nothing.
        if (hitEndDistance <= trail.lastHitDistance + 0.0001D) {
            return;
        }

        Vec3 segmentStart =
                trail.attackStart.m_82549_(
                        trail.direction.m_82490_(trail.lastHitDistance)
                );
        Vec3 segmentEnd =
                trail.attackStart.m_82549_(
                        trail.direction.m_82490_(hitEndDistance)
                );

        List<LivingEntity> targets =
                getMoltenSeverTargets(player, segmentStart, segmentEnd);
        float damage =
                MOLTEN_SEVER_BASE_DAMAGE
                        * (float) trail.effectMultiplier;
        // The vulnerability window runs 240 ticks from this step. A target hit again later gets a
        // fresh window, and a rift from another caster overwrites it with that caster's
        // multiplier.
        long effectEndTime =
                player.m_9236_().m_46467_()
                        + MOLTEN_SEVER_DURATION;

        for (LivingEntity target : targets) {
            // The trail's own hit set makes each target take damage from one trail at most once,
            // even when the padded segments overlap its body.
            if (!trail.hitTargets.add(target.m_20148_())) {
                continue;
            }

            LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
            target.m_20254_(MOLTEN_SEVER_FIRE_SECONDS);
            spawnMoltenSeverHitVfx(
                    player.m_284548_(),
                    target,
                    trail.direction
            );

            // Stored only after the damage, so the rift's own hit is not amplified, but damage
            // after it is.
            MOLTEN_SEVER_STATES.put(
                    target.m_20148_(),
                    new MoltenSeverState(
                            effectEndTime,
                            trail.receivedDamageMultiplier
                    )
            );
        }

        // Moved forward even when nothing was hit, so the next step starts where this one ended.
        trail.lastHitDistance = hitEndDistance;
    }

    /**
     * Draws one step at the same distance formula the damage uses, so visuals and hits line up. Y
     * comes from a ground search near the player's height, not from the raised attack line.
     */
    private static void spawnMoltenSeverRiftStep(
            ServerLevel level,
            MoltenSeverRiftTrail trail,
            int step
    ) {
        double distance =
                MOLTEN_SEVER_RIFT_FIRST_OFFSET
                        + (step - 1)
                        * MOLTEN_SEVER_RIFT_STEP_DISTANCE;
        distance =
                Math.min(Math.max(0.0D, trail.visibleLength), distance);

        double x =
                trail.originX
                        + trail.direction.f_82479_ * distance;
        double z =
                trail.originZ
                        + trail.direction.f_82481_ * distance;
        double groundY =
                findMoltenSeverGroundY(
                        level,
                        x,
                        trail.originY,
                        z
                );

        // 裂隙主体贴地发射，首段热度更高。
        double centerHeat = (step == 1) ? 1.24D : 1.12D;
        level.m_8767_(
                ModParticles.NETHERITE_MOLTEN_SEVER,
                x,
                groundY + MOLTEN_SEVER_RIFT_SURFACE_OFFSET,
                z,
                0,
                trail.direction.f_82479_ * centerHeat,
                1.0D,
                trail.direction.f_82481_ * centerHeat,
                1.0D
        );

        // 每两步补一条短支流，左右交替，把直线地裂画成交错岩缝。
        if ((step % 2) == 0) {
            boolean left = (step % 4) == 0;
            double sign = left ? -1.0D : 1.0D;
            // Same right-hand perpendicular as the flame slash arc: a heading of (0, 0, 1) gives
            // (1, 0, 0).
            Vec3 right =
                    new Vec3(
                            trail.direction.f_82481_,
                            0.0D,
                            -trail.direction.f_82479_
                    );
            Vec3 branchPosition =
                    new Vec3(x, groundY, z)
                            .m_82549_(right.m_82490_(
                                    sign
                                            * MOLTEN_SEVER_RIFT_BRANCH_OFFSET
                            ));
            Vec3 branchDirection =
                    rotateHorizontal(
                            trail.direction,
                            sign * MOLTEN_SEVER_RIFT_BRANCH_ANGLE_DEGREES
                    );

            level.m_8767_(
                    ModParticles.NETHERITE_MOLTEN_SEVER,
                    branchPosition.f_82479_,
                    groundY + MOLTEN_SEVER_RIFT_SURFACE_OFFSET + 0.002D,
                    branchPosition.f_82481_,
                    0,
                    branchDirection.f_82479_ * 0.98D,
                    0.58D,
                    branchDirection.f_82481_ * 0.98D,
                    1.0D
            );
        }

        // 每段附带少量原版火焰、熔岩与烟雾粒子。
        level.m_8767_(
                ParticleTypes.f_123744_,
                x,
                groundY + 0.14D,
                z,
                4,
                0.12D,
                0.28D,
                0.12D,
                0.018D
        );
        // Odd steps (1, 3, 5) add one more particle type, which thins it out along the rift.
        if ((step % 2) == 1) {
            level.m_8767_(
                    ParticleTypes.f_123756_,
                    x,
                    groundY + 0.06D,
                    z,
                    1,
                    0.08D,
                    0.04D,
                    0.08D,
                    0.0D
            );
        }
        level.m_8767_(
                ParticleTypes.f_123762_,
                x,
                groundY + 0.10D,
                z,
                2,
                0.10D,
                0.08D,
                0.10D,
                0.008D
        );
    }

    /**
     * Rotates a direction around the vertical axis by the given degrees, drops any Y part and
     * normalises. Rotating (0, 0, 1) by 90 degrees gives (-1, 0, 0).
     */
    private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        return new Vec3(
                direction.f_82479_ * cos - direction.f_82481_ * sin,
                0.0D,
                direction.f_82479_ * sin + direction.f_82481_ * cos
        ).m_82541_();
    }

    /**
     * Checks six block positions, from one above startY + 0.10 down to four below it, and returns
     * the top of the first collision shape found: a full block at y 63 gives 64.0, and a bottom
     * slab gives 63.5. Positions whose block is empty, or has an empty collision shape, are
     * skipped.
     */
    private static double findMoltenSeverGroundY(
            ServerLevel level,
            double x,
            double startY,
            double z
    ) {
        // 向下寻找第一处可托住粒子的碰撞面；找不到时沿用起始高度。
        for (int offset = -1; offset <= 4; offset++) {
            BlockPos pos =
                    BlockPos.m_274561_(x, startY + 0.10D - offset, z);
            BlockState state = level.m_8055_(pos);

            if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) {
                continue;
            }

            VoxelShape shape = state.m_60812_(level, pos);

            return pos.m_123342_()
                    + shape.m_83297_(Direction.Axis.Y);
        }

        return startY;
    }

    /**
     * Hit effect around the target's body centre plus a puff at its feet, drawn once per target
     * per trail.
     */
    private static void spawnMoltenSeverHitVfx(
            ServerLevel level,
            LivingEntity target,
            Vec3 direction
    ) {
        Vec3 feet = target.m_20182_().m_82520_(0.0D, 0.08D, 0.0D);
        Vec3 center =
                target.m_20182_().m_82520_(
                        0.0D,
                        target.m_20206_() * 0.52D,
                        0.0D
                );

        level.m_8767_(
                ParticleTypes.f_123744_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                7,
                0.24D,
                0.34D,
                0.24D,
                0.025D
        );
        level.m_8767_(
                ParticleTypes.f_123756_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                2,
                0.14D,
                0.18D,
                0.14D,
                0.0D
        );
        level.m_8767_(
                ParticleTypes.f_123762_,
                feet.f_82479_,
                feet.f_82480_,
                feet.f_82481_,
                3,
                0.18D,
                0.08D,
                0.18D,
                0.010D
        );
    }

    /**
     * Two sounds at the caster's block position that everyone nearby hears, including the caster.
     */
    private static void playMoltenSeverSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.82F,
                1.38F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS,
                0.66F,
                1.55F
        );
    }

    /**
     * Deals the initial burst right away to every enemy within the radius and in sight of the
     * centre. It then anchors a zone at the cast position, which stays there even if the player
     * moves. Replacing an earlier zone discards that zone's lift displays first, so they do not
     * linger in the world.
     */
    public static boolean activateGeothermal(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!geothermalReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, GEOTHERMAL_SPIRIT_COST)) {
            return false;
        }

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;

        if (data != null) {
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("geothermal");
            double additionalMultiplier =
                    Math.abs(baseQualityMultiplier) < 0.0001D
                            ? 1.0D
                            : qualityMultiplier / baseQualityMultiplier;

            effectMultiplier = data.getUsableSkillEffectMultiplier("geothermal") * additionalMultiplier;
        }

        ServerLevel level = player.m_284548_();
        // The centre is the player's position at cast time, and every later search and eruption
        // uses this stored point.
        Vec3 center = player.m_20182_();
        long now = level.m_46467_();
        List<LivingEntity> initialTargets =
                getGeothermalTargets(level, player, center);
        float initialDamage =
                GEOTHERMAL_INITIAL_DAMAGE
                        * (float) effectMultiplier;

        // This burst does not use the eruption's knockback reset, so any knockback the damage
        // helper applies stays.
        for (LivingEntity target : initialTargets) {
            LegacyEchoEffectManager.dealSkillDamage(player, target, initialDamage);
            target.m_20254_(GEOTHERMAL_FIRE_SECONDS);
        }

        GeothermalZone zone =
                createGeothermalZone(level, center, now, effectMultiplier);
        GeothermalZone previousZone = GEOTHERMAL_ZONES.put(player.m_20148_(), zone);

        if (previousZone != null) {
            discardGeothermalLiftBlocks(previousZone);
        }

        // The activation effect draws vents, boundary and lifts immediately instead of waiting for
        // the first refresh interval.
        spawnGeothermalActivationVfx(level, player, zone);
        playGeothermalCastSound(player);
        startGeothermalCooldown(player);

        return true;
    }

    /**
     * Same two-gate readiness check as the other skills.
     */
    private static boolean geothermalReady(ServerPlayer player) {
        Long cooldownEnd =
                GEOTHERMAL_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "geothermal")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    /**
     * Stores the end tick and sends the duration to the client.
     */
    private static void startGeothermalCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(player, GEOTHERMAL_COOLDOWN);

        GEOTHERMAL_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "geothermal",
                effectiveCooldown
        );
    }

    /**
     * Advances the zone once per tick. Lifts are updated every tick; eruptions, vent markers, the
     * boundary and smoke each run when their next tick is due, and only while now is at or before
     * endTime. The zone and its displays are removed once now passes endTime, or straight away if
     * the caster is in a different level.
     */
    private static void tickGeothermalZone(ServerPlayer player) {
        GeothermalZone zone =
                GEOTHERMAL_ZONES.get(player.m_20148_());

        if (zone == null) {
            return;
        }

        if (player.m_284548_() != zone.level) {
            discardGeothermalLiftBlocks(zone);
            GEOTHERMAL_ZONES.remove(player.m_20148_());
            return;
        }

        long now = zone.level.m_46467_();
        updateGeothermalLiftBlocks(zone, now);

        if (now <= zone.endTime && now >= zone.nextEruptionTime) {
            eruptGeothermalVents(player, zone);
            // The eruption time moves by a fixed 20 ticks rather than from now, so eruptions stay
            // on the cast + 20n schedule even if a tick was late.
            zone.nextEruptionTime += GEOTHERMAL_ERUPTION_INTERVAL;
        }

        if (now <= zone.endTime && now >= zone.nextVentRefreshTime) {
            refreshGeothermalVentMarkers(zone);
            // Other refreshes schedule from now, so a late tick delays the ones after it.
            zone.nextVentRefreshTime = now + GEOTHERMAL_VENT_REFRESH_INTERVAL;
        }

        if (now <= zone.endTime && now >= zone.nextBoundaryRefreshTime) {
            refreshGeothermalBoundary(zone, false);
            zone.nextBoundaryRefreshTime =
                    now + GEOTHERMAL_BOUNDARY_REFRESH_INTERVAL;
        }

        if (now <= zone.endTime && now >= zone.nextAmbientSmokeTime) {
            spawnGeothermalAmbientSmoke(zone);
            zone.nextAmbientSmokeTime =
                    now + GEOTHERMAL_AMBIENT_SMOKE_INTERVAL;
        }

        // Checked after the refreshes, so the final eruption at exactly endTime still fires before
        // the zone is removed on the next tick.
        if (now > zone.endTime) {
            discardGeothermalLiftBlocks(zone);
            GEOTHERMAL_ZONES.remove(player.m_20148_());
        }
    }

    /**
     * Returns enemies inside a vertical cylinder of radius 5 (plus half the target's width) and
     * height ±3 around the centre, with a clear block ray from 0.8 above the centre to the
     * target's mid-body. Eruptions use this as the candidate list before each vent's own range
     * check.
     */
    private static List<LivingEntity> getGeothermalTargets(
            ServerLevel level,
            ServerPlayer player,
            Vec3 center
    ) {
        AABB area = new AABB(
                center.f_82479_ - GEOTHERMAL_RADIUS,
                center.f_82480_ - 3.0D,
                center.f_82481_ - GEOTHERMAL_RADIUS,
                center.f_82479_ + GEOTHERMAL_RADIUS,
                center.f_82480_ + 3.0D,
                center.f_82481_ + GEOTHERMAL_RADIUS
        );

        Vec3 sightStart =
                center.m_82520_(0.0D, 0.80D, 0.0D);

        return level.m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    if (
                            entity == player
                                    || !entity.m_6084_()
                                    || !(entity instanceof Enemy)
                    ) {
                        return false;
                    }

                    double dx = entity.m_20185_() - center.f_82479_;
                    double dz = entity.m_20189_() - center.f_82481_;
                    double allowedRadius =
                            GEOTHERMAL_RADIUS
                                    + entity.m_20205_() * 0.5D;

                    if (dx * dx + dz * dz > allowedRadius * allowedRadius) {
                        return false;
                    }

                    // The vertical test uses the entity's Y coordinate against the centre's Y, not
                    // its mid-body point.
                    if (Math.abs(entity.m_20186_() - center.f_82480_) > 3.0D) {
                        return false;
                    }

                    Vec3 targetPoint =
                            entity.m_20182_().m_82520_(
                                    0.0D,
                                    entity.m_20206_() * 0.50D,
                                    0.0D
                            );

                    // The ray ignores fluids and only hits block colliders, so targets behind
                    // glass or solid walls are left out, while targets in water are still hit.
                    HitResult hit = level.m_45547_(new ClipContext(
                            sightStart,
                            targetPoint,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            player
                    ));

                    return hit.m_6662_() != HitResult.Type.BLOCK;
                }
        );
    }

    /**
     * Builds all vents, boundary points and lifts at once. The first eruption is due at now + 20
     * and vent markers refresh at now, while the boundary and smoke wait 9 and 12 ticks.
     */
    private static GeothermalZone createGeothermalZone(
            ServerLevel level,
            Vec3 center,
            long now,
            double effectMultiplier
    ) {
        List<GeothermalVent> vents =
                createGeothermalVents(level, center);
        List<Vec3> boundaryPoints =
                createGeothermalBoundaryPoints(level, center);
        List<GeothermalLiftBlock> liftBlocks =
                createGeothermalLiftBlocks(level, center, now);

        return new GeothermalZone(
                level,
                center,
                now + GEOTHERMAL_DURATION,
                now + GEOTHERMAL_ERUPTION_INTERVAL,
                now + GEOTHERMAL_ERUPTION_INTERVAL
                        - GEOTHERMAL_ERUPTION_WARNING_LEAD,
                now,
                now + GEOTHERMAL_BOUNDARY_REFRESH_INTERVAL,
                now + GEOTHERMAL_AMBIENT_SMOKE_INTERVAL,
                vents,
                boundaryPoints,
                liftBlocks,
                effectMultiplier
        );
    }

    /**
     * Places up to nine vents in a ring. Each attempt takes angular slot attempts % 9, 40 degrees
     * apart from a random phase, plus up to ±0.21 radians of jitter. Slots 0 to 4 go on the outer
     * band (radius 4.05 to 4.55), slots 5 to 8 on the inner band (2.15 to 3.35). Each point is
     * dropped if no ground is found or if it lies within 1.2 of an earlier vent.
     */
    private static List<GeothermalVent> createGeothermalVents(
            ServerLevel level,
            Vec3 center
    ) {
        List<GeothermalVent> vents = new ArrayList<>();
        double phase =
                level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int attempts = 0;

        while (
                vents.size() < GEOTHERMAL_VENT_COUNT
                        && attempts < 48
                ) {
            // 每轮 9 个位置中 5 个靠外缘，其余落在内侧。
            double normalized =
                    (attempts % GEOTHERMAL_VENT_COUNT)
                            / (double) GEOTHERMAL_VENT_COUNT;
            double angle =
                    phase
                            + normalized * Math.PI * 2.0D
                    + (level.f_46441_.m_188500_() - 0.5D) * 0.42D;
            // 9 × 5 / 9 is integer arithmetic giving 5, so exactly five of every nine slots are
            // outer.
            boolean outerVent =
                    (attempts % GEOTHERMAL_VENT_COUNT)
                            < (GEOTHERMAL_VENT_COUNT * 5 / 9);
            double radius =
                    outerVent
                            ? 4.05D
                            + level.f_46441_.m_188500_() * 0.50D
                            : 2.15D
                            + level.f_46441_.m_188500_() * 1.20D;
            radius =
                    Mth.m_14008_(
                            radius,
                            GEOTHERMAL_VENT_MIN_RADIUS,
                            GEOTHERMAL_VENT_MAX_RADIUS
                    );
            Vec3 rawPoint =
                    center.m_82520_(
                            Math.cos(angle) * radius,
                            0.0D,
                            Math.sin(angle) * radius
                    );
            Vec3 ground =
                    findGeothermalGroundPoint(level, rawPoint);
            // Counted before the ground check, so failed ground searches also use up the 48
            // attempts.
            attempts++;

            if (ground == null) {
                continue;
            }

            boolean tooClose = false;

            // Compares squared distances against 1.2 squared, which is 1.44, so no square root is
            // needed.
            for (GeothermalVent existing : vents) {
                if (
                        existing.position.m_82557_(ground)
                                < GEOTHERMAL_VENT_MIN_SEPARATION
                                * GEOTHERMAL_VENT_MIN_SEPARATION
                ) {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose) {
                // The stored angle is the direction from the centre, so each vent's crack is drawn
                // pointing outward.
                vents.add(new GeothermalVent(ground, angle));
            }
        }

        return vents;
    }

    /**
     * Samples 36 ground points on the boundary ring. Missing ground leaves gaps, so the list can
     * be shorter than 36, and the hot arcs then index into the shorter list.
     */
    private static List<Vec3> createGeothermalBoundaryPoints(
            ServerLevel level,
            Vec3 center
    ) {
        List<Vec3> points = new ArrayList<>();
        double phase =
                level.f_46441_.m_188500_() * Math.PI * 2.0D;

        for (int i = 0; i < GEOTHERMAL_BOUNDARY_SEGMENTS; i++) {
            double angle =
                    phase
                            + (i / (double) GEOTHERMAL_BOUNDARY_SEGMENTS)
                            * Math.PI
                            * 2.0D;
            double radius =
                    GEOTHERMAL_BOUNDARY_RADIUS
                            + (level.f_46441_.m_188500_() - 0.5D) * 0.18D;
            Vec3 rawPoint =
                    center.m_82520_(
                            Math.cos(angle) * radius,
                            0.0D,
                            Math.sin(angle) * radius
                    );
            Vec3 ground =
                    findGeothermalGroundPoint(level, rawPoint);

            if (ground != null) {
                points.add(ground);
            }
        }

        return points;
    }

    /**
     * Chooses 6 to 8 distinct ground blocks at radius 1.15 to 4.6 and gives each a start delay of
     * 0 to 3 ticks and a rise height of 0.30 to 0.50. It tries at most 48 times, so fewer lifts
     * are possible. The set of used positions prevents two lifts on one block.
     */
    private static List<GeothermalLiftBlock> createGeothermalLiftBlocks(
            ServerLevel level,
            Vec3 center,
            long now
    ) {
        List<GeothermalLiftBlock> lifts = new ArrayList<>();
        Set<BlockPos> usedPositions = new HashSet<>();
        // nextInt(8 - 6 + 1) returns 0, 1 or 2, so the count is 6, 7 or 8.
        int requestedCount =
                GEOTHERMAL_LIFT_MIN_COUNT
                        + level.f_46441_.m_188503_(
                                GEOTHERMAL_LIFT_MAX_COUNT
                                        - GEOTHERMAL_LIFT_MIN_COUNT
                                        + 1
                        );

        for (
                int attempt = 0;
                attempt < 48
                        && lifts.size() < requestedCount;
                attempt++
        ) {
            double angle =
                    level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius =
                    1.15D + level.f_46441_.m_188500_() * 3.45D;
            double x =
                    center.f_82479_ + Math.cos(angle) * radius;
            double z =
                    center.f_82481_ + Math.sin(angle) * radius;
            BlockPos blockPos =
                    findGeothermalGroundBlock(level, x, z, center.f_82480_);

            if (blockPos == null || !usedPositions.add(blockPos)) {
                continue;
            }

            BlockState state = level.m_8055_(blockPos);

            // Re-checks the state with the same two tests the ground search uses before capturing
            // it for the display copy.
            if (state.m_60795_() || state.m_155947_()) {
                continue;
            }

            lifts.add(
                    new GeothermalLiftBlock(
                            blockPos,
                            state,
                            now + level.f_46441_.m_188503_(4),
                            0.30D
                                    + level.f_46441_.m_188500_() * 0.20D
                    )
            );
        }

        return lifts;
    }

    /**
     * Scans from two above the reference height down to six below it, but skips anything above
     * floor(referenceY). For referenceY 64.3 this checks y 64 down to 58. It returns the first
     * block that passes both state checks and has a non-empty collision shape, or null.
     */
    private static BlockPos findGeothermalGroundBlock(
            ServerLevel level,
            double x,
            double z,
            double referenceY
    ) {
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        int startY = Mth.m_14107_(referenceY) + 2;
        int minimumY = Mth.m_14107_(referenceY) - 6;
        int maximumGroundY = Mth.m_14107_(referenceY);

        for (int y = startY; y >= minimumY; y--) {
            if (y > maximumGroundY) {
                continue;
            }

            BlockPos blockPos = new BlockPos(blockX, y, blockZ);
            BlockState state = level.m_8055_(blockPos);

            if (state.m_60795_() || state.m_155947_()) {
                continue;
            }

            VoxelShape collisionShape =
                    state.m_60812_(level, blockPos);

            if (!collisionShape.m_83281_()) {
                return blockPos;
            }
        }

        return null;
    }

    /**
     * Redraws the markers and boundary at activation strength and starts any lifts already due.
     * Every vent gets haze (5 particles on even indexes, 4 on odd) and a spark; every third vent
     * adds two more puffs.
     */
    private static void spawnGeothermalActivationVfx(
            ServerLevel level,
            ServerPlayer player,
            GeothermalZone zone
    ) {
        // 激活时立即刷新裂隙、边界与升降块，并在每处蒸汽口冒出热雾与火星。
        refreshGeothermalVentMarkers(zone);
        refreshGeothermalBoundary(zone, true);
        updateGeothermalLiftBlocks(zone, level.m_46467_());

        for (int i = 0; i < zone.vents.size(); i++) {
            GeothermalVent vent = zone.vents.get(i);

            spawnGeothermalHeatHaze(
                    level,
                    vent,
                    1,
                    i % 2 == 0 ? 5 : 4
            );

            if (i % 3 == 0) {
                level.m_8767_(
                        ParticleTypes.f_123762_,
                        vent.position.f_82479_,
                        vent.position.f_82480_ + 0.05D,
                        vent.position.f_82481_,
                        2,
                        0.055D,
                        0.026D,
                        0.055D,
                        0.010D
                );
                level.m_8767_(
                        ParticleTypes.f_123783_,
                        vent.position.f_82479_,
                        vent.position.f_82480_ + 0.05D,
                        vent.position.f_82481_,
                        2,
                        0.070D,
                        0.040D,
                        0.070D,
                        0.006D
                );
            }

            double sparkVelocityX =
                    (level.f_46441_.m_188500_() - 0.5D) * 0.055D;
            double sparkVelocityY =
                    0.065D + level.f_46441_.m_188500_() * 0.035D;
            double sparkVelocityZ =
                    (level.f_46441_.m_188500_() - 0.5D) * 0.055D;

            level.m_8767_(
                    ModParticles.NETHERITE_GEOTHERMAL_SPARK,
                    vent.position.f_82479_,
                    vent.position.f_82480_ + 0.070D,
                    vent.position.f_82481_,
                    0,
                    sparkVelocityX,
                    sparkVelocityY,
                    sparkVelocityZ,
                    1.0D
            );
        }
    }

    /**
     * Every vent gets an inactive crack marker and two small haze particles; the eruption later
     * redraws the chosen vents as active.
     */
    private static void refreshGeothermalVentMarkers(GeothermalZone zone) {
        for (GeothermalVent vent : zone.vents) {
            spawnGeothermalVentParticle(zone.level, vent, false);
            spawnGeothermalHeatHaze(zone.level, vent, 0, 2);
        }
    }

    /**
     * Draws dim dust on the boundary and four brighter hot arcs that travel around it. Each arc's
     * starting index comes from the zone centre, spaced 9 points apart. Arc k moves one point
     * every (2 + k) refreshes, with even arcs moving forward and odd arcs backward. On activation
     * every point is drawn at higher intensity.
     */
    private static void refreshGeothermalBoundary(
            GeothermalZone zone,
            boolean activation
    ) {
        DustParticleOptions boundaryDust =
                new DustParticleOptions(
                        new Vector3f(
                                activation
                                        ? 1.0F
                                        : 0.88F,
                                activation
                                        ? 0.24F
                                        : 0.11F,
                                0.014F
                        ),
                        activation
                                ? 0.76F
                                : 0.48F
                );
        DustParticleOptions hotDust =
                new DustParticleOptions(
                        new Vector3f(
                                1.0F,
                                activation
                                        ? 0.42F
                                        : 0.26F,
                                0.018F
                        ),
                        activation
                                ? 0.92F
                                : 0.74F
                );
        int pointCount = zone.boundaryPoints.size();

        if (pointCount <= 0) {
            return;
        }

        // Based on absolute game time, not zone age, so the arcs' positions depend on when the
        // zone was cast.
        long refreshStep =
                zone.level.m_46467_() / GEOTHERMAL_BOUNDARY_REFRESH_INTERVAL;
        int[] hotArcCenters =
                new int[GEOTHERMAL_BOUNDARY_HOT_ARC_COUNT];
        // For a centre of (10.5, -3.2): 136.5 - 60.8 = 75.7, floored to 75; with 36 points the
        // arcs start at 3, 12, 21 and 30.
        int centerSeed =
                Mth.m_14107_(zone.center.f_82479_ * 13.0D + zone.center.f_82481_ * 19.0D);

        for (int arc = 0; arc < GEOTHERMAL_BOUNDARY_HOT_ARC_COUNT; arc++) {
            int base =
                    Math.floorMod(
                            centerSeed
                                    + arc
                                    * (GEOTHERMAL_BOUNDARY_SEGMENTS
                                    / GEOTHERMAL_BOUNDARY_HOT_ARC_COUNT),
                            pointCount
                    );
            int direction = (arc % 2 == 0) ? 1 : -1;
            int speedDivisor = 2 + arc;
            int movement =
                    (int) (refreshStep / speedDivisor) * direction;
            hotArcCenters[arc] =
                    Math.floorMod(base + movement, pointCount);
        }

        for (int i = 0; i < pointCount; i++) {
            Vec3 point = zone.boundaryPoints.get(i);
            boolean hotArc = false;

            // A point is hot when its wrap-around index distance to any arc centre is at most 2.
            for (int center : hotArcCenters) {
                if (
                        circularGeothermalBoundaryDistance(i, center, pointCount)
                                <= GEOTHERMAL_BOUNDARY_HOT_ARC_HALF_WIDTH
                ) {
                    hotArc = true;
                    break;
                }
            }

            // Outside activation, only points whose index parity matches the refresh step's parity
            // get dust, so each refresh draws half the ring and the halves alternate.
            if (activation || ((i & 1L) == (refreshStep & 1L))) {
                double jitterX =
                        (zone.level.f_46441_.m_188500_() - 0.5D) * 0.045D;
                double jitterZ =
                        (zone.level.f_46441_.m_188500_() - 0.5D) * 0.045D;

                zone.level.m_8767_(
                        boundaryDust,
                        point.f_82479_ + jitterX,
                        point.f_82480_ + 0.045D
                                + zone.level.f_46441_.m_188500_() * 0.018D,
                        point.f_82481_ + jitterZ,
                        hotArc ? 2 : 1,
                        hotArc ? 0.045D : 0.025D,
                        0.014D,
                        hotArc ? 0.045D : 0.025D,
                        0.0D
                );
            }

            if (!hotArc) {
                // 非高温弧段只偶尔冒出热雾。
                if (Math.floorMod(i + (int) refreshStep, 7) == 0) {
                    zone.level.m_8767_(
                            ModParticles.NETHERITE_GEOTHERMAL_HEAT_HAZE,
                            point.f_82479_,
                            point.f_82480_ + 0.070D,
                            point.f_82481_,
                            0,
                            0.0D,
                            0.0D,
                            0.0D,
                            1.0D
                    );
                }
                continue;
            }

            // 4 段高温弧以不同速度沿边界轮转，绘制裂纹、高温尘、热雾与火星。
            zone.level.m_8767_(
                    ModParticles.NETHERITE_GEOTHERMAL_CRACK,
                    point.f_82479_,
                    point.f_82480_ + GEOTHERMAL_VENT_SURFACE_OFFSET,
                    point.f_82481_,
                    0,
                    0.0D,
                    1.5D + zone.level.f_46441_.m_188500_() * 1.5D,
                    0.0D,
                    1.0D
            );
            zone.level.m_8767_(
                    hotDust,
                    point.f_82479_,
                    point.f_82480_ + 0.060D,
                    point.f_82481_,
                    activation ? 3 : 2,
                    0.055D,
                    0.022D,
                    0.055D,
                    0.0D
            );
            if (Math.floorMod(i + (int) refreshStep, 2) == 0) {
                zone.level.m_8767_(
                        ModParticles.NETHERITE_GEOTHERMAL_HEAT_HAZE,
                        point.f_82479_,
                        point.f_82480_ + 0.085D,
                        point.f_82481_,
                        0,
                        0.0D,
                        activation
                                ? 1.0D
                                : 0.0D,
                        0.0D,
                        1.0D
                );
            }

            if (Math.floorMod(i + (int) refreshStep, 3) == 0) {
                double sparkX =
                        (zone.level.f_46441_.m_188500_() - 0.5D) * 0.055D;
                double sparkY =
                        0.065D + zone.level.f_46441_.m_188500_() * 0.055D;
                double sparkZ =
                        (zone.level.f_46441_.m_188500_() - 0.5D) * 0.055D;

                zone.level.m_8767_(
                        ModParticles.NETHERITE_GEOTHERMAL_SPARK,
                        point.f_82479_,
                        point.f_82480_ + 0.070D,
                        point.f_82481_,
                        0,
                        sparkX,
                        sparkY,
                        sparkZ,
                        1.0D
                );
            }

            // Only during activation, roughly one hot point in five gets an extra flame particle,
            // picked using the centre seed.
            if (
                    activation
                            && Math.floorMod(i + centerSeed, 5) == 0
            ) {
                zone.level.m_8767_(
                        ParticleTypes.f_123744_,
                        point.f_82479_,
                        point.f_82480_ + 0.060D,
                        point.f_82481_,
                        1,
                        0.025D,
                        0.025D,
                        0.025D,
                        0.008D
                );
            }
        }
    }

    /**
     * Index distance on a ring: with size 36, points 1 and 35 are 2 apart by wrapping, not 34.
     */
    private static int circularGeothermalBoundaryDistance(
            int a,
            int b,
            int size
    ) {
        int direct = Math.abs(a - b);

        return Math.min(direct, size - direct);
    }

    /**
     * Moves every started lift along its rise, hold and fall curve and removes it after 13 ticks.
     * The display entity is created on the lift's first due tick, and if creation fails the lift
     * is marked finished instead of retrying. Finished lifts are skipped.
     */
    private static void updateGeothermalLiftBlocks(
            GeothermalZone zone,
            long now
    ) {
        for (GeothermalLiftBlock lift : zone.liftBlocks) {
            if (lift.finished || now < lift.startTime) {
                continue;
            }

            if (lift.display == null) {
                lift.display =
                        createGeothermalLiftDisplay(zone.level, lift);

                if (lift.display == null) {
                    lift.finished = true;
                    continue;
                }

                // The burst particles sit at the block's centre and just above its top face.
                Vec3 liftCenter = Vec3.m_82512_(lift.blockPos);
                zone.level.m_8767_(
                        ParticleTypes.f_123759_,
                        liftCenter.f_82479_,
                        lift.blockPos.m_123342_() + 1.02D,
                        liftCenter.f_82481_,
                        3,
                        0.22D,
                        0.045D,
                        0.22D,
                        0.018D
                );
                zone.level.m_8767_(
                        ParticleTypes.f_123783_,
                        liftCenter.f_82479_,
                        lift.blockPos.m_123342_() + 1.04D,
                        liftCenter.f_82481_,
                        3,
                        0.20D,
                        0.060D,
                        0.20D,
                        0.010D
                );
                for (int spark = 0; spark < 2; spark++) {
                    zone.level.m_8767_(
                            ModParticles.NETHERITE_GEOTHERMAL_SPARK,
                            liftCenter.f_82479_,
                            lift.blockPos.m_123342_() + 1.05D,
                            liftCenter.f_82481_,
                            0,
                            (zone.level.f_46441_.m_188500_() - 0.5D) * 0.075D,
                            0.075D
                                    + zone.level.f_46441_.m_188500_() * 0.055D,
                            (zone.level.f_46441_.m_188500_() - 0.5D) * 0.075D,
                            1.0D
                    );
                }
            }

            long elapsed = now - lift.startTime;
            long riseEnd =
                    GEOTHERMAL_LIFT_RISE_TICKS;
            long holdEnd =
                    riseEnd + GEOTHERMAL_LIFT_HOLD_TICKS;
            long fallEnd =
                    holdEnd + GEOTHERMAL_LIFT_FALL_TICKS;

            double heightOffset;

            // Rise eases out: with riseHeight 0.4 and elapsed 2, progress 0.5 eases to 0.75,
            // giving 0.015 + 0.385 × 0.75 ≈ 0.30.
            if (elapsed <= riseEnd) {
                double progress =
                        Mth.m_14008_(
                                elapsed / (double) GEOTHERMAL_LIFT_RISE_TICKS,
                                0.0D,
                                1.0D
                        );
                double eased =
                        1.0D - Math.pow(1.0D - progress, 2.0D);

                heightOffset =
                        0.015D
                                + (lift.riseHeight - 0.015D) * eased;
            } else if (elapsed <= holdEnd) {
                heightOffset = lift.riseHeight;
            } else if (elapsed <= fallEnd) {
                double progress =
                        Mth.m_14008_(
                                (elapsed - holdEnd)
                                        / (double) GEOTHERMAL_LIFT_FALL_TICKS,
                                0.0D,
                                1.0D
                        );
                double eased =
                        progress * progress * (3.0D - 2.0D * progress);

                heightOffset =
                        lift.riseHeight * (1.0D - eased);
            } else {
                // After the fall, the display is removed unless something already removed it, and
                // the lift is marked finished so it is not spawned again.
                if (lift.display != null && !lift.display.m_213877_()) {
                    lift.display.m_146870_();
                }

                lift.finished = true;
                continue;
            }

            // Placed at the block's integer corner plus the height, so the copy lines up with the
            // real block below it.
            lift.display.m_6034_(
                    lift.blockPos.m_123341_(),
                    lift.blockPos.m_123342_() + heightOffset,
                    lift.blockPos.m_123343_()
            );
        }
    }

    /**
     * Creates a block display copying the lift's block state, with no shadow and a short view
     * range. Its brightness is fixed from the light at the block above, since the inside of a
     * solid block would read as unlit. The brightness is set once at spawn and is not updated as
     * light changes.
     */
    private static Display.BlockDisplay createGeothermalLiftDisplay(
            ServerLevel level,
            GeothermalLiftBlock lift
    ) {
        Display.BlockDisplay display =
                EntityType.f_268573_.m_20615_(level);

        // Entity creation can return null, and the caller then marks the lift finished.
        if (display == null) {
            return null;
        }

        CompoundTag entityTag = new CompoundTag();
        entityTag.m_128365_(
                "block_state",
                NbtUtils.m_129202_(lift.blockState)
        );
        entityTag.m_128350_("shadow_radius", 0.0F);
        entityTag.m_128350_("shadow_strength", 0.0F);
        entityTag.m_128350_("view_range", 1.25F);

        // 生成时读取方块上方的亮度，并固定到显示实体上。
        BlockPos lightSamplePos = lift.blockPos.m_7494_();
        int blockLight =
                level.m_45517_(LightLayer.BLOCK, lightSamplePos);
        int skyLight =
                level.m_45517_(LightLayer.SKY, lightSamplePos);
        CompoundTag brightnessTag = new CompoundTag();
        brightnessTag.m_128405_("block", blockLight);
        brightnessTag.m_128405_("sky", skyLight);
        entityTag.m_128365_("brightness", brightnessTag);

        // The tag is applied before positioning and adding to the level, so the entity enters the
        // world already configured.
        display.m_20258_(entityTag);
        display.m_6034_(
                lift.blockPos.m_123341_(),
                lift.blockPos.m_123342_() + 0.015D,
                lift.blockPos.m_123343_()
        );
        level.m_7967_(display);

        return display;
    }

    /**
     * Removes every display still in the world and marks every lift finished, so a later update
     * cannot recreate them. Called whenever a zone is replaced, expires, changes level, or its
     * owner dies or logs out.
     */
    private static void discardGeothermalLiftBlocks(GeothermalZone zone) {
        for (GeothermalLiftBlock lift : zone.liftBlocks) {
            if (lift.display != null && !lift.display.m_213877_()) {
                lift.display.m_146870_();
            }

            lift.finished = true;
        }
    }

    /**
     * Crack points along the vent's outward angle. The Y slot of the motion vector carries 1.0 for
     * an erupting vent and 0.0 for an idle marker.
     */
    private static void spawnGeothermalVentParticle(
            ServerLevel level,
            GeothermalVent vent,
            boolean active
    ) {
        double directionX =
                Math.cos(vent.rotation);
        double directionZ =
                Math.sin(vent.rotation);

        // 裂纹粒子沿蒸汽口朝向铺在地面上；y 分量标记是否处于喷发状态。
        level.m_8767_(
                ModParticles.NETHERITE_GEOTHERMAL_CRACK,
                vent.position.f_82479_,
                vent.position.f_82480_ + GEOTHERMAL_VENT_SURFACE_OFFSET,
                vent.position.f_82481_,
                0,
                directionX,
                active
                        ? 1.0D
                        : 0.0D,
                directionZ,
                1.0D
        );
    }

    /**
     * Spawns count haze particles, at least one, jittered around the vent. Mode 2 and above
     * spreads them 0.22 wide instead of 0.14, and the mode itself is passed in the Y slot of the
     * motion vector.
     */
    private static void spawnGeothermalHeatHaze(
            ServerLevel level,
            GeothermalVent vent,
            int mode,
            int count
    ) {
        int particleCount =
                Math.max(1, count);

        for (int i = 0; i < particleCount; i++) {
            double offsetX =
                    (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * (
                            mode >= 2
                                    ? 0.22D
                                    : 0.14D
                    );
            double offsetZ =
                    (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * (
                            mode >= 2
                                    ? 0.22D
                                    : 0.14D
                    );

            level.m_8767_(
                    ModParticles.NETHERITE_GEOTHERMAL_HEAT_HAZE,
                    vent.position.f_82479_ + offsetX,
                    vent.position.f_82480_ + 0.080D,
                    vent.position.f_82481_ + offsetZ,
                    0,
                    0.0D,
                    mode,
                    0.0D,
                    1.0D
            );
        }
    }

    /**
     * Picks 3 or 4 distinct vents, never more than exist, using a partial Fisher–Yates shuffle on
     * a copy of the list so the zone's order is untouched. It draws each eruption, then damages
     * targets near them. With only two vents, both erupt.
     */
    private static void eruptGeothermalVents(
            ServerPlayer player,
            GeothermalZone zone
    ) {
        if (zone.vents.isEmpty()) {
            return;
        }

        int requestedCount =
                GEOTHERMAL_ERUPTION_MIN_COUNT
                        + zone.level.f_46441_.m_188503_(
                        GEOTHERMAL_ERUPTION_MAX_COUNT
                                - GEOTHERMAL_ERUPTION_MIN_COUNT
                                + 1
                );
        int eruptionCount =
                Math.min(
                        requestedCount,
                        zone.vents.size()
                );
        List<GeothermalVent> pool =
                new ArrayList<>(zone.vents);
        List<GeothermalVent> activeVents =
                new ArrayList<>();

        for (int i = 0; i < eruptionCount; i++) {
            // i + nextInt(size - i) picks from the part not yet chosen, so no vent is picked
            // twice.
            int swapIndex =
                    i
                            + zone.level.f_46441_.m_188503_(
                            pool.size() - i
                    );
            GeothermalVent selected =
                    pool.get(swapIndex);
            pool.set(swapIndex, pool.get(i));
            pool.set(i, selected);
            activeVents.add(selected);
        }

        for (GeothermalVent vent : activeVents) {
            spawnGeothermalVentEruption(zone.level, vent);
        }

        damageGeothermalVentTargets(
                player,
                zone,
                activeVents
        );
    }

    /**
     * Starts from the zone-wide candidates (in radius and in sight of the centre), then checks
     * each active vent's 1.9-block radius and its own line of sight. The damaged set lets a target
     * near two erupting vents take damage only once per eruption.
     */
    private static void damageGeothermalVentTargets(
            ServerPlayer player,
            GeothermalZone zone,
            List<GeothermalVent> activeVents
    ) {
        if (activeVents.isEmpty()) {
            return;
        }

        float damage =
                GEOTHERMAL_DOT_DAMAGE
                        * (float) zone.effectMultiplier;
        List<LivingEntity> candidates =
                getGeothermalTargets(
                        zone.level,
                        player,
                        zone.center
                );
        Set<UUID> damagedTargets =
                new HashSet<>();

        // The outer loop runs over vents, so the first active vent in shuffled order that can
        // reach a target is the one that hits it.
        for (GeothermalVent vent : activeVents) {
            for (LivingEntity target : candidates) {
                // 每次喷发中同一目标最多受伤一次。
                if (!damagedTargets.contains(target.m_20148_())) {
                    double dx = target.m_20185_() - vent.position.f_82479_;
                    double dz = target.m_20189_() - vent.position.f_82481_;
                    double allowedRadius =
                            GEOTHERMAL_ERUPTION_DAMAGE_RADIUS
                                    + target.m_20205_() * 0.5D;

                    if (
                            dx * dx + dz * dz
                                    <= allowedRadius * allowedRadius
                                    && canGeothermalVentHit(
                                    zone.level,
                                    player,
                                    vent.position,
                                    target
                            )
                    ) {
                        Vec3 velocityBeforeHit = target.m_20184_();
                        LegacyEchoEffectManager.dealSkillDamage(player, target, damage);

                        // 恢复受击前的速度，喷发伤害不附带击退。
                        target.m_20256_(velocityBeforeHit);
                        target.f_19864_ = true;
                        damagedTargets.add(target.m_20148_());
                        spawnGeothermalVentHitVfx(
                                zone.level,
                                target
                        );
                    }
                }
            }
        }
    }

    /**
     * The ray runs from 0.22 above the vent to 45% of the target's height, so a block between vent
     * and target stops the hit even when the zone centre can see it.
     */
    private static boolean canGeothermalVentHit(
            ServerLevel level,
            ServerPlayer player,
            Vec3 ventPosition,
            LivingEntity target
    ) {
        Vec3 sightStart =
                ventPosition.m_82520_(0.0D, 0.22D, 0.0D);
        Vec3 targetPoint =
                target.m_20182_().m_82520_(
                        0.0D,
                        target.m_20206_() * 0.45D,
                        0.0D
                );
        HitResult hit =
                level.m_45547_(
                        new ClipContext(
                                sightStart,
                                targetPoint,
                                ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE,
                                player
                        )
                );

        return hit.m_6662_() != HitResult.Type.BLOCK;
    }

    /**
     * Redraws the vent as active with mode-2 haze, then adds nine randomised upward sparks and
     * several vanilla particle bursts at the vent.
     */
    private static void spawnGeothermalVentEruption(
            ServerLevel level,
            GeothermalVent vent
    ) {
        spawnGeothermalVentParticle(level, vent, true);
        spawnGeothermalHeatHaze(level, vent, 2, 5);

        for (int i = 0; i < 9; i++) {
            double sparkVelocityX =
                    (level.f_46441_.m_188500_() - 0.5D) * 0.085D;
            double sparkVelocityY =
                    0.100D + level.f_46441_.m_188500_() * 0.090D;
            double sparkVelocityZ =
                    (level.f_46441_.m_188500_() - 0.5D) * 0.085D;

            level.m_8767_(
                    ModParticles.NETHERITE_GEOTHERMAL_SPARK,
                    vent.position.f_82479_,
                    vent.position.f_82480_ + 0.080D,
                    vent.position.f_82481_,
                    0,
                    sparkVelocityX,
                    sparkVelocityY,
                    sparkVelocityZ,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123762_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.060D,
                vent.position.f_82481_,
                5,
                0.075D,
                0.050D,
                0.075D,
                0.014D
        );
        level.m_8767_(
                ParticleTypes.f_123783_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.080D,
                vent.position.f_82481_,
                5,
                0.100D,
                0.070D,
                0.100D,
                0.012D
        );
        level.m_8767_(
                ParticleTypes.f_123755_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.070D,
                vent.position.f_82481_,
                2,
                0.070D,
                0.080D,
                0.070D,
                0.018D
        );
        level.m_8767_(
                ParticleTypes.f_123744_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.080D,
                vent.position.f_82481_,
                5,
                0.085D,
                0.075D,
                0.085D,
                0.018D
        );
        level.m_8767_(
                ParticleTypes.f_123756_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.060D,
                vent.position.f_82481_,
                2,
                0.055D,
                0.040D,
                0.055D,
                0.0D
        );
    }

    /**
     * Cycles through vents two at a time. With 9 vents the order is 0, 2, 4, 6, 8, 1, 3, … and
     * covers every vent. With an even count such as 8, the index stays even, so only vents 0, 2, 4
     * and 6 ever smoke.
     */
    private static void spawnGeothermalAmbientSmoke(GeothermalZone zone) {
        if (zone.vents.isEmpty()) {
            return;
        }

        GeothermalVent vent =
                zone.vents.get(
                        zone.ambientSmokeIndex % zone.vents.size()
                );
        zone.ambientSmokeIndex =
                (zone.ambientSmokeIndex + 2)
                        % zone.vents.size();

        double velocityX =
                (zone.level.f_46441_.m_188500_() - 0.5D) * 0.035D;
        double velocityY =
                0.075D + zone.level.f_46441_.m_188500_() * 0.045D;
        double velocityZ =
                (zone.level.f_46441_.m_188500_() - 0.5D) * 0.035D;

        spawnGeothermalHeatHaze(
                zone.level,
                vent,
                0,
                2
        );
        zone.level.m_8767_(
                ParticleTypes.f_123762_,
                vent.position.f_82479_,
                vent.position.f_82480_ + 0.050D,
                vent.position.f_82481_,
                0,
                velocityX,
                velocityY,
                velocityZ,
                1.0D
        );

        // A random boolean gives this extra puff about half the time.
        if (zone.level.f_46441_.m_188499_()) {
            zone.level.m_8767_(
                    ParticleTypes.f_123783_,
                    vent.position.f_82479_,
                    vent.position.f_82480_ + 0.060D,
                    vent.position.f_82481_,
                    1,
                    0.045D,
                    0.035D,
                    0.045D,
                    0.004D
            );
        }
    }

    /**
     * A small burst at 30% of the target's height, drawn once per vent hit.
     */
    private static void spawnGeothermalVentHitVfx(
            ServerLevel level,
            LivingEntity target
    ) {
        Vec3 center =
                target.m_20182_().m_82520_(
                        0.0D,
                        target.m_20206_() * 0.30D,
                        0.0D
                );

        level.m_8767_(
                ParticleTypes.f_123744_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                3,
                0.16D,
                0.18D,
                0.16D,
                0.018D
        );
    }

    /**
     * Scans nine positions from two above the point's block down to six below and returns the
     * point lifted onto the top of the first non-empty collision shape, plus 0.008. X and Z stay
     * unchanged, so the vent sits exactly where the angle placed it. Returns null if nothing solid
     * is found. Unlike findGeothermalGroundBlock it also accepts blocks up to two above the
     * reference height.
     */
    private static Vec3 findGeothermalGroundPoint(
            ServerLevel level,
            Vec3 point
    ) {
        int blockX =
                (
                        int
                ) Math.floor(point.f_82479_);
        int blockZ =
                (
                        int
                ) Math.floor(point.f_82481_);
        int startY =
                (
                        int
                ) Math.floor(point.f_82480_) + 2;
        int minimumY =
                (
                        int
                ) Math.floor(point.f_82480_) - 6;

        for (int y = startY; y >= minimumY; y--) {
            BlockPos blockPos =
                    new BlockPos(blockX, y, blockZ);
            BlockState state =
                    level.m_8055_(blockPos);

            if (state.m_60795_()) {
                continue;
            }

            VoxelShape collisionShape =
                    state.m_60812_(
                            level,
                            blockPos
                    );

            if (!collisionShape.m_83281_()) {
                double topY =
                        blockPos.m_123342_()
                                + collisionShape.m_83297_(
                                Direction.Axis.Y
                        );

                return new Vec3(
                        point.f_82479_,
                        topY
                                + 0.008D,
                        point.f_82481_
                );
            }
        }

        return null;
    }

    /**
     * Two sounds at the caster's position, heard by everyone nearby including the caster.
     */
    private static void playGeothermalCastSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                0.42F,
                0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12032_,
                SoundSource.PLAYERS,
                0.9F,
                0.78F
        );
    }

    /**
     * Probes for the dash's end point before taking spirit. Looking straight up or down, or having
     * no room for even the first 0.2-block probe, cancels the cast for free. Damage is fixed at
     * activation, and the dash itself is carried out by tickBlazingCharge over the next five
     * ticks.
     */
    public static boolean activateBlazingCharge(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!blazingChargeReady(player)) {
            return false;
        }

        Vec3 direction = horizontalLook(player);

        if (direction == null) {
            return false;
        }

        // The dash starts at the player's position, and the end point keeps the same Y, so the
        // dash runs level at cast height.
        Vec3 start =
                player.m_20182_();
        Vec3 end =
                findBlazingChargeEnd(
                        player,
                        start,
                        direction
                );
        double actualDistance =
                new Vec3(
                        end.f_82479_ - start.f_82479_,
                        0.0D,
                        end.f_82481_ - start.f_82481_
                ).m_82553_();

        // Because probes move in 0.2 steps, this only fails when the first probe is already
        // blocked.
        if (actualDistance < BLAZING_CHARGE_COLLISION_STEP) {
            return false;
        }

        if (
                !SpiritSystem.consumeSpirit(
                        player,
                        BLAZING_CHARGE_SPIRIT_COST
                )
        ) {
            return false;
        }

        double effectMultiplier = qualityMultiplier;
        WeaponData data = getData(player);

        if (data != null) {
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("blazing_charge");
            double additionalMultiplier =
                    Math.abs(baseQualityMultiplier) < 0.0001D
                            ? 1.0D
                            : qualityMultiplier / baseQualityMultiplier;
            effectMultiplier = data.getUsableSkillEffectMultiplier("blazing_charge") * additionalMultiplier;
        }

        float damage =
                BLAZING_CHARGE_BASE_DAMAGE
                        * (float) effectMultiplier;
        long now = player.m_9236_().m_46467_();

        // put replaces any dash still running, and its hit set is discarded with it.
        BLAZING_CHARGE_STATES.put(
                player.m_20148_(),
                new BlazingChargeState(
                        start,
                        end,
                        now,
                        damage
                )
        );

        // Swings the main hand, so the cast shows an attack animation.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnBlazingChargeActivationVfx(
                player.m_284548_(),
                start,
                direction
        );
        playBlazingChargeStartSound(player);
        startBlazingChargeCooldown(player);

        return true;
    }

    /**
     * Places the player at start + (end - start) × min(1, elapsed / 5) each tick, clears the
     * velocity, and damages along the segment moved since the last tick. An 8-block dash moves 1.6
     * per tick; elapsed 0 leaves the player at start, and elapsed 5 reaches the end. At that point
     * the state is removed and the end effects play.
     */
    private static void tickBlazingCharge(ServerPlayer player) {
        BlazingChargeState state =
                BLAZING_CHARGE_STATES.get(player.m_20148_());

        if (state == null) {
            return;
        }

        // A dead player stops the dash at once, with no end effects.
        if (!player.m_6084_()) {
            BLAZING_CHARGE_STATES.remove(player.m_20148_());
            return;
        }

        long now = player.m_9236_().m_46467_();
        long elapsed =
                Math.max(
                        0L,
                        now - state.startTick
                );
        double progress =
                Math.min(
                        1.0D,
                        elapsed
                                / (double) BLAZING_CHARGE_DURATION
                );
        Vec3 destination =
                state.start.m_165921_(state.end, progress);
        Vec3 previous =
                state.lastPosition;

        // Sends the player's new position with the player's current rotation, so the player can
        // still turn while dashing.
        player.f_8906_.m_9774_(
                destination.f_82479_,
                destination.f_82480_,
                destination.f_82481_,
                player.m_146908_(),
                player.m_146909_()
        );
        // Clears motion every tick so the player's own velocity cannot push the player off the
        // line.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;

        // Damage uses the same previous-to-destination segment as the trail effect, so hits match
        // what players see.
        damageBlazingChargeTargets(
                player,
                state,
                previous,
                destination
        );
        spawnBlazingChargeTrailVfx(
                player.m_284548_(),
                previous,
                destination,
                state.direction
        );

        state.lastPosition = destination;

        if (elapsed >= BLAZING_CHARGE_DURATION) {
            BLAZING_CHARGE_STATES.remove(player.m_20148_());
            spawnBlazingChargeEndVfx(
                    player.m_284548_(),
                    destination,
                    state.direction
            );
            playBlazingChargeEndSound(player);
        }
    }

    /**
     * Moves the player's bounding box forward horizontally in 0.2-block steps up to 8 blocks and
     * stops at the first shifted box that is not clear. Stopping at the first blocked probe means
     * the dash cannot skip through a thin wall. If the probe at 2.6 is blocked, the end is 2.4
     * along the heading.
     */
    private static Vec3 findBlazingChargeEnd(
            ServerPlayer player,
            Vec3 start,
            Vec3 direction
    ) {
        Vec3 best = start;
        AABB originalBox =
                player.m_20191_();

        // The 0.0001 margin lets the last probe at 8.0 run despite rounding from adding 0.2 forty
        // times.
        for (
                double distance = BLAZING_CHARGE_COLLISION_STEP;
                distance <= BLAZING_CHARGE_DISTANCE + 0.0001D;
                distance += BLAZING_CHARGE_COLLISION_STEP
        ) {
            Vec3 offset =
                    direction.m_82490_(distance);
            AABB candidateBox =
                    originalBox.m_82386_(
                            offset.f_82479_,
                            0.0D,
                            offset.f_82481_
                    );

            if (
                    !player.m_9236_().m_45756_(
                            player,
                            candidateBox
                    )
            ) {
                break;
            }

            best = start.m_82549_(offset);
        }

        return best;
    }

    /**
     * Uses the capsule test in getTargetsAlongSegment with half-width 1.15. The dash's hit set
     * limits each target to one hit per dash.
     */
    private static void damageBlazingChargeTargets(
            ServerPlayer player,
            BlazingChargeState state,
            Vec3 from,
            Vec3 to
    ) {
        List<LivingEntity> targets =
                getTargetsAlongSegment(
                        player,
                        from,
                        to,
                        BLAZING_CHARGE_HIT_WIDTH
                );

        for (LivingEntity target : targets) {
            if (!state.hitTargets.add(target.m_20148_())) {
                continue;
            }

            LegacyEchoEffectManager.dealSkillDamage(player, target, state.damage);
            target.m_20254_(
                    BLAZING_CHARGE_FIRE_SECONDS
            );
            spawnBlazingChargeHitVfx(
                    player.m_284548_(),
                    target
            );
        }
    }

    /**
     * Three flame particles stacked at heights 0.34, 0.56 and 0.78, spread 0.18 to each side and
     * 0.10 behind the start.
     */
    private static void spawnBlazingChargeActivationVfx(
            ServerLevel level,
            Vec3 position,
            Vec3 direction
    ) {
        // Perpendicular pointing the other way from the flame slash's right vector: a heading of
        // (0, 0, 1) gives (-1, 0, 0). Only the side offsets depend on it.
        Vec3 right =
                new Vec3(
                        -direction.f_82481_,
                        0.0D,
                        direction.f_82479_
                );

        for (int i = -1; i <= 1; i++) {
            double side = i * 0.18D;

            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_FLAME,
                    position.f_82479_ + right.f_82479_ * side
                            - direction.f_82479_ * 0.10D,
                    position.f_82480_ + 0.34D + (i + 1) * 0.22D,
                    position.f_82481_ + right.f_82481_ * side
                            - direction.f_82481_ * 0.10D,
                    0,
                    direction.f_82479_,
                    1.0D,
                    direction.f_82481_,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123744_,
                position.f_82479_,
                position.f_82480_ + 0.35D,
                position.f_82481_,
                6,
                0.28D,
                0.20D,
                0.28D,
                0.035D
        );
        level.m_8767_(
                ParticleTypes.f_123755_,
                position.f_82479_,
                position.f_82480_ + 0.30D,
                position.f_82481_,
                2,
                0.18D,
                0.08D,
                0.18D,
                0.025D
        );
        level.m_8767_(
                ParticleTypes.f_123756_,
                position.f_82479_,
                position.f_82480_ + 0.28D,
                position.f_82481_,
                2,
                0.18D,
                0.08D,
                0.18D,
                0.0D
        );
    }

    /**
     * Splits the segment into ceil(length / 0.62) pieces, three for a 1.6-block step. At each
     * piece's midpoint, set 0.2 behind, it draws three flame layers (heights 0.32, 0.66 and 1.0,
     * spread -0.16, 0 and 0.16 sideways) plus an ember 72% of the time.
     */
    private static void spawnBlazingChargeTrailVfx(
            ServerLevel level,
            Vec3 from,
            Vec3 to,
            Vec3 direction
    ) {
        Vec3 segment =
                to.m_82546_(from);
        double length =
                segment.m_82553_();

        if (length <= 0.0001D) {
            return;
        }

        int steps =
                Math.max(
                        1,
                        (int) Math.ceil(length / 0.62D)
                );
        Vec3 right =
                new Vec3(
                        -direction.f_82481_,
                        0.0D,
                        direction.f_82479_
                );

        for (int i = 0; i < steps; i++) {
            double t =
                    (i + 0.5D) / steps;
            Vec3 point =
                    from
                            .m_165921_(to, t)
                            .m_82546_(direction.m_82490_(0.20D));

            for (int layer = 0; layer < 3; layer++) {
                double height =
                        0.32D + layer * 0.34D;
                double side =
                        layer == 1
                                ? 0.0D
                                : layer == 0
                                ? -0.16D
                                : 0.16D;
                // The middle layer carries heat 1.0 in the motion vector's Y slot and the side
                // layers 0.45.
                double heat =
                        layer == 1
                                ? 1.0D
                                : 0.45D;

                level.m_8767_(
                        ModParticles.NETHERITE_BLAZING_CHARGE_FLAME,
                        point.f_82479_ + right.f_82479_ * side,
                        point.f_82480_ + height,
                        point.f_82481_ + right.f_82481_ * side,
                        0,
                        direction.f_82479_,
                        heat,
                        direction.f_82481_,
                        1.0D
                );
            }

            if (level.f_46441_.m_188501_() < 0.72F) {
                level.m_8767_(
                        ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                        point.f_82479_
                                + (
                                level.f_46441_.m_188500_()
                                        - 0.5D
                        )
                                * 0.28D,
                        point.f_82480_
                                + 0.40D
                                + level.f_46441_.m_188500_() * 0.55D,
                        point.f_82481_
                                + (
                                level.f_46441_.m_188500_()
                                        - 0.5D
                        )
                                * 0.28D,
                        0,
                        -direction.f_82479_ * 0.04D
                                + (
                                level.f_46441_.m_188500_()
                                        - 0.5D
                        )
                                * 0.025D,
                        0.045D
                                + level.f_46441_.m_188500_()
                                * 0.040D,
                        -direction.f_82481_ * 0.04D
                                + (
                                level.f_46441_.m_188500_()
                                        - 0.5D
                        )
                                * 0.025D,
                        1.0D
                );
            }
        }
    }

    /**
     * Four flames go forward from the end point, zig-zagging 0.12 to either side, followed by six
     * forward-thrown particles and a final puff.
     */
    private static void spawnBlazingChargeEndVfx(
            ServerLevel level,
            Vec3 position,
            Vec3 direction
    ) {
        Vec3 right =
                new Vec3(
                        -direction.f_82481_,
                        0.0D,
                        direction.f_82479_
                );

        for (int i = 0; i < 4; i++) {
            double distance =
                    0.18D + i * 0.28D;
            double side =
                    (
                            i % 2 == 0
                                    ? -1.0D
                                    : 1.0D
                    )
                            * 0.12D;
            Vec3 point =
                    position
                            .m_82549_(direction.m_82490_(distance))
                            .m_82549_(right.m_82490_(side));

            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_FLAME,
                    point.f_82479_,
                    point.f_82480_ + 0.42D + i * 0.16D,
                    point.f_82481_,
                    0,
                    direction.f_82479_,
                    0.72D,
                    direction.f_82481_,
                    1.0D
            );
        }

        for (int i = 0; i < 6; i++) {
            level.m_8767_(
                    ParticleTypes.f_123744_,
                    position.f_82479_,
                    position.f_82480_ + 0.45D,
                    position.f_82481_,
                    0,
                    direction.f_82479_
                            * (
                            0.08D
                                    + level.f_46441_.m_188500_()
                                    * 0.08D
                    )
                            + (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * 0.05D,
                    0.035D
                            + level.f_46441_.m_188500_()
                            * 0.060D,
                    direction.f_82481_
                            * (
                            0.08D
                                    + level.f_46441_.m_188500_()
                                    * 0.08D
                    )
                            + (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * 0.05D,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123756_,
                position.f_82479_,
                position.f_82480_ + 0.32D,
                position.f_82481_,
                2,
                0.16D,
                0.08D,
                0.16D,
                0.0D
        );
    }

    /**
     * Five embers burst from 55% of the target's height in random directions, drawn once per
     * target per dash.
     */
    private static void spawnBlazingChargeHitVfx(
            ServerLevel level,
            LivingEntity target
    ) {
        for (int i = 0; i < 5; i++) {
            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                    target.m_20185_(),
                    target.m_20186_()
                            + target.m_20206_()
                            * 0.55D,
                    target.m_20189_(),
                    0,
                    (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * 0.18D,
                    0.08D
                            + level.f_46441_.m_188500_()
                            * 0.12D,
                    (
                            level.f_46441_.m_188500_()
                                    - 0.5D
                    )
                            * 0.18D,
                    1.0D
            );
        }
    }

    /**
     * Two sounds play at the start of the dash.
     */
    private static void playBlazingChargeStartSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS,
                0.92F,
                0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.72F,
                0.88F
        );
    }

    /**
     * Quiet, higher-pitched sound when the dash reaches its end.
     */
    private static void playBlazingChargeEndSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11937_,
                SoundSource.PLAYERS,
                0.28F,
                1.55F
        );
    }

    /**
     * Same two-gate readiness check as the other skills.
     */
    private static boolean blazingChargeReady(ServerPlayer player) {
        Long cooldownEnd =
                BLAZING_CHARGE_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "blazing_charge")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    /**
     * Stores the end tick and sends the duration to the client.
     */
    private static void startBlazingChargeCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(
                        player,
                        BLAZING_CHARGE_COOLDOWN
                );

        BLAZING_CHARGE_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "blazing_charge",
                effectiveCooldown
        );
    }

    /**
     * Grants a timed cloak that boosts the wearer's direct melee damage and burns direct melee
     * attackers. The melee bonus uses only the quality ratio; retaliation uses the full effect
     * multiplier. With no weapon data, the ratio stays 1.0, so inferno and heat scaling reach only
     * the retaliation damage.
     */
    public static boolean activateInfernoCloak(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        // 灼炎释放与热度同时放大近战增伤和反制伤害。
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!infernoCloakReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, INFERNO_CLOAK_SPIRIT_COST)) {
            return false;
        }

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;
        // Starts at 1.0 so that, without weapon data, the melee multiplier is exactly 1.15.
        double additionalMultiplier = 1.0D;

        if (data != null) {
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("inferno_cloak");
            additionalMultiplier = Math.abs(baseQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / baseQualityMultiplier;
            effectMultiplier = data.getUsableSkillEffectMultiplier("inferno_cloak") * additionalMultiplier;
        }

        long now = player.m_9236_().m_46467_();
        float meleeDamageMultiplier =
                1.0F + INFERNO_CLOAK_MELEE_BONUS * (float) additionalMultiplier;
        float retaliationDamage =
                INFERNO_CLOAK_RETALIATION_BASE_DAMAGE
                        * (float) effectMultiplier;

        // nextVfxTime is set to now, so the first trailing ember appears on the next cloak tick.
        INFERNO_CLOAKS.put(
                player.m_20148_(),
                new InfernoCloakState(
                        now + INFERNO_CLOAK_DURATION,
                        now,
                        meleeDamageMultiplier,
                        retaliationDamage
                )
        );

        // The start packet goes to the caster and to every client tracking the caster, so others
        // see the cape too.
        syncInfernoCloakCapeStart(player);
        spawnInfernoCloakActivationVfx(player);
        playInfernoCloakStartSound(player);
        startInfernoCloakCooldown(player);

        return true;
    }

    private static boolean infernoCloakReady(ServerPlayer player) {
        Long cooldownEnd =
                INFERNO_CLOAK_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "inferno_cloak")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    private static void startInfernoCloakCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(
                        player,
                        INFERNO_CLOAK_COOLDOWN
                );

        INFERNO_CLOAK_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "inferno_cloak",
                effectiveCooldown
        );
    }

    /**
     * Drives every running skill state once per server tick, at the END phase only; client-side
     * player ticks are ignored. The order matters within a tick: the wave and rift resolve before
     * the zone, the dash, the cloak, terminus and the release check.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (
                event.phase != TickEvent.Phase.END
                        || !(event.player instanceof ServerPlayer player)
        ) {
            return;
        }

        tickFlameSlashWave(player);
        tickMoltenSeverRiftTrail(player);
        tickGeothermalZone(player);
        tickBlazingCharge(player);
        tickInfernoCloak(player);
        tickTerminus(player);
        tickInfernoRelease(player);
    }

    /**
     * Ends the cloak when the player dies or the end tick is reached: it removes the state, tells
     * clients to stop the cape, and plays the end sound only if the player is alive. Otherwise it
     * drops a trailing ember every 4 ticks.
     */
    private static void tickInfernoCloak(ServerPlayer player) {
        InfernoCloakState state =
                INFERNO_CLOAKS.get(player.m_20148_());

        if (state == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();

        if (!player.m_6084_() || now >= state.endTime) {
            INFERNO_CLOAKS.remove(player.m_20148_());
            syncInfernoCloakCapeStop(player);

            if (player.m_6084_()) {
                playInfernoCloakEndSound(player);
            }
            return;
        }

        if (now >= state.nextVfxTime) {
            spawnInfernoCloakTrailingEmber(player);
            state.nextVfxTime = now + INFERNO_CLOAK_VFX_INTERVAL;
        }
    }

    /**
     * Runs at LOWEST priority so it sees the amount after the other handlers, including molten
     * sever vulnerability. The melee bonus then multiplies on top of it. It applies the wearer's
     * bonus first, then checks whether the victim is a cloaked player who should retaliate.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onInfernoCloakLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        long now = event.getEntity().m_9236_().m_46467_();

        // 只有攻击者亲手造成的非技能伤害才享受斗篷的近战增伤。
        if (
                !LegacyEchoEffectManager.isSkillDamageContext()
                        && event.getSource().m_7639_() instanceof ServerPlayer attacker
                        && event.getSource().m_7640_() == attacker
        ) {
            InfernoCloakState attackerState =
                    INFERNO_CLOAKS.get(attacker.m_20148_());

            if (attackerState != null) {
                // A cloak found expired here is removed lazily, with the stop packet, in case the
                // tick has not run yet.
                if (now >= attackerState.endTime) {
                    INFERNO_CLOAKS.remove(attacker.m_20148_());
                    syncInfernoCloakCapeStop(attacker);
                } else {
                    event.setAmount(
                            event.getAmount()
                                    * attackerState.meleeDamageMultiplier
                    );
                }
            }
        }

        if (!(event.getEntity() instanceof ServerPlayer defender)) {
            return;
        }

        InfernoCloakState defenderState =
                INFERNO_CLOAKS.get(defender.m_20148_());

        if (defenderState == null) {
            return;
        }

        // An expired defender cloak is removed and does nothing, even if the player tick has not
        // cleaned it up yet.
        if (now >= defenderState.endTime) {
            INFERNO_CLOAKS.remove(defender.m_20148_());
            syncInfernoCloakCapeStop(defender);
            return;
        }

        // Needs a living attacker that is not the defender. Self-inflicted damage and damage with
        // no causing entity never trigger retaliation.
        if (
                !(event.getSource().m_7639_() instanceof LivingEntity meleeAttacker)
                        || meleeAttacker == defender
        ) {
            return;
        }

        // 只反制直接近战攻击；同一个攻击者有 0.5 秒的反制间隔。
        if (event.getSource().m_7640_() != meleeAttacker) {
            return;
        }

        if (!meleeAttacker.m_6084_()) {
            return;
        }

        // Each attacker has its own timer. A first hit reads 0, so it always retaliates, then sets
        // the next allowed tick to now + 10.
        long nextAllowed =
                defenderState.nextRetaliationTime.getOrDefault(
                        meleeAttacker.m_20148_(),
                        0L
                );

        if (now < nextAllowed) {
            return;
        }

        defenderState.nextRetaliationTime.put(
                meleeAttacker.m_20148_(),
                now + INFERNO_CLOAK_RETALIATION_INTERVAL
        );
        // The timer is written before the damage, so a hurt event raised during the damage cannot
        // retaliate against the same attacker again.
        LegacyEchoEffectManager.dealSkillDamage(defender, meleeAttacker, defenderState.retaliationDamage);
        meleeAttacker.m_20254_(
                INFERNO_CLOAK_RETALIATION_FIRE_SECONDS
        );

        syncInfernoCloakCapePulse(defender);
        spawnInfernoCloakRetaliationVfx(defender, meleeAttacker);
        playInfernoCloakRetaliationSound(defender, meleeAttacker);
    }

    /**
     * Visual packet for the caster and every tracking client, with the cloak duration as an int
     * tick count.
     */
    private static void syncInfernoCloakCapeStart(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                InfernoCloakVisualPacket.start(
                        player.m_20148_(),
                        (int) INFERNO_CLOAK_DURATION
                )
        );
    }

    /**
     * Sent only on a successful retaliation, so nearby clients can flash the cape.
     */
    private static void syncInfernoCloakCapePulse(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                InfernoCloakVisualPacket.pulse(player.m_20148_())
        );
    }

    /**
     * Sent wherever a cloak ends: expiry in the tick, lazy expiry in the hurt handler, and death.
     */
    private static void syncInfernoCloakCapeStop(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                InfernoCloakVisualPacket.stop(player.m_20148_())
        );
    }

    /**
     * Embers burst from a point 0.32 behind the player at height 1.02, and ten flames spread
     * around the body at random angles, radii of 0.24 to 0.42 and heights of 0.30 to 1.55.
     */
    private static void spawnInfernoCloakActivationVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double yaw =
                Math.toRadians(player.m_146908_());
        Vec3 forward =
                new Vec3(
                        -Math.sin(yaw),
                        0.0D,
                        Math.cos(yaw)
                );
        Vec3 right =
                new Vec3(
                        forward.f_82481_,
                        0.0D,
                        -forward.f_82479_
                );
        // Back position: a step against the yaw heading, then up to about chest height.
        Vec3 backCenter =
                player.m_20182_()
                        .m_82549_(forward.m_82490_(-0.32D))
                        .m_82520_(0.0D, 1.02D, 0.0D);

        for (int i = 0; i < 7; i++) {
            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                    backCenter.f_82479_,
                    backCenter.f_82480_,
                    backCenter.f_82481_,
                    0,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.18D,
                    0.10D + level.f_46441_.m_188500_() * 0.10D,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.18D,
                    1.0D
            );
        }

        for (int i = 0; i < 10; i++) {
            double angle =
                    level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius =
                    0.24D + level.f_46441_.m_188500_() * 0.18D;
            double height =
                    0.30D + level.f_46441_.m_188500_() * 1.25D;
            Vec3 offset =
                    right.m_82490_(Math.cos(angle) * radius)
                            .m_82549_(forward.m_82490_(Math.sin(angle) * radius));

            level.m_8767_(
                    ParticleTypes.f_123744_,
                    player.m_20185_() + offset.f_82479_,
                    player.m_20186_() + height,
                    player.m_20189_() + offset.f_82481_,
                    0,
                    offset.f_82479_ * 0.025D,
                    0.055D + level.f_46441_.m_188500_() * 0.045D,
                    offset.f_82481_ * 0.025D,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123744_,
                backCenter.f_82479_,
                player.m_20186_() + 0.40D,
                backCenter.f_82481_,
                5,
                0.28D,
                0.18D,
                0.20D,
                0.018D
        );
    }

    /**
     * One ember rises from 0.46 behind the player at height 0.62, plus three flames around the
     * body. The flames drift backwards at 0.16 of the player's current velocity, so they trail
     * behind a moving player.
     */
    private static void spawnInfernoCloakTrailingEmber(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double yaw =
                Math.toRadians(player.m_146908_());
        Vec3 forward =
                new Vec3(
                        -Math.sin(yaw),
                        0.0D,
                        Math.cos(yaw)
                );
        Vec3 right =
                new Vec3(
                        forward.f_82481_,
                        0.0D,
                        -forward.f_82479_
                );
        Vec3 origin =
                player.m_20182_()
                        .m_82549_(forward.m_82490_(-0.46D))
                        .m_82520_(0.0D, 0.62D, 0.0D);

        level.m_8767_(
                ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                origin.f_82479_,
                origin.f_82480_,
                origin.f_82481_,
                0,
                (level.f_46441_.m_188500_() - 0.5D) * 0.07D,
                0.045D + level.f_46441_.m_188500_() * 0.045D,
                (level.f_46441_.m_188500_() - 0.5D) * 0.07D,
                1.0D
        );

        for (int i = 0; i < 3; i++) {
            double angle =
                    level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius =
                    0.22D + level.f_46441_.m_188500_() * 0.20D;
            double height =
                    0.18D + level.f_46441_.m_188500_() * 1.38D;
            Vec3 offset =
                    right.m_82490_(Math.cos(angle) * radius)
                            .m_82549_(forward.m_82490_(Math.sin(angle) * radius));
            Vec3 movement = player.m_20184_();
            double trailX =
                    -movement.f_82479_ * 0.16D;
            double trailZ =
                    -movement.f_82481_ * 0.16D;

            level.m_8767_(
                    ParticleTypes.f_123744_,
                    player.m_20185_() + offset.f_82479_,
                    player.m_20186_() + height,
                    player.m_20189_() + offset.f_82481_,
                    0,
                    trailX + offset.f_82479_ * 0.018D,
                    0.035D + level.f_46441_.m_188500_() * 0.035D,
                    trailZ + offset.f_82481_ * 0.018D,
                    1.0D
            );
        }
    }

    /**
     * Embers fly from the attacker's centre away from the defender's chest point, one block above
     * the defender's feet, with random spread.
     */
    private static void spawnInfernoCloakRetaliationVfx(
            ServerPlayer defender,
            LivingEntity attacker
    ) {
        ServerLevel level = defender.m_284548_();
        Vec3 targetCenter =
                attacker.m_20182_().m_82520_(
                        0.0D,
                        attacker.m_20206_() * 0.55D,
                        0.0D
                );
        // Normalising this vector assumes the two points differ; the defender's chest and the
        // attacker's centre coinciding would leave no direction.
        Vec3 away =
                targetCenter
                        .m_82546_(
                                defender.m_20182_().m_82520_(0.0D, 1.0D, 0.0D)
                        )
                        .m_82541_();

        for (int i = 0; i < 8; i++) {
            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                    targetCenter.f_82479_,
                    targetCenter.f_82480_,
                    targetCenter.f_82481_,
                    0,
                    away.f_82479_ * (0.06D + level.f_46441_.m_188500_() * 0.08D)
                            + (level.f_46441_.m_188500_() - 0.5D) * 0.10D,
                    0.08D + level.f_46441_.m_188500_() * 0.14D,
                    away.f_82481_ * (0.06D + level.f_46441_.m_188500_() * 0.08D)
                            + (level.f_46441_.m_188500_() - 0.5D) * 0.10D,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123744_,
                targetCenter.f_82479_,
                targetCenter.f_82480_,
                targetCenter.f_82481_,
                4,
                0.16D,
                0.20D,
                0.16D,
                0.020D
        );
    }

    /**
     * Two sounds play when the cloak starts.
     */
    private static void playInfernoCloakStartSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.PLAYERS,
                0.82F,
                0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS,
                0.52F,
                0.58F
        );
    }

    /**
     * Quiet sound played when a living player's cloak expires.
     */
    private static void playInfernoCloakEndSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11937_,
                SoundSource.PLAYERS,
                0.36F,
                0.88F
        );
    }

    /**
     * Played at the attacker's position, so it comes from where the retaliation landed.
     */
    private static void playInfernoCloakRetaliationSound(
            ServerPlayer defender,
            LivingEntity attacker
    ) {
        defender.m_284548_().m_5594_(
                null,
                attacker.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.PLAYERS,
                0.42F,
                1.38F
        );
    }

    /**
     * Costs 40% of max health instead of spirit and needs more than 1 health. The dying multiplier
     * is read before the health is paid. Every enemy on the slash line takes the initial hit, and
     * those still alive receive a blood mark that later spawns daggers.
     */
    public static boolean activateRuinBlade(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!ruinBladeReady(player)) {
            return false;
        }

        // 当前生命不超过 1 时无法支付生命代价，不能施放。
        if (player.m_21223_() <= 1.0F) {
            return false;
        }

        Vec3 direction = horizontalLook(player);

        if (direction == null) {
            return false;
        }

        // 濒死倍率按支付生命之前的血量计算。
        double dyingMultiplier = getRuinBladeDyingMultiplier(player);

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;

        if (data != null) {
            double baseQualityMultiplier = data.getUsableSkillQualityMultiplier("ruin_blade");
            double additionalMultiplier = Math.abs(baseQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / baseQualityMultiplier;
            effectMultiplier = data.getUsableSkillEffectMultiplier("ruin_blade") * additionalMultiplier;
        }

        Vec3 start =
                player.m_20182_()
                        .m_82520_(0.0D, player.m_20206_() * 0.58D, 0.0D)
                        .m_82549_(direction.m_82490_(0.35D));

        // The slash reaches 6.5 blocks from 0.35 ahead of the body-height point and is cut at the
        // first block collider.
        Vec3 attemptedEnd = start.m_82549_(direction.m_82490_(RUIN_BLADE_RANGE));
        HitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                start,
                attemptedEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        Vec3 end = blockHit.m_6662_() == HitResult.Type.BLOCK
                ? blockHit.m_82450_()
                : attemptedEnd;

        // 斩击释放前先支付生命，生命不会低于 1。
        float healthCost = player.m_21233_() * RUIN_BLADE_HEALTH_COST_RATIO;
        player.m_21153_(Math.max(1.0F, player.m_21223_() - healthCost));
        spawnRuinBladeSacrificeVfx(player.m_284548_(), player, direction);

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Both damages are fixed here: 10 and 3, each times the effect and dying multipliers.
        // Later daggers keep the dagger value even if the caster heals.
        float initialDamage =
                RUIN_BLADE_INITIAL_DAMAGE
                        * (float) effectMultiplier
                        * (float) dyingMultiplier;
        float daggerDamage =
                RUIN_BLADE_DAGGER_BASE_DAMAGE
                        * (float) effectMultiplier
                        * (float) dyingMultiplier;
        List<LivingEntity> targets =
                getRuinBladeTargets(player, start, end);

        for (LivingEntity target : targets) {
            LegacyEchoEffectManager.dealSkillDamage(player, target, initialDamage);
            spawnRuinBladeHitVfx(player.m_284548_(), target, direction);

            // 目标在初始命中后仍存活时才施加血刃标记。
            if (target.m_6084_()) {
                // The mark needs the target to survive the initial hit, so a killing blow creates
                // no mark.
                applyRuinBladeMark(player, target, daggerDamage);
            }
        }

        spawnRuinBladeVfx(player.m_284548_(), start, end);
        playRuinBladeSound(player);
        startRuinBladeCooldown(player);

        return true;
    }

    /**
     * Scales linearly from 1.0 at full health to 1.5 at 1 health. Max health at or below 1 returns
     * 1.5 directly, avoiding division by zero. Current health is clamped into [1, maxHealth]
     * first.
     */
    private static double getRuinBladeDyingMultiplier(ServerPlayer player) {
        double maxHealth =
                Math.max(1.0D, player.m_21233_());

        if (maxHealth <= 1.0001D) {
            return RUIN_BLADE_MAX_DYING_MULTIPLIER;
        }

        double currentHealth =
                Math.max(1.0D, Math.min(maxHealth, (double) player.m_21223_()));
        double dyingRatio =
                (maxHealth - currentHealth) / (maxHealth - 1.0D);
        dyingRatio =
                Math.max(0.0D, Math.min(1.0D, dyingRatio));

        return 1.0D + dyingRatio * (RUIN_BLADE_MAX_DYING_MULTIPLIER - 1.0D);
    }

    /**
     * Like the molten sever search, but uses the full 3D distance from the target's mid-body point
     * to the nearest point on the slash, with limit 1.10 plus half the target's width. The sight
     * ray starts at the player's eye position. Points projecting outside the segment are rejected,
     * not clamped.
     */
    private static List<LivingEntity> getRuinBladeTargets(
            ServerPlayer player,
            Vec3 start,
            Vec3 end
    ) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        // The candidate box is padded by 1.9 horizontally and 2.1 vertically around the segment's
        // bounds.
        AABB area = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82377_(RUIN_BLADE_HALF_WIDTH + 0.80D, 2.10D, RUIN_BLADE_HALF_WIDTH + 0.80D);
        Vec3 sightStart = player.m_146892_();

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    if (entity == player || !entity.m_6084_() || !(entity instanceof Enemy)) {
                        return false;
                    }

                    Vec3 point = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                    double t = segmentLengthSqr <= 0.0001D
                            ? 0.0D
                            : point.m_82546_(start).m_82526_(segment) / segmentLengthSqr;

                    if (t < 0.0D || t > 1.0D) {
                        return false;
                    }

                    Vec3 closest = start.m_82549_(segment.m_82490_(t));
                    double allowedWidth = RUIN_BLADE_HALF_WIDTH + entity.m_20205_() * 0.5D;

                    if (point.m_82554_(closest) > allowedWidth) {
                        return false;
                    }

                    HitResult sightHit = player.m_9236_().m_45547_(new ClipContext(
                            sightStart,
                            point,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            player
                    ));
                    return sightHit.m_6662_() != HitResult.Type.BLOCK;
                }
        );
    }

    /**
     * Stores or replaces this caster's mark on the target. Replacing it restarts the 160-tick
     * window and the dagger sequence. nextDaggerTime starts at now, so the caster's next
     * qualifying hit can trigger a dagger straight away.
     */
    private static void applyRuinBladeMark(
            ServerPlayer owner,
            LivingEntity target,
            float daggerDamage
    ) {
        long now = owner.m_9236_().m_46467_();
        Map<UUID, RuinBladeMarkState> ownerMarks =
                RUIN_BLADE_MARKS.computeIfAbsent(
                        target.m_20148_(),
                        id -> new HashMap<>()
                );

        // 每个施放者在同一目标上只保留一份标记，重复施放会刷新它。
        ownerMarks.put(
                owner.m_20148_(),
                new RuinBladeMarkState(
                        now + RUIN_BLADE_MARK_DURATION,
                        now,
                        daggerDamage
                )
        );
        spawnRuinBladeMarkBurst(owner.m_284548_(), target);
    }

    /**
     * Triggers a blood dagger when a marked target takes positive damage whose causing entity is
     * the mark's owner. Any damage type counts, skill damage included, except damage dealt while
     * the owner is in the dagger guard. The hurt amount itself is not changed; the dagger is extra
     * damage on top.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onRuinBladeMarkLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();

        if (target.m_9236_().f_46443_ || event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }

        // 血刃自身造成的伤害不会再次触发血刃。
        if (RUIN_BLADE_DAGGER_DAMAGE_GUARD.contains(attacker.m_20148_())) {
            return;
        }

        Map<UUID, RuinBladeMarkState> ownerMarks =
                RUIN_BLADE_MARKS.get(target.m_20148_());

        if (ownerMarks == null) {
            return;
        }

        RuinBladeMarkState state = ownerMarks.get(attacker.m_20148_());

        if (state == null) {
            return;
        }

        long now = target.m_9236_().m_46467_();

        // An expired mark is removed on the next hit and does not trigger. The target's entry is
        // pruned if it was the last mark.
        if (now >= state.endTime) {
            ownerMarks.remove(attacker.m_20148_());

            if (ownerMarks.isEmpty()) {
                RUIN_BLADE_MARKS.remove(target.m_20148_());
            }
            return;
        }

        // 同一标记每 7 tick 最多触发一把血刃。
        if (now < state.nextDaggerTime) {
            return;
        }

        // The throttle is set before the dagger spawns, so hits in the next 7 ticks, including
        // those caused by spawning it, cannot add another.
        state.nextDaggerTime = now + RUIN_BLADE_DAGGER_TRIGGER_INTERVAL;
        scheduleRuinBloodDagger(attacker, target, state);
    }

    /**
     * Clears expired marks from every target each tick, including targets nobody is hitting, and
     * drops the target's entry when none are left.
     */
    @SubscribeEvent
    public static void onRuinBladeMarkLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity target = event.getEntity();

        if (target.m_9236_().f_46443_) {
            return;
        }

        Map<UUID, RuinBladeMarkState> ownerMarks =
                RUIN_BLADE_MARKS.get(target.m_20148_());

        if (ownerMarks == null) {
            return;
        }

        long now = target.m_9236_().m_46467_();
        ownerMarks.entrySet().removeIf(entry -> now >= entry.getValue().endTime);

        if (ownerMarks.isEmpty()) {
            RUIN_BLADE_MARKS.remove(target.m_20148_());
        }
    }

    /**
     * Spawns a dagger entity in the owner's level, carrying the owner, the target, the mark's
     * fixed damage and a sequence number. The post-increment means the first dagger is 0, then 1,
     * and so on until the mark is replaced.
     */
    private static void scheduleRuinBloodDagger(
            ServerPlayer owner,
            LivingEntity target,
            RuinBladeMarkState markState
    ) {
        int sequence = markState.daggerSequence++;
        RuinBloodDaggerEntity dagger =
                new RuinBloodDaggerEntity(
                        ModEntities.RUIN_BLOOD_DAGGER.get(),
                        owner.m_284548_()
                );
        dagger.configure(
                owner,
                target,
                markState.daggerDamage,
                sequence
        );
        owner.m_284548_().m_7967_(dagger);
    }

    /**
     * Applies a dagger's damage once both owner and target are alive and in the same level;
     * otherwise it does nothing. The guard is added for the duration of the damage call and
     * removed in finally, so an exception cannot leave the owner stuck in the guard and block all
     * later daggers.
     */
    public static void resolveRuinBloodDaggerHit(
            ServerPlayer owner,
            LivingEntity target,
            float damage
    ) {
        if (!owner.m_6084_() || !target.m_6084_() || owner.m_284548_() != target.m_9236_()) {
            return;
        }

        // 结算期间打开守卫，避免血刃伤害再次触发血刃。
        RUIN_BLADE_DAGGER_DAMAGE_GUARD.add(owner.m_20148_());
        try {
            LegacyEchoEffectManager.dealSkillDamage(owner, target, damage);
        } finally {
            RUIN_BLADE_DAGGER_DAMAGE_GUARD.remove(owner.m_20148_());
        }

        spawnRuinBloodDaggerImpactVfx(owner.m_284548_(), target);
    }

    /**
     * Spawns a mark entity configured on the target and a small puff of dark red dust 0.34 above
     * the target's head.
     */
    private static void spawnRuinBladeMarkBurst(ServerLevel level, LivingEntity target) {
        RuinMarkEntity mark = new RuinMarkEntity(ModEntities.RUIN_MARK.get(), level);
        mark.configure(target);
        level.m_7967_(mark);

        Vec3 center =
                target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.34D, 0.0D);
        DustParticleOptions markDust =
                new DustParticleOptions(new Vector3f(0.72F, 0.012F, 0.025F), 0.72F);

        level.m_8767_(
                markDust,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.12D,
                0.10D,
                0.12D,
                0.010D
        );
    }

    /**
     * Dust burst at about half the target's height where the dagger lands, plus one puff of
     * another particle type.
     */
    private static void spawnRuinBloodDaggerImpactVfx(
            ServerLevel level,
            LivingEntity target
    ) {
        Vec3 center =
                target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
        DustParticleOptions bloodDust =
                new DustParticleOptions(new Vector3f(0.82F, 0.010F, 0.020F), 0.78F);

        level.m_8767_(
                bloodDust,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.16D,
                0.18D,
                0.16D,
                0.020D
        );
        level.m_8767_(
                ParticleTypes.f_123762_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                1,
                0.07D,
                0.08D,
                0.07D,
                0.010D
        );
    }

    /**
     * Draws fourteen dust particles drawn from a ring around the player (radius 0.52 to 0.90,
     * height 0.25 to 1.50) toward a point in front of and right of the chest. Each moves at 0.16
     * of its offset to that point.
     */
    private static void spawnRuinBladeSacrificeVfx(
            ServerLevel level,
            ServerPlayer player,
            Vec3 direction
    ) {
        Vec3 horizontalDirection =
                new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (horizontalDirection.m_82556_() <= 0.0001D) {
            return;
        }

        horizontalDirection = horizontalDirection.m_82541_();

        // 生命粒子从施法者周围汇聚到身前偏右的位置。
        Vec3 right =
                new Vec3(horizontalDirection.f_82481_, 0.0D, -horizontalDirection.f_82479_);
        Vec3 focus =
                player.m_20182_()
                        .m_82520_(0.0D, player.m_20206_() * 0.58D, 0.0D)
                        .m_82549_(horizontalDirection.m_82490_(0.42D))
                        .m_82549_(right.m_82490_(0.28D));

        DustParticleOptions lifeDust =
                new DustParticleOptions(new Vector3f(0.72F, 0.025F, 0.045F), 1.0F);

        for (int i = 0; i < 14; i++) {
            double angle =
                    level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius =
                    0.52D + level.f_46441_.m_188500_() * 0.38D;
            Vec3 source =
                    player.m_20182_().m_82520_(
                            Math.cos(angle) * radius,
                            0.25D + level.f_46441_.m_188500_() * 1.25D,
                            Math.sin(angle) * radius
                    );

            Vec3 velocity =
                    focus.m_82546_(source).m_82490_(0.16D);
            level.m_8767_(
                    lifeDust,
                    source.f_82479_,
                    source.f_82480_,
                    source.f_82481_,
                    0,
                    velocity.f_82479_,
                    velocity.f_82480_,
                    velocity.f_82481_,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123762_,
                focus.f_82479_,
                focus.f_82480_,
                focus.f_82481_,
                5,
                0.16D,
                0.12D,
                0.16D,
                0.015D
        );
    }

    /**
     * Draws 21 particles along the slash, bowed by sin(pi × t), so they bulge 0.12 sideways and
     * 0.16 up at the middle and meet the line at both ends. Heat runs from 0.86 at the ends to
     * 1.28 at the middle. Segments that are too short or vertical draw nothing.
     */
    private static void spawnRuinBladeVfx(
            ServerLevel level,
            Vec3 start,
            Vec3 end
    ) {
        Vec3 segment = end.m_82546_(start);
        double segmentLength = segment.m_82553_();

        if (segmentLength < 0.0001D) {
            return;
        }

        Vec3 forward =
                segment.m_82490_(1.0D / segmentLength);

        Vec3 horizontalForward =
                new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);

        if (horizontalForward.m_82556_() <= 0.0001D) {
            return;
        }

        horizontalForward =
                horizontalForward.m_82541_();

        Vec3 right =
                new Vec3(
                        horizontalForward.f_82481_,
                        0.0D,
                        -horizontalForward.f_82479_
                );

        // 沿斩击线段画出略带弧度的刀光，中段热度最高。
        for (int i = 0; i < RUIN_BLADE_VFX_SEGMENTS; i++) {
            double t = i / (double) (RUIN_BLADE_VFX_SEGMENTS - 1);
            double curve =
                    Math.sin(Math.PI * t);

            Vec3 position =
                    start
                            .m_82549_(segment.m_82490_(t))
                            .m_82549_(right.m_82490_(curve * RUIN_BLADE_VFX_SIDE_CURVE))
                            .m_82520_(
                                    0.0D,
                                    curve * RUIN_BLADE_VFX_VERTICAL_CURVE,
                                    0.0D
                            );

            double normalizedFromCenter =
                    Math.abs(t - 0.5D) * 2.0D;
            double heatSignal =
                    0.86D
                            + (1.0D - normalizedFromCenter)
                            * 0.42D;

            level.m_8767_(
                    ModParticles.NETHERITE_RUIN_BLADE,
                    position.f_82479_,
                    position.f_82480_,
                    position.f_82481_,
                    0,
                    horizontalForward.f_82479_ * heatSignal,
                    0.0D,
                    horizontalForward.f_82481_ * heatSignal,
                    1.0D
            );
        }

        spawnRuinBladeAfterglow(level, start, end);
    }

    /**
     * Five dust points at t = 0.1, 0.3, 0.5, 0.7 and 0.9 along the slash, with one extra particle
     * at the middle point.
     */
    private static void spawnRuinBladeAfterglow(
            ServerLevel level,
            Vec3 start,
            Vec3 end
    ) {
        Vec3 segment =
                end.m_82546_(start);
        DustParticleOptions afterglowDust =
                new DustParticleOptions(
                        new Vector3f(0.42F, 0.012F, 0.030F),
                        0.82F
                );

        for (int i = 0; i < 5; i++) {
            double t =
                    (i + 0.5D) / 5.0D;
            Vec3 point =
                    start.m_82549_(segment.m_82490_(t));

            level.m_8767_(
                    afterglowDust,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.0D
            );

            if (i == 2) {
                level.m_8767_(
                        ParticleTypes.f_123762_,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        1,
                        0.06D,
                        0.06D,
                        0.06D,
                        0.008D
                );
            }
        }
    }

    /**
     * Dust at 55% of the target's height, and embers thrown back along -direction, towards the
     * caster's side.
     */
    private static void spawnRuinBladeHitVfx(
            ServerLevel level,
            LivingEntity target,
            Vec3 direction
    ) {
        Vec3 center =
                target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        DustParticleOptions hitDust =
                new DustParticleOptions(new Vector3f(0.95F, 0.035F, 0.050F), 1.15F);

        level.m_8767_(
                hitDust,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                8,
                0.24D,
                0.32D,
                0.24D,
                0.025D
        );

        for (int i = 0; i < 5; i++) {
            level.m_8767_(
                    ModParticles.NETHERITE_BLAZING_CHARGE_EMBER,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    0,
                    -direction.f_82479_ * (0.04D + level.f_46441_.m_188500_() * 0.08D)
                            + (level.f_46441_.m_188500_() - 0.5D) * 0.06D,
                    0.05D + level.f_46441_.m_188500_() * 0.08D,
                    -direction.f_82481_ * (0.04D + level.f_46441_.m_188500_() * 0.08D)
                            + (level.f_46441_.m_188500_() - 0.5D) * 0.06D,
                    1.0D
            );
        }
    }

    /**
     * Three layered sounds play with the ruin blade.
     */
    private static void playRuinBladeSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                1.05F,
                0.56F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12555_,
                SoundSource.PLAYERS,
                0.72F,
                0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.PLAYERS,
                0.48F,
                0.62F
        );
    }

    /**
     * Same two-gate readiness check as the other skills.
     */
    private static boolean ruinBladeReady(ServerPlayer player) {
        Long cooldownEnd = RUIN_BLADE_COOLDOWN_END.get(player.m_20148_());
        return SkillCooldownPersistence.isReady(player, "ruin_blade")
                && (cooldownEnd == null || player.m_9236_().m_46467_() >= cooldownEnd);
    }

    /**
     * Stores the end tick and sends the duration to the client.
     */
    private static void startRuinBladeCooldown(ServerPlayer player) {
        long effectiveCooldown = getNetheriteEffectiveCooldown(player, RUIN_BLADE_COOLDOWN);
        RUIN_BLADE_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "ruin_blade", effectiveCooldown);
    }

    /**
     * Starts a 16-tick focus; targets are chosen and slashed later by tickTerminus. Spirit and
     * cooldown are paid now, even if no target is in range when the focus ends. Only the caster's
     * client is sent the focus packet.
     */
    public static boolean activateTerminus(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        qualityMultiplier *= NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        qualityMultiplier *= NetheriteSwordState.getHeatEffectMultiplier(player);

        if (!terminusReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, TERMINUS_SPIRIT_COST)) {
            return false;
        }

        WeaponData data = getData(player);
        double effectMultiplier = qualityMultiplier;

        if (data != null) {
            double baseQualityMultiplier =
                    data.getUsableSkillQualityMultiplier("terminus");
            double additionalMultiplier =
                    Math.abs(baseQualityMultiplier) < 0.0001D
                            ? 1.0D
                            : qualityMultiplier / baseQualityMultiplier;

            effectMultiplier = data.getUsableSkillEffectMultiplier("terminus") * additionalMultiplier;
        }

        long now = player.m_9236_().m_46467_();

        // Recasting replaces the whole state, dropping any execution still in progress.
        TERMINUS_STATES.put(
                player.m_20148_(),
                new TerminusState(
                        now,
                        now + TERMINUS_FOCUS_TICKS,
                        effectMultiplier
                )
        );

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        WeaponNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new TerminusFocusPacket(TERMINUS_FOCUS_TICKS)
        );

        // First ring at progress 0, so radius 1.18; later pulses shrink it.
        spawnTerminusFocusPulse(player.m_284548_(), player, 0.0D);
        playTerminusFocusSound(player);
        startTerminusCooldown(player);

        return true;
    }

    /**
     * First the focus phase: a shrinking ring every 4 ticks until focusEndTime. On that tick,
     * targets are picked once, each gets a slash count, and all first slashes are set for the next
     * tick. After that, every due target gets one slash per tick, two ticks apart, until its count
     * is done or it dies. A target at 25% health gets four slashes, on ticks +1, +3, +5 and +7
     * after the focus.
     */
    private static void tickTerminus(ServerPlayer player) {
        TerminusState state =
                TERMINUS_STATES.get(player.m_20148_());

        if (state == null) {
            return;
        }

        // A dead caster cancels the whole execution, including targets not yet slashed.
        if (!player.m_6084_()) {
            TERMINUS_STATES.remove(player.m_20148_());
            return;
        }

        long now =
                player.m_9236_().m_46467_();

        if (!state.executionStarted) {
            if (now < state.focusEndTime) {
                if (now >= state.nextFocusVfxTime) {
                    // Pulses at +4, +8 and +12 give progress 0.25, 0.5 and 0.75, which shrinks the
                    // radius to about 0.97, 0.76 and 0.55.
                    double progress =
                            Mth.m_14008_(
                                    (now - state.focusStartTime)
                                            / (double) TERMINUS_FOCUS_TICKS,
                                    0.0D,
                                    1.0D
                            );

                    spawnTerminusFocusPulse(
                            player.m_284548_(),
                            player,
                            progress
                    );
                    state.nextFocusVfxTime =
                            now + TERMINUS_FOCUS_VFX_INTERVAL;
                }
                return;
            }

            state.executionStarted = true;

            List<LivingEntity> targets =
                    getTerminusTargets(player);

            // With no target, a dim puff and a low sound play and the state is removed; the spirit
            // and cooldown already paid are not refunded.
            if (targets.isEmpty()) {
                spawnTerminusEmptyCastVfx(player);
                playTerminusEmptyCastSound(player);
                TERMINUS_STATES.remove(player.m_20148_());
                return;
            }

            long firstSlashTime =
                    now + 1L;

            for (LivingEntity target : targets) {
                // Counts are fixed from health at the end of the focus and are not recomputed as
                // slashes land.
                int slashCount =
                        calculateTerminusSlashCount(target);

                state.targets.add(
                        new TerminusTargetState(
                                target.m_20148_(),
                                slashCount,
                                firstSlashTime
                        )
                );

                spawnTerminusTargetMarkVfx(
                        player.m_284548_(),
                        target,
                        slashCount
                );
            }

            playTerminusExecutionStartSound(player);
            return;
        }

        boolean anyActive =
                false;

        for (TerminusTargetState targetState : state.targets) {
            if (targetState.finished) {
                continue;
            }

            // Looks targets up by UUID in the caster's current level, so a target in another
            // level, or one that was unloaded, is treated as gone.
            Entity entity =
                    player.m_284548_().m_8791_(targetState.targetUuid);

            if (
                    !(entity instanceof LivingEntity target)
                            || !target.m_6084_()
            ) {
                // 目标不存在或已死亡时，结束对它的处决。
                targetState.finished = true;
                continue;
            }

            anyActive = true;

            if (now < targetState.nextSlashTime) {
                continue;
            }

            int slashIndex =
                    targetState.slashesDone;
            // The last slash for a target takes the final-slash effects; a single-slash target's
            // only slash is final.
            boolean finalSlash =
                    slashIndex
                            >= targetState.totalSlashes - 1;
            float damage =
                    TERMINUS_DAMAGE_PER_SLASH
                            * (float) state.effectMultiplier;

            LegacyEchoEffectManager.dealSkillDamage(player, target, damage);

            Vec3 slashAxis =
                    getTerminusSlashAxis(
                            player,
                            target,
                            slashIndex
                    );

            spawnTerminusSlashVfx(
                    player.m_284548_(),
                    target,
                    slashAxis,
                    finalSlash,
                    targetState.totalSlashes
            );
            playTerminusSlashSound(
                    player,
                    target,
                    finalSlash,
                    slashIndex
            );

            targetState.slashesDone++;

            // A target killed mid-sequence is finished early and gets no final-slash effect.
            if (
                    targetState.slashesDone
                            >= targetState.totalSlashes
                            || !target.m_6084_()
            ) {
                targetState.finished = true;
            } else {
                targetState.nextSlashTime =
                        now + TERMINUS_SLASH_INTERVAL_TICKS;
            }
        }

        // The state is removed when no target was still present this tick, or when every target is
        // marked finished.
        if (!anyActive
                || state.targets.stream().allMatch(
                targetState -> targetState.finished
        )) {
            TERMINUS_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Looks for enemies in a box 5 blocks around the caster, then keeps those within 5 blocks
     * centre to centre that the caster can see. The list is sorted nearest first, so closer
     * targets are handled earlier within each tick.
     */
    private static List<LivingEntity> getTerminusTargets(
            ServerPlayer player
    ) {
        double radiusSqr =
                TERMINUS_RADIUS * TERMINUS_RADIUS;

        List<LivingEntity> targets =
                player.m_284548_().m_6443_(
                        LivingEntity.class,
                        player.m_20191_().m_82400_(
                                TERMINUS_RADIUS
                        ),
                        entity ->
                                entity != player
                                        && entity.m_6084_()
                                        && entity instanceof Enemy
                                        && entity.m_20280_(player)
                                        <= radiusSqr
                                        && player.m_142582_(entity)
                );

        targets.sort(
                (left, right) ->
                        Double.compare(
                                left.m_20280_(player),
                                right.m_20280_(player)
                        )
        );

        return targets;
    }

    /**
     * Gives 1 slash above 50% health. From 50% downward, each 10% lower adds a slash: 50% gives 2,
     * 40% gives 3, 30% gives 4, 20% gives 5, and 10% or less gives 6, the cap. Zero health would
     * give 7 and is clamped to 6.
     */
    private static int calculateTerminusSlashCount(
            LivingEntity target
    ) {
        // Max health is clamped to at least 1, so the ratio never divides by zero.
        double maxHealth =
                Math.max(1.0D, target.m_21233_());
        double healthRatio =
                Mth.m_14008_(
                        target.m_21223_() / maxHealth,
                        0.0D,
                        1.0D
                );

        // 生命高于 50% 的目标只挨 1 刀；此后生命越低刀数越多，最多 6 刀。
        if (healthRatio > 0.50D) {
            return TERMINUS_MIN_SLASHES;
        }

        // The epsilon fixes rounding: (0.5 - 0.4) / 0.1 is 0.9999999999999998 in floating point,
        // which would floor to 0 and give 40% health only 2 slashes instead of 3.
        int additionalSlashes =
                1 + Mth.m_14107_((0.50D - healthRatio) / 0.10D + 1.0E-6D);

        return Mth.m_14045_(
                TERMINUS_MIN_SLASHES + additionalSlashes,
                TERMINUS_MIN_SLASHES,
                TERMINUS_MAX_SLASHES
        );
    }

    /**
     * Ten dust points on a ring at 56% of the player's height. The radius shrinks linearly from
     * 1.18 to 0.34 as progress goes from 0 to 1, the ring turns 0.75 radians over the focus, and
     * each point bobs ±0.12 in a wave with two peaks around the ring.
     */
    private static void spawnTerminusFocusPulse(
            ServerLevel level,
            ServerPlayer player,
            double progress
    ) {
        Vec3 center =
                player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.56D, 0.0D);
        double radius =
                Mth.m_14139_(progress, 1.18D, 0.34D);
        DustParticleOptions focusDust =
                new DustParticleOptions(new Vector3f(0.58F, 0.012F, 0.025F), 0.72F);
        int points =
                10;

        for (int i = 0; i < points; i++) {
            double angle =
                    (Math.PI * 2.0D * i / points)
                            + progress * 0.75D;
            double y =
                    center.f_82480_ + Math.sin(angle * 2.0D) * 0.12D;

            level.m_8767_(
                    focusDust,
                    center.f_82479_ + Math.cos(angle) * radius,
                    y,
                    center.f_82481_ + Math.sin(angle) * radius,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    /**
     * One mark particle 0.30 above the target's head, plus dust that grows with the slash count: 2
     * + count, so a six-slash target gets 8 dust particles.
     */
    private static void spawnTerminusTargetMarkVfx(
            ServerLevel level,
            LivingEntity target,
            int slashCount
    ) {
        Vec3 position =
                target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.30D, 0.0D);

        level.m_8767_(
                ModParticles.NETHERITE_TERMINUS_MARK,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                0,
                0.0D,
                0.0D,
                0.0D,
                1.0D
        );

        DustParticleOptions targetDust =
                new DustParticleOptions(new Vector3f(0.82F, 0.020F, 0.035F), 0.62F);
        // More dust shows visually how many slashes are coming.
        int dustCount =
                2 + slashCount;

        level.m_8767_(
                targetDust,
                position.f_82479_,
                position.f_82480_ - 0.12D,
                position.f_82481_,
                dustCount,
                0.16D,
                0.08D,
                0.16D,
                0.0D
        );
    }

    /**
     * Returns a unit direction for a slash, built from the flat heading towards the target and its
     * right-hand perpendicular. slashIndex mod 5 picks the shape: 0 flat, 1 rising, 2 falling, 3
     * forward and up, 4 back and down. Index 5 starts over with a flat slash.
     */
    private static Vec3 getTerminusSlashAxis(
            ServerPlayer player,
            LivingEntity target,
            int slashIndex
    ) {
        Vec3 towardTarget =
                target.m_20182_().m_82546_(player.m_20182_());
        towardTarget =
                new Vec3(
                        towardTarget.f_82479_,
                        0.0D,
                        towardTarget.f_82481_
                );

        // A target standing directly above or below the caster falls back to the caster's look
        // direction.
        if (towardTarget.m_82556_() <= 0.000001D) {
            towardTarget =
                    horizontalLook(player);
        }

        // If the look is also vertical, world +Z is used, so the axis is always defined.
        if (
                towardTarget == null
                        || towardTarget.m_82556_() <= 0.000001D
        ) {
            towardTarget =
                    new Vec3(0.0D, 0.0D, 1.0D);
        }

        towardTarget =
                towardTarget.m_82541_();

        Vec3 right =
                new Vec3(
                        towardTarget.f_82481_,
                        0.0D,
                        -towardTarget.f_82479_
                ).m_82541_();

        Vec3 vec;

        switch (
                Math.floorMod(
                        slashIndex,
                        5
                )
        ) {
            case 1:
                vec =
                        right
                                .m_82520_(0.0D, 0.72D, 0.0D)
                                .m_82541_();
                break;
            case 2:
                vec =
                        right
                                .m_82520_(0.0D, -0.72D, 0.0D)
                                .m_82541_();
                break;
            case 3:
                vec =
                        right.m_82490_(0.74D)
                                .m_82549_(
                                        towardTarget.m_82490_(0.46D)
                                )
                                .m_82520_(0.0D, 0.34D, 0.0D)
                                .m_82541_();
                break;
            case 4:
                vec =
                        right.m_82490_(0.74D)
                                .m_82549_(
                                        towardTarget.m_82490_(-0.46D)
                                )
                                .m_82520_(0.0D, -0.34D, 0.0D)
                                .m_82541_();
                break;
            default:
                vec =
                        right;
                break;
        }

        return vec;
    }

    /**
     * Draws three parallel cut lines through 54% of the target's height; the final slash uses
     * longer lines, adds a crossing cut tilted the opposite way vertically, and draws bigger,
     * brighter dust. Dust also marks both ends of the cut, at 0.78 or, for the final slash, 1.28
     * along the axis.
     */
    private static void spawnTerminusSlashVfx(
            ServerLevel level,
            LivingEntity target,
            Vec3 slashAxis,
            boolean finalSlash,
            int totalSlashes
    ) {
        Vec3 center =
                target.m_20182_().m_82520_(
                        0.0D,
                        target.m_20206_() * 0.54D,
                        0.0D
                );

        spawnTerminusCutLine(
                level,
                center.m_82520_(
                        0.0D,
                        finalSlash
                                ? 0.055D
                                : 0.035D,
                        0.0D
                ),
                slashAxis,
                finalSlash
                        ? 19
                        : 13,
                finalSlash
                        ? 0.18D
                        : 0.16D,
                0.0D
        );

        spawnTerminusCutLine(
                level,
                center,
                slashAxis,
                finalSlash
                        ? 17
                        : 11,
                finalSlash
                        ? 0.16D
                        : 0.145D,
                1.0D
        );

        spawnTerminusCutLine(
                level,
                center.m_82520_(
                        0.0D,
                        finalSlash
                                ? -0.045D
                                : -0.025D,
                        0.0D
                ),
                slashAxis,
                finalSlash
                        ? 13
                        : 7,
                finalSlash
                        ? 0.150D
                        : 0.135D,
                0.0D
        );

        if (finalSlash) {
            // The cross cut tilts opposite to the slash's vertical part, so a rising slash is
            // crossed by a falling one.
            double verticalDirection =
                    slashAxis.f_82480_ >= 0.0D
                            ? -0.72D
                            : 0.72D;
            Vec3 crossAxis =
                    new Vec3(
                            slashAxis.f_82479_ * 0.72D,
                            verticalDirection,
                            slashAxis.f_82481_ * 0.72D
                    ).m_82541_();

            spawnTerminusCutLine(
                    level,
                    center,
                    crossAxis,
                    11,
                    0.145D,
                    0.0D
            );
            spawnTerminusCutLine(
                    level,
                    center,
                    crossAxis,
                    7,
                    0.135D,
                    1.0D
            );
        }

        DustParticleOptions bloodDust =
                new DustParticleOptions(
                        new Vector3f(
                                finalSlash
                                        ? 1.0F
                                        : 0.82F,
                                finalSlash
                                        ? 0.30F
                                        : 0.025F,
                                finalSlash
                                        ? 0.26F
                                        : 0.040F
                        ),
                        finalSlash
                                ? 0.92F
                                : 0.62F
                );

        level.m_8767_(
                bloodDust,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                finalSlash
                        ? 13
                        : 6,
                finalSlash
                        ? 0.34D
                        : 0.20D,
                finalSlash
                        ? 0.22D
                        : 0.13D,
                finalSlash
                        ? 0.34D
                        : 0.20D,
                finalSlash
                        ? 0.022D
                        : 0.012D
        );

        double edgeDistance =
                finalSlash
                        ? 1.28D
                        : 0.78D;
        Vec3 edgeA =
                center.m_82549_(
                        slashAxis.m_82490_(edgeDistance)
                );
        Vec3 edgeB =
                center.m_82549_(
                        slashAxis.m_82490_(-edgeDistance)
                );

        level.m_8767_(
                bloodDust,
                edgeA.f_82479_,
                edgeA.f_82480_,
                edgeA.f_82481_,
                finalSlash
                        ? 5
                        : 2,
                0.08D,
                0.08D,
                0.08D,
                0.018D
        );
        level.m_8767_(
                bloodDust,
                edgeB.f_82479_,
                edgeB.f_82480_,
                edgeB.f_82481_,
                finalSlash
                        ? 5
                        : 2,
                0.08D,
                0.08D,
                0.08D,
                0.018D
        );

        // The final burst grows with the slash count, but never below 4.
        level.m_8767_(
                ParticleTypes.f_123762_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                finalSlash
                        ? Math.max(4, totalSlashes)
                        : 1,
                finalSlash
                        ? 0.28D
                        : 0.10D,
                finalSlash
                        ? 0.18D
                        : 0.08D,
                finalSlash
                        ? 0.28D
                        : 0.10D,
                finalSlash
                        ? 0.018D
                        : 0.006D
        );
    }

    /**
     * Places segments / 2 points on each side of the centre along the axis. Every count passed is
     * odd, so 13 gives 13 points from -6 to +6, spaced 0.16 apart, a span of 1.92. The phase rides
     * in the X slot of the particle's motion vector.
     */
    private static void spawnTerminusCutLine(
            ServerLevel level,
            Vec3 center,
            Vec3 axis,
            int segments,
            double spacing,
            double phase
    ) {
        int half =
                segments / 2;

        for (int i = -half; i <= half; i++) {
            Vec3 position =
                    center.m_82549_(axis.m_82490_(i * spacing));

            level.m_8767_(
                    ModParticles.NETHERITE_TERMINUS,
                    position.f_82479_,
                    position.f_82480_,
                    position.f_82481_,
                    0,
                    phase,
                    0.0D,
                    0.0D,
                    1.0D
            );
        }
    }

    /**
     * A dim dust puff at the caster when the focus finds no target.
     */
    private static void spawnTerminusEmptyCastVfx(ServerPlayer player) {
        ServerLevel level =
                player.m_284548_();
        Vec3 center =
                player.m_20182_().m_82520_(
                        0.0D,
                        player.m_20206_() * 0.55D,
                        0.0D
                );
        DustParticleOptions failedDust =
                new DustParticleOptions(
                        new Vector3f(0.32F, 0.020F, 0.030F),
                        0.55F
                );

        level.m_8767_(
                failedDust,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                6,
                0.25D,
                0.18D,
                0.25D,
                0.0D
        );
    }

    /**
     * A low-pitched sound when the focus starts.
     */
    private static void playTerminusFocusSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12376_,
                SoundSource.PLAYERS,
                0.72F,
                0.48F
        );
    }

    /**
     * Played once when targets are chosen and the execution begins.
     */
    private static void playTerminusExecutionStartSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.62F,
                0.48F
        );
    }

    /**
     * Final slashes play a heavier two-sound hit at the target; other slashes play one quiet
     * sound.
     */
    private static void playTerminusSlashSound(
            ServerPlayer player,
            LivingEntity target,
            boolean finalSlash,
            int slashIndex
    ) {
        ServerLevel level =
                player.m_284548_();

        if (finalSlash) {
            level.m_5594_(
                    null,
                    target.m_20183_(),
                    SoundEvents.f_12555_,
                    SoundSource.PLAYERS,
                    0.58F,
                    0.68F
            );
            level.m_5594_(
                    null,
                    target.m_20183_(),
                    SoundEvents.f_12313_,
                    SoundSource.PLAYERS,
                    0.48F,
                    0.72F
            );

            return;
        }

        // 中间的斩击音量较低，音高随刀序逐步升高。
        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.18F,
                0.72F + slashIndex * 0.045F
        );
    }

    /**
     * Plays with the fizzle effect when the focus ends with no target.
     */
    private static void playTerminusEmptyCastSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.34F,
                0.52F
        );
    }

    /**
     * Same two-gate readiness check as the other skills.
     */
    private static boolean terminusReady(ServerPlayer player) {
        Long cooldownEnd =
                TERMINUS_COOLDOWN_END.get(player.m_20148_());

        return SkillCooldownPersistence.isReady(player, "terminus")
                && (
                        cooldownEnd == null
                                || player.m_9236_().m_46467_() >= cooldownEnd
                );
    }

    /**
     * Stores the end tick and sends the duration to the client.
     */
    private static void startTerminusCooldown(ServerPlayer player) {
        long effectiveCooldown =
                getNetheriteEffectiveCooldown(
                        player,
                        TERMINUS_COOLDOWN
                );

        TERMINUS_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );

        SkillCooldownNetwork.sendCooldown(
                player,
                "terminus",
                effectiveCooldown
        );
    }

    /**
     * Starts the release in NetheriteSwordState for 800 ticks, with a multiplier of 1 + 0.25 ×
     * heat: heat 1.2 gives 1.3. The cooldown is deferred; the player is added to the pending set,
     * and the cooldown starts once the release is seen to have ended. The quality parameter is not
     * used.
     */
    public static boolean activateInfernoRelease(
            ServerPlayer player,
            double qualityMultiplier
    ) {
        if (!infernoReleaseReady(player)) {
            return false;
        }

        // 冷却要等释放状态结束后才开始。
        if (!SpiritSystem.consumeSpirit(player, INFERNO_RELEASE_SPIRIT_COST)) {
            return false;
        }

        WeaponData data = getData(player);
        // Uses the overload that takes the already-fetched weapon data. Data may be null here,
        // since only the other skills guard against null.
        double heatEffectMultiplier = NetheriteSwordState.getHeatEffectMultiplier(player, data);
        double infernoReleaseEffectMultiplier =
                1.0D + 0.25D * heatEffectMultiplier;

        NetheriteSwordState.startInfernoRelease(
                player,
                INFERNO_RELEASE_DURATION,
                infernoReleaseEffectMultiplier
        );
        INFERNO_RELEASE_PENDING_COOLDOWN.add(player.m_20148_());
        // The start packet goes only to the caster's client, unlike the cloak, whose packet also
        // reaches tracking players.
        syncInfernoReleaseVisualStart(player);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnInfernoReleaseActivationVfx(player);
        playInfernoReleaseStartSound(player);

        return true;
    }

    /**
     * Spawns embers while the release is active. After the release ends, it takes the pending
     * entry, stops the visual, starts the cooldown and plays the end sound. remove returning true
     * guarantees this runs once, even though the method runs every tick.
     */
    private static void tickInfernoRelease(ServerPlayer player) {
        UUID id = player.m_20148_();
        boolean activeNow =
                NetheriteSwordState.isInfernoReleaseActive(player);

        if (activeNow) {
            if (player.m_9236_().m_46467_() % INFERNO_RELEASE_WORLD_VFX_INTERVAL == 0L) {
                spawnInfernoReleaseWorldEmbers(player);
            }
            return;
        }

        // 释放状态结束后停止视觉效果并开始冷却；待结算标记保证只结算一次。
        if (INFERNO_RELEASE_PENDING_COOLDOWN.remove(id)) {
            syncInfernoReleaseVisualStop(player);
            startInfernoReleaseCooldown(player);
            playInfernoReleaseEndSound(player);
        }
    }

    /**
     * If the release ended before the tick noticed, the pending cooldown is settled here first,
     * without the end sound, so a recast cannot skip the cooldown. Then the check refuses while
     * the release is active, while a persisted cooldown is running, or before the in-memory end
     * tick.
     */
    private static boolean infernoReleaseReady(ServerPlayer player) {
        if (
                INFERNO_RELEASE_PENDING_COOLDOWN.contains(player.m_20148_())
                        && !NetheriteSwordState.isInfernoReleaseActive(player)
        ) {
            INFERNO_RELEASE_PENDING_COOLDOWN.remove(player.m_20148_());
            syncInfernoReleaseVisualStop(player);
            startInfernoReleaseCooldown(player);
        }

        if (NetheriteSwordState.isInfernoReleaseActive(player)) {
            return false;
        }

        if (SkillCooldownPersistence.isOnCooldown(player, "inferno_release")) {
            return false;
        }

        Long cooldownEnd =
                INFERNO_RELEASE_COOLDOWN_END.get(player.m_20148_());
        return cooldownEnd == null
                || player.m_9236_().m_46467_() >= cooldownEnd;
    }

    /**
     * Unlike the other skills, this skips getNetheriteEffectiveCooldown, so the release's own
     * cooldown adjustment never applies to the release itself.
     */
    private static void startInfernoReleaseCooldown(ServerPlayer player) {
        long effectiveCooldown =
                SkillCooldownHelper.getEffectiveCooldown(
                        player,
                        INFERNO_RELEASE_COOLDOWN
                );
        INFERNO_RELEASE_COOLDOWN_END.put(
                player.m_20148_(),
                player.m_9236_().m_46467_() + effectiveCooldown
        );
        SkillCooldownNetwork.sendCooldown(
                player,
                "inferno_release",
                effectiveCooldown
        );
    }

    /**
     * Twenty aura particles in a ring around the feet. i % 4 sets the radius, from 0.28 to 0.62; i
     * % 5 sets the height step, from 0.08 to 1.44. Each drifts outward and up. A fire-like burst
     * and a smaller puff follow.
     */
    private static void spawnInfernoReleaseActivationVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        for (int i = 0; i < 20; i++) {
            double angle =
                    Math.PI * 2.0D * i / 20.0D;
            double radius =
                    0.28D + (i % 4) * 0.34D / 3.0D;
            double y =
                    player.m_20186_() + 0.08D + (i % 5) * 0.34D;

            level.m_8767_(
                    ModParticles.NETHERITE_INFERNO_RELEASE_AURA,
                    player.m_20185_() + Math.cos(angle) * radius,
                    y,
                    player.m_20189_() + Math.sin(angle) * radius,
                    0,
                    Math.cos(angle) * 0.018D,
                    0.065D,
                    Math.sin(angle) * 0.018D,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123744_,
                player.m_20185_(),
                player.m_20186_() + 0.65D,
                player.m_20189_(),
                10,
                0.34D,
                0.52D,
                0.34D,
                0.045D
        );
        level.m_8767_(
                ParticleTypes.f_123756_,
                player.m_20185_(),
                player.m_20186_() + 0.20D,
                player.m_20189_(),
                4,
                0.30D,
                0.10D,
                0.30D,
                0.015D
        );
    }

    /**
     * Two aura particles on opposite sides (angle + i × pi), at radius 0.32 and 0.40 and heights
     * 0.55 and 1.03. The angle follows game time at 0.11 radians per tick, so between calls 10
     * ticks apart the pair turns 1.1 radians.
     */
    private static void spawnInfernoReleaseWorldEmbers(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long time = level.m_46467_();

        for (int i = 0; i < 2; i++) {
            double angle =
                    time * 0.11D + i * Math.PI;
            double radius =
                    0.32D + i * 0.08D;
            double y =
                    player.m_20186_() + 0.55D + i * 0.48D;

            level.m_8767_(
                    ModParticles.NETHERITE_INFERNO_RELEASE_AURA,
                    player.m_20185_() + Math.cos(angle) * radius,
                    y,
                    player.m_20189_() + Math.sin(angle) * radius,
                    0,
                    0.0D,
                    0.025D,
                    0.0D,
                    1.0D
            );
        }
    }

    /**
     * Tells only the caster's client the release started and how long it lasts.
     */
    private static void syncInfernoReleaseVisualStart(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new InfernoReleaseVisualPacket(
                        true,
                        (int) INFERNO_RELEASE_DURATION
                )
        );
    }

    /**
     * Tells only the caster's client to stop; sent on the normal end, on a late settlement in
     * infernoReleaseReady, and on death.
     */
    private static void syncInfernoReleaseVisualStop(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new InfernoReleaseVisualPacket(false, 0)
        );
    }

    private static void playInfernoReleaseStartSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.PLAYERS,
                1.0F,
                0.55F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS,
                0.78F,
                0.48F
        );
    }

    private static void playInfernoReleaseEndSound(ServerPlayer player) {
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11937_,
                SoundSource.PLAYERS,
                0.52F,
                0.70F
        );
    }

    /**
     * 先按灼炎释放状态调整基础冷却，再交给通用冷却计算得出最终冷却。
     */
    private static long getNetheriteEffectiveCooldown(
            ServerPlayer player,
            long baseCooldownTicks
    ) {
        // The release first adjusts the base, then the shared helper applies its general
        // modifiers. Both cooldown values are in ticks.
        long netheriteAdjusted =
                NetheriteSwordState.applyInfernoReleaseCooldown(
                        player,
                        baseCooldownTicks
                );

        return SkillCooldownHelper.getEffectiveCooldown(
                player,
                netheriteAdjusted
        );
    }

    /**
     * Returns living enemies within range horizontally, inside a cone of the given half-angle
     * around the flat look direction. A half-angle of 60 degrees needs a dot product of at least
     * 0.5. Entities closer than 0.001 are skipped, since their direction cannot be normalised. If
     * the player looks straight up or down, the list is empty.
     */
    private static List<LivingEntity> getFrontTargets(
            ServerPlayer player,
            double range,
            double halfAngleDegrees
    ) {
        Vec3 forward =
                horizontalLook(player);

        if (forward == null) {
            return List.of();
        }

        double minimumDot =
                Math.cos(Math.toRadians(halfAngleDegrees));
        List<LivingEntity> result =
                new ArrayList<>();

        List<LivingEntity> candidates =
                player.m_9236_().m_6443_(
                        LivingEntity.class,
                        player.m_20191_().m_82377_(range, 3.0D, range),
                        entity ->
                                entity != player
                                        && entity.m_6084_()
                                        && entity instanceof Enemy
                );

        for (LivingEntity target : candidates) {
            Vec3 toTarget =
                    new Vec3(
                            target.m_20185_() - player.m_20185_(),
                            0.0D,
                            target.m_20189_() - player.m_20189_()
                    );

            double distance =
                    toTarget.m_82553_();

            if (distance <= 0.001D || distance > range) {
                continue;
            }

            if (forward.m_82526_(toTarget.m_82541_()) >= minimumDot) {
                result.add(target);
            }
        }

        return result;
    }

    /**
     * Returns the candidate from getFrontTargets with the smallest squared 3D distance, or null if
     * none.
     */
    private static LivingEntity findFrontTarget(
            ServerPlayer player,
            double range,
            double halfAngleDegrees
    ) {
        LivingEntity best =
                null;
        double bestDistance =
                Double.MAX_VALUE;

        for (LivingEntity target : getFrontTargets(player, range, halfAngleDegrees)) {
            double distance =
                    target.m_20280_(player);

            if (distance < bestDistance) {
                bestDistance =
                        distance;
                best = target;
            }
        }

        return best;
    }

    /**
     * Checks each enemy against a box aligned to the wave. It must lie along the segment's forward
     * length, padded by 0.45 plus half its width at each end; within 4.0 plus half its width to
     * the side; and within 1.65 plus a quarter of its height vertically. A clear ray from the
     * segment start is also required. The forward padding makes a target count in two consecutive
     * ticks, which the wave's hit set filters.
     */
    private static List<LivingEntity> getFlameSlashTargetsInSegment(
            ServerPlayer player,
            Vec3 start,
            Vec3 end,
            Vec3 direction
    ) {
        Vec3 rawHorizontalDirection =
                new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);

        if (rawHorizontalDirection.m_82556_() < 0.0001D) {
            return List.of();
        }

        Vec3 horizontalDirection =
                rawHorizontalDirection.m_82541_();
        Vec3 right =
                new Vec3(
                        -horizontalDirection.f_82481_,
                        0.0D,
                        horizontalDirection.f_82479_
                );
        // Length is measured along the heading, so any vertical part of the segment is ignored.
        double segmentLength =
                Math.abs(end.m_82546_(start).m_82526_(horizontalDirection));

        AABB area = new AABB(
                Math.min(start.f_82479_, end.f_82479_),
                Math.min(start.f_82480_, end.f_82480_),
                Math.min(start.f_82481_, end.f_82481_),
                Math.max(start.f_82479_, end.f_82479_),
                Math.max(start.f_82480_, end.f_82480_),
                Math.max(start.f_82481_, end.f_82481_)
        ).m_82377_(
                FLAME_SLASH_HALF_WIDTH + 1.0D,
                FLAME_SLASH_HALF_HEIGHT + 1.0D,
                FLAME_SLASH_HALF_WIDTH + 1.0D
        );

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    if (
                            entity == player
                                    || !entity.m_6084_()
                                    || !(entity instanceof Enemy)
                    ) {
                        return false;
                    }

                    Vec3 point =
                            entity.m_20182_().m_82520_(
                                    0.0D,
                                    entity.m_20206_() * 0.50D,
                                    0.0D
                            );
                    Vec3 relative =
                            point.m_82546_(start);

                    double forwardDistance =
                            relative.m_82526_(horizontalDirection);

                    // A target 0.6 wide counts from 0.75 behind the segment start to 0.75 past its
                    // end.
                    double forwardPadding =
                            0.45D
                                    + entity.m_20205_()
                                    * 0.5D;

                    if (
                            forwardDistance < -forwardPadding
                                    || forwardDistance > segmentLength + forwardPadding
                    ) {
                        return false;
                    }

                    double sideDistance =
                            Math.abs(relative.m_82526_(right));

                    if (
                            sideDistance
                                    > FLAME_SLASH_HALF_WIDTH
                                    + entity.m_20205_()
                                    * 0.5D
                    ) {
                        return false;
                    }

                    double verticalDistance =
                            Math.abs(point.f_82480_ - start.f_82480_);

                    if (
                            verticalDistance
                                    > FLAME_SLASH_HALF_HEIGHT
                                    + entity.m_20206_()
                                    * 0.25D
                    ) {
                        return false;
                    }

                    HitResult sightHit =
                            player.m_9236_().m_45547_(
                                    new ClipContext(
                                            start,
                                            point,
                                            ClipContext.Block.COLLIDER,
                                            ClipContext.Fluid.NONE,
                                            player
                                    )
                            );

                    return sightHit.m_6662_() != HitResult.Type.BLOCK;
                }
        );
    }

    /**
     * Capsule test. The projection is clamped to [0, 1], so, unlike the rift and blade searches,
     * targets just past either end still count if within width plus half their width of the
     * nearest endpoint. A zero-length segment tests against start alone. The box reaches 2 below
     * and 3 above the segment.
     */
    private static List<LivingEntity> getTargetsAlongSegment(
            ServerPlayer player,
            Vec3 start,
            Vec3 end,
            double width
    ) {
        AABB area = new AABB(
                Math.min(start.f_82479_, end.f_82479_) - width,
                Math.min(start.f_82480_, end.f_82480_) - 2.0D,
                Math.min(start.f_82481_, end.f_82481_) - width,
                Math.max(start.f_82479_, end.f_82479_) + width,
                Math.max(start.f_82480_, end.f_82480_) + 3.0D,
                Math.max(start.f_82481_, end.f_82481_) + width
        );
        Vec3 segment =
                end.m_82546_(start);
        double segmentLengthSqr =
                segment.m_82556_();

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    if (
                            entity == player
                                    || !entity.m_6084_()
                                    || !(entity instanceof Enemy)
                    ) {
                        return false;
                    }

                    Vec3 point =
                            entity.m_20182_().m_82520_(
                                    0.0D,
                                    entity.m_20206_() * 0.50D,
                                    0.0D
                            );
                    double t =
                            segmentLengthSqr <= 0.0001D
                                    ? 0.0D
                                    : point.m_82546_(start).m_82526_(segment)
                                    / segmentLengthSqr;
                    t = Math.max(0.0D, Math.min(1.0D, t));
                    Vec3 closest =
                            start.m_82549_(segment.m_82490_(t));

                    return point.m_82554_(closest)
                            <= width + entity.m_20205_() * 0.5D;
                }
        );
    }

    /**
     * Returns the flat unit direction of the player's view, or null when the horizontal part is
     * shorter than 0.01, which happens when looking almost straight up or down. Callers treat null
     * as a refused cast.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look =
                player.m_20154_();
        Vec3 horizontal =
                new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (horizontal.m_82556_() < 0.0001D) {
            return null;
        }

        return horizontal.m_82541_();
    }

    /**
     * Checks whether at least cooldown ticks have passed since the stored last use of the skill
     * id; a player or skill with no record counts as ready.
     */
    private static boolean ready(
            ServerPlayer player,
            String skillId,
            long cooldown
    ) {
        Map<String, Long> map =
                LAST_USE.get(player.m_20148_());

        if (map == null) {
            return true;
        }

        Long last =
                map.get(skillId);

        return last == null
                || player.m_9236_().m_46467_() - last >= cooldown;
    }

    /**
     * Records the current tick as the last use of this skill id for the player, creating the
     * player's map on first use.
     */
    private static void startCooldown(
            ServerPlayer player,
            String skillId
    ) {
        LAST_USE.computeIfAbsent(
                player.m_20148_(),
                id -> new HashMap<>()
        ).put(skillId, player.m_9236_().m_46467_());
    }

    /**
     * Returns the data of the weapon in the player's weapon slot, or null when that slot is empty
     * or holds something that is not a weapon. Callers then use the scaled quality multiplier
     * directly.
     */
    private static WeaponData getData(Player player) {
        ItemStack weapon =
                WeaponSlotManager.getWeapon(player);

        if (!weapon.m_41619_() && WeaponManager.isWeapon(weapon)) {
            return WeaponManager.getWeaponData(weapon);
        }

        return null;
    }

    /**
     * Clears state tied to any dying entity on the server: its vulnerability window, its rift,
     * zone, dash, cloak, terminus and wave as caster, and its blood marks as both target and
     * owner. A player who dies mid-release has the release cleared and the cooldown started at
     * once, since the tick would otherwise see it only later.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        UUID id = event.getEntity().m_20148_();

        if (
                event.getEntity() instanceof ServerPlayer player
                        && INFERNO_RELEASE_PENDING_COOLDOWN.remove(id)
        ) {
            syncInfernoReleaseVisualStop(player);
            NetheriteSwordState.clearInfernoRelease(player);
            startInfernoReleaseCooldown(player);
        }

        MOLTEN_SEVER_STATES.remove(id);
        MOLTEN_SEVER_RIFT_TRAILS.remove(id);

        // A zone's displays are removed before the zone is dropped, so no lifted block is left
        // floating.
        GeothermalZone geothermalZone = GEOTHERMAL_ZONES.remove(id);

        if (geothermalZone != null) {
            discardGeothermalLiftBlocks(geothermalZone);
        }

        BLAZING_CHARGE_STATES.remove(id);

        // The stop packet is sent only when a cloak was actually active, and the entry is removed
        // after that.
        if (
                event.getEntity() instanceof ServerPlayer deadPlayer
                        && INFERNO_CLOAKS.containsKey(id)
        ) {
            syncInfernoCloakCapeStop(deadPlayer);
        }

        INFERNO_CLOAKS.remove(id);
        RUIN_BLADE_COOLDOWN_END.remove(id);
        RUIN_BLADE_MARKS.remove(id);

        // Removes the dying entity as a mark owner from every target, then prunes targets that
        // have no marks left.
        for (Map<UUID, RuinBladeMarkState> ownerMarks : RUIN_BLADE_MARKS.values()) {
            ownerMarks.remove(id);
        }

        RUIN_BLADE_MARKS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        RUIN_BLADE_DAGGER_DAMAGE_GUARD.remove(id);
        TERMINUS_COOLDOWN_END.remove(id);
        TERMINUS_STATES.remove(id);
        FLAME_SLASH_WAVES.remove(id);
    }

    /**
     * Drops all per-session state for a player who leaves, cooldown end ticks included. A release
     * still pending at logout has its full cooldown written to persistent storage instead, since
     * the in-memory end tick is discarded here. The release state is then cleared.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();

        LAST_USE.remove(id);
        FLAME_SLASH_COOLDOWN_END.remove(id);
        MOLTEN_SEVER_COOLDOWN_END.remove(id);
        MOLTEN_SEVER_STATES.remove(id);
        MOLTEN_SEVER_RIFT_TRAILS.remove(id);
        GEOTHERMAL_COOLDOWN_END.remove(id);

        GeothermalZone geothermalZone = GEOTHERMAL_ZONES.remove(id);

        if (geothermalZone != null) {
            discardGeothermalLiftBlocks(geothermalZone);
        }

        BLAZING_CHARGE_COOLDOWN_END.remove(id);
        BLAZING_CHARGE_STATES.remove(id);
        INFERNO_CLOAK_COOLDOWN_END.remove(id);
        INFERNO_CLOAKS.remove(id);
        RUIN_BLADE_COOLDOWN_END.remove(id);
        RUIN_BLADE_MARKS.remove(id);

        for (Map<UUID, RuinBladeMarkState> ownerMarks : RUIN_BLADE_MARKS.values()) {
            ownerMarks.remove(id);
        }

        RUIN_BLADE_MARKS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        RUIN_BLADE_DAGGER_DAMAGE_GUARD.remove(id);
        TERMINUS_COOLDOWN_END.remove(id);
        TERMINUS_STATES.remove(id);
        INFERNO_RELEASE_COOLDOWN_END.remove(id);

        if (event.getEntity() instanceof ServerPlayer player) {
            // 下线时仍处于释放状态的，把完整冷却写入持久化存储。
            if (INFERNO_RELEASE_PENDING_COOLDOWN.remove(id)) {
                long effectiveCooldown =
                        SkillCooldownHelper.getEffectiveCooldown(
                                player,
                                INFERNO_RELEASE_COOLDOWN
                        );
                SkillCooldownPersistence.store(
                        player,
                        "inferno_release",
                        effectiveCooldown
                );
            }

            NetheriteSwordState.clearInfernoRelease(player);
        } else {
            INFERNO_RELEASE_PENDING_COOLDOWN.remove(id);
        }

        FLAME_SLASH_WAVES.remove(id);
    }

    /**
     * A wave's current point and distance left. Both change each tick, while direction and damage
     * are fixed at cast. The hit set keeps a target from being hit twice by one wave.
     */
    private static final class FlameSlashWave {
        private Vec3 position;

        private final Vec3 direction;

        private double remainingDistance;

        private final float damage;

        private final Set<UUID> hitTargets =
                new HashSet<>();

        private FlameSlashWave(
                Vec3 position,
                Vec3 direction,
                double remainingDistance,
                float damage
        ) {
            this.position = position;
            this.direction = direction;
            this.remainingDistance = remainingDistance;
            this.damage = damage;
        }
    }

    /**
     * A dash's fixed line and damage plus the last point reached, which is the start of each
     * tick's hit segment. The hit set limits each target to one hit per dash.
     */
    private static final class BlazingChargeState {
        private final Vec3 start;

        private final Vec3 end;

        private final Vec3 direction;

        private Vec3 lastPosition;

        private final long startTick;

        private final float damage;

        private final Set<UUID> hitTargets =
                new HashSet<>();

        private BlazingChargeState(
                Vec3 start,
                Vec3 end,
                long startTick,
                float damage
        ) {
            this.start = start;
            this.end = end;

            // The direction is taken from the line itself. A zero-length line falls back to +Z so
            // that effect code always has a unit vector.
            Vec3 rawDirection =
                    end.m_82546_(start);
            Vec3 horizontal =
                    new Vec3(
                            rawDirection.f_82479_,
                            0.0D,
                            rawDirection.f_82481_
                    );

            this.direction =
                    horizontal.m_82556_() < 0.0001D
                            ? new Vec3(0.0D, 0.0D, 1.0D)
                            : horizontal.m_82541_();

            this.lastPosition =
                    start;
            this.startTick =
                    startTick;
            this.damage =
                    damage;
        }
    }

    /**
     * A vent's ground point and its angle in radians from the zone centre; the crack is drawn
     * along that angle, pointing outward.
     */
    private static final class GeothermalVent {
        private final Vec3 position;

        private final double rotation;

        private GeothermalVent(
                Vec3 position,
                double rotation
        ) {
            this.position =
                    position;
            this.rotation =
                    rotation;
        }
    }

    /**
     * One lifted block. blockState is captured at zone creation for the display copy. display
     * stays null until the lift's start tick, and finished stops all further updates after the
     * fall, a failed spawn or a discard.
     */
    private static final class GeothermalLiftBlock {
        private final BlockPos blockPos;

        private final BlockState blockState;

        private final long startTime;

        private final double riseHeight;

        private Display.BlockDisplay display;

        private boolean finished;

        private GeothermalLiftBlock(
                BlockPos blockPos,
                BlockState blockState,
                long startTime,
                double riseHeight
        ) {
            this.blockPos =
                    blockPos;
            this.blockState =
                    blockState;
            this.startTime =
                    startTime;
            this.riseHeight =
                    riseHeight;
            this.display =
                    null;
            this.finished =
                    false;
        }
    }

    /**
     * A geothermal zone's fixed level, centre, end tick and generated layout. The mutable next-due
     * ticks are advanced by tickGeothermalZone. effectMultiplier is fixed at cast and scales every
     * eruption's damage.
     */
    private static final class GeothermalZone {
        private final ServerLevel level;

        private final Vec3 center;

        private final long endTime;

        /**
         * Advanced by exactly one eruption interval each time, which keeps eruptions on a cast +
         * 20n schedule.
         */
        private long nextEruptionTime;

        private long nextWarningTime;

        private long nextVentRefreshTime;

        private long nextBoundaryRefreshTime;

        private long nextAmbientSmokeTime;

        /**
         * Position in the vent list for the next ambient smoke; it steps by 2 modulo the vent
         * count.
         */
        private int ambientSmokeIndex =
                0;

        private final List<GeothermalVent> vents;

        private final List<Vec3> boundaryPoints;

        private final List<GeothermalLiftBlock> liftBlocks;

        private final double effectMultiplier;

        private GeothermalZone(
                ServerLevel level,
                Vec3 center,
                long endTime,
                long nextEruptionTime,
                long nextWarningTime,
                long nextVentRefreshTime,
                long nextBoundaryRefreshTime,
                long nextAmbientSmokeTime,
                List<GeothermalVent> vents,
                List<Vec3> boundaryPoints,
                List<GeothermalLiftBlock> liftBlocks,
                double effectMultiplier
        ) {
            this.level =
                    level;
            this.center =
                    center;
            this.endTime =
                    endTime;
            this.nextEruptionTime =
                    nextEruptionTime;
            this.nextWarningTime =
                    nextWarningTime;
            this.nextVentRefreshTime =
                    nextVentRefreshTime;
            this.nextBoundaryRefreshTime =
                    nextBoundaryRefreshTime;
            this.nextAmbientSmokeTime =
                    nextAmbientSmokeTime;
            this.vents =
                    vents;
            this.boundaryPoints =
                    boundaryPoints;
            this.liftBlocks =
                    liftBlocks;
            this.effectMultiplier =
                    effectMultiplier;
        }
    }

    /**
     * One caster's mark on one target. nextDaggerTime enforces the 7-tick trigger gap, and
     * daggerSequence counts spawned daggers from 0. A recast replaces the whole object, resetting
     * both.
     */
    private static final class RuinBladeMarkState {
        private final long endTime;

        private long nextDaggerTime;

        private final float daggerDamage;

        private int daggerSequence =
                0;

        private RuinBladeMarkState(
                long endTime,
                long nextDaggerTime,
                float daggerDamage
        ) {
            this.endTime = endTime;
            this.nextDaggerTime = nextDaggerTime;
            this.daggerDamage = daggerDamage;
        }
    }

    /**
     * Focus timing and the effect multiplier fixed at cast. executionStarted switches the tick
     * from focus to slashing, and targets is filled once when that switch happens.
     */
    private static final class TerminusState {
        private final long focusStartTime;

        private final long focusEndTime;

        private final double effectMultiplier;

        private final List<TerminusTargetState> targets =
                new ArrayList<>();

        private long nextFocusVfxTime;

        private boolean executionStarted =
                false;

        private TerminusState(
                long focusStartTime,
                long focusEndTime,
                double effectMultiplier
        ) {
            this.focusStartTime =
                    focusStartTime;
            this.focusEndTime =
                    focusEndTime;
            this.effectMultiplier =
                    effectMultiplier;
            // The first focus pulse after the cast is due 4 ticks after it, because
            // activateTerminus already drew the one at progress 0.
            this.nextFocusVfxTime =
                    focusStartTime
                            + TERMINUS_FOCUS_VFX_INTERVAL;
        }
    }

    /**
     * One target's slash plan: the total fixed at the end of the focus, how many have landed, when
     * the next is due, and whether the target is done.
     */
    private static final class TerminusTargetState {
        private final UUID targetUuid;

        private final int totalSlashes;

        private int slashesDone =
                0;

        private long nextSlashTime;

        private boolean finished =
                false;

        private TerminusTargetState(
                UUID targetUuid,
                int totalSlashes,
                long nextSlashTime
        ) {
            this.targetUuid = targetUuid;
            this.totalSlashes = totalSlashes;
            this.nextSlashTime = nextSlashTime;
        }
    }

    /**
     * A live cloak's end tick, its next trailing-ember tick, its fixed melee multiplier and
     * retaliation damage, and a per-attacker table of the earliest tick each can be retaliated
     * against again.
     */
    private static final class InfernoCloakState {
        private final long endTime;

        private long nextVfxTime;

        private final float meleeDamageMultiplier;

        private final float retaliationDamage;

        private final Map<UUID, Long> nextRetaliationTime =
                new HashMap<>();

        private InfernoCloakState(
                long endTime,
                long nextVfxTime,
                float meleeDamageMultiplier,
                float retaliationDamage
        ) {
            this.endTime = endTime;
            this.nextVfxTime = nextVfxTime;
            this.meleeDamageMultiplier = meleeDamageMultiplier;
            this.retaliationDamage = retaliationDamage;
        }
    }

    /**
     * A rift in progress. originX/Z match attackStart while originY holds the player's height for
     * ground searches. spawnedSteps counts revealed steps, lastHitDistance is where the next
     * step's damage segment starts, and hitTargets limits each target to one hit per rift.
     */
    private static final class MoltenSeverRiftTrail {
        private final double originX;

        private final double originY;

        private final double originZ;

        private final Vec3 attackStart;

        private final Vec3 direction;

        private final double visibleLength;

        private final long startTime;

        private final int maxSteps;

        private final double effectMultiplier;

        private final float receivedDamageMultiplier;

        private final Set<UUID> hitTargets =
                new HashSet<>();

        private int spawnedSteps =
                0;

        private double lastHitDistance =
                0.0D;

        private MoltenSeverRiftTrail(
                double originX,
                double originY,
                double originZ,
                Vec3 attackStart,
                Vec3 direction,
                double visibleLength,
                long startTime,
                int maxSteps,
                double effectMultiplier,
                float receivedDamageMultiplier
        ) {
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.attackStart = attackStart;
            this.direction = direction;
            this.visibleLength = visibleLength;
            this.startTime = startTime;
            this.maxSteps = maxSteps;
            this.effectMultiplier = effectMultiplier;
            this.receivedDamageMultiplier =
                    receivedDamageMultiplier;
        }
    }

    /**
     * Vulnerability on one target: the tick it ends and the factor applied to every positive hit
     * before then.
     */
    private record MoltenSeverState(
            long endTime,
            float receivedDamageMultiplier
    ) {
    }
}
