/*
 * Runs four stone-sword skills on the server. Each activate method checks a per-player cooldown,
 * picks enemies with horizontal radius and cone tests, and spends spirit through SpiritSystem. It
 * then either strikes at once or queues timed state. That state lives in static lists and maps
 * keyed by UUID: rockfall strikes, cleaver charges, cleaver waves, lifted block displays and stomp
 * stuns. It is advanced from the END phase of each server player tick, in the order stuns,
 * strikes, charge, waves, lifts, so a charge that completes can release its wave and raise its
 * first blocks in that same tick. Event handlers cancel actions of stunned entities, let Rock
 * Breaker pass shields, and drop a player's queued state on logout or death.
 */
package com.example.resonantedge.weapon.skill.stone;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.particle.RockShardParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.CrustCleaverChargePacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.slot.WeaponSlotCapability;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Implements the server-side behaviour of the stone sword active skills:
 * Rock Breaker, Rockfall, Earth Stomp and Crust Cleaver.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneSwordActiveSkills {
    /**
     * Maps player UUID to skill id to the level time at which that skill's cooldown ends, not the
     * time it was used. startCooldown writes the end times, isOnCooldown reads them, and a
     * player's whole map is dropped only at logout.
     */
    private static final Map<UUID, Map<String, Long>> LAST_USE_TIME = new HashMap<>();

    /**
     * Pending Rockfall impacts from all players; an entry is handled only during its owner's tick
     * and is removed once its impact resolves.
     */
    private static final List<RockfallStrike> ROCKFALL_STRIKES = new ArrayList<>();
    /**
     * Holds at most one charging Crust Cleaver per player, because activation refuses while an
     * entry exists for that UUID.
     */
    private static final Map<UUID, CrustCleaverCharge> CRUST_CLEAVER_CHARGES = new HashMap<>();
    /**
     * Stun entries keyed by the stunned entity's UUID, each holding the latest end time registered
     * so far; read by the attack and projectile handlers and refreshed once per game tick.
     */
    private static final Map<UUID, EarthStompStunState> EARTH_STOMP_STUNS = new HashMap<>();
    /**
     * Released cleaver waves, each advancing one step per tick of its owner until its seventh
     * step.
     */
    private static final List<CrustCleaverWave> CRUST_CLEAVER_WAVES = new ArrayList<>();
    /**
     * Block displays raised and lowered along cleaver lanes, each animated during its owner's tick
     * until its rise, hold and fall timeline ends.
     */
    private static final List<CrustLiftBlock> CRUST_LIFT_BLOCKS = new ArrayList<>();

    /**
     * Holds the Rock Breaker target's UUID only for the length of its damage call on this thread,
     * so onShieldBlock cancels the shield block for that one hit and no other.
     */
    private static final ThreadLocal<UUID> ROCK_BREAKER_SHIELD_BYPASS_TARGET = new ThreadLocal<>();

    /**
     * Rock Breaker: 3.5 block horizontal reach in a 90 degree cone. Damage and knockback are
     * scaled by the quality multiplier, and the cooldown is a base in ticks that
     * SkillCooldownHelper may adjust.
     */
    private static final double ROCK_BREAKER_RANGE = 3.5D;
    private static final double ROCK_BREAKER_HALF_ANGLE_DEGREES = 45.0D;
    private static final double ROCK_BREAKER_KNOCKBACK = 1.25D;
    private static final float ROCK_BREAKER_DAMAGE = 8.0F;
    private static final double ROCK_BREAKER_SPIRIT_COST = 20.0D;
    private static final long ROCK_BREAKER_COOLDOWN = 200L;

    /**
     * Rockfall: targets up to 7 blocks away in a 70 degree cone. The rock lands 8 ticks later,
     * with direct damage within 1 block of the impact point and fragment damage out to 3.5 blocks.
     */
    private static final double ROCKFALL_TARGET_RANGE = 7.0D;
    private static final double ROCKFALL_HALF_ANGLE_DEGREES = 35.0D;
    private static final double ROCKFALL_DIRECT_RADIUS = 1.0D;
    private static final double ROCKFALL_FRAGMENT_RADIUS = 3.5D;
    private static final double ROCKFALL_SPIRIT_COST = 25.0D;
    private static final long ROCKFALL_DELAY_TICKS = 8L;
    private static final long ROCKFALL_COOLDOWN = 400L;
    private static final float ROCKFALL_DIRECT_DAMAGE = 7.0F;
    private static final float ROCKFALL_FRAGMENT_DAMAGE = 3.0F;

    /**
     * Earth Stomp: a 5 block circle around the player. The stun lasts 30 ticks times the quality
     * multiplier.
     */
    private static final double EARTH_STOMP_RADIUS = 5.0D;
    private static final double EARTH_STOMP_KNOCKBACK = 0.65D;
    private static final float EARTH_STOMP_DAMAGE = 3.0F;
    private static final double EARTH_STOMP_SPIRIT_COST = 30.0D;
    private static final int EARTH_STOMP_STUN_DURATION = 30;
    private static final long EARTH_STOMP_COOLDOWN = 300L;

    /**
     * Crust Cleaver: a 60 tick charge, then a wave of 7 one-block steps reaching 7 blocks. The
     * lifted blocks rise for 4 ticks, hold for 10 and fall for 5.
     */
    private static final double CRUST_CLEAVER_RANGE = 7.0D;
    private static final double CRUST_CLEAVER_HALF_ANGLE_DEGREES = 45.0D;
    private static final double CRUST_CLEAVER_KNOCKBACK = 0.55D;
    private static final double CRUST_CLEAVER_SPIRIT_COST = 50.0D;
    private static final float CRUST_CLEAVER_DAMAGE = 12.0F;
    private static final long CRUST_CLEAVER_CHARGE_TICKS = 60L;
    private static final long CRUST_CLEAVER_COOLDOWN = 800L;
    private static final long CRUST_CLEAVER_BLOCK_RISE_TICKS = 4L;
    private static final long CRUST_CLEAVER_BLOCK_HOLD_TICKS = 10L;
    private static final long CRUST_CLEAVER_BLOCK_FALL_TICKS = 5L;
    private static final double CRUST_CLEAVER_BLOCK_RISE_HEIGHT = 0.32D;
    private static final double CRUST_CLEAVER_WAVE_STEP_DISTANCE = 1.0D;
    /**
     * A target is hit when its horizontal distance from the wave origin lies within this much of
     * the current step distance.
     */
    private static final double CRUST_CLEAVER_HIT_BAND_HALF_WIDTH = 0.72D;
    private static final int CRUST_CLEAVER_WAVE_STEPS = 7;
    /**
     * Five lanes fanned symmetrically around forward. Index 2 is the centre lane, 1 and 3 are the
     * inner pair and 0 and 4 the outer pair. The signs follow rotateHorizontal's convention.
     */
    private static final double[] CRUST_CLEAVER_LANE_ANGLES_DEGREES = new double[] {
            -38.0D, -19.0D, 0.0D, 19.0D, 38.0D
    };

    /**
     * Static holder for the skills and event handlers; the private constructor keeps it from being
     * instantiated.
     */
    private StoneSwordActiveSkills() {
    }

    /**
     * Activates Rock Breaker, a short range knockback strike.
     */
    public static boolean activateRockBreaker(ServerPlayer player, double qualityMultiplier) {
        // Returns false without spending spirit while on cooldown or when the look has no
        // horizontal part. Once spirit is paid it returns true, whether or not an enemy was hit.
        String skillId = "rock_breaker";
        if (isOnCooldown(player, skillId, ROCK_BREAKER_COOLDOWN)) {
            return false;
        }

        // Checked before spirit is spent, so a straight up or down look costs nothing.
        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        // cos 45° ≈ 0.707. A candidate's unit horizontal direction must have at least this dot
        // product with forward.
        double minimumDot = Math.cos(Math.toRadians(ROCK_BREAKER_HALF_ANGLE_DEGREES));
        // Entity query over a box built from the player's bounds and the three extents. It keeps
        // other entities that pass m_6084_ and implement Enemy; the exact circle and cone are
        // tested in the loop.
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class, player
                .m_20191_().m_82377_(ROCK_BREAKER_RANGE, 2.0D, ROCK_BREAKER_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        LivingEntity selectedTarget = null;
        double bestScore = -Double.MAX_VALUE;
        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Skips enemies standing on the player's own column, where dividing by the distance
            // would blow up, and the box corners beyond the circular reach.
            if (distance <= 0.0001D || distance > ROCK_BREAKER_RANGE) {
                continue;
            }

            double directionX = dx / distance;
            double directionZ = dz / distance;
            // Both vectors are unit length, so the dot product is the cosine of the horizontal
            // angle between forward and the target.
            double dot = forward.f_82479_ * directionX + forward.f_82481_ * directionZ;
            if (dot < minimumDot) {
                continue;
            }

            // Alignment outweighs closeness. A target dead ahead at 3 blocks scores 10 − 0.75 =
            // 9.25, which beats one 30° off at 1 block scoring 8.66 − 0.25 = 8.41.
            double score = dot * 10.0D - distance * 0.25D;
            if (score > bestScore) {
                bestScore = score;
                selectedTarget = target;
            }
        }

        // Spirit is charged only after the cooldown and look checks pass, and it is charged even
        // when no target was found.
        if (!SpiritSystem.consumeSpirit(player, ROCK_BREAKER_SPIRIT_COST)) {
            return false;
        }

        // A miss still shows the swing, plays a sound 1.35 blocks ahead at chest height and starts
        // the full cooldown.
        if (selectedTarget == null) {
            spawnRockBreakerMissEffect(player, forward);
            Vec3 missPoint = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(forward.m_82490_(1.35D));
            player.m_284548_().m_6263_(null, missPoint.f_82479_, missPoint.f_82480_, missPoint.f_82481_,
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 0.75F, 0.72F);
            startCooldown(player, skillId);
            return true;
        }

        // On a hit the order is: particles, two sounds, then damage with the shield bypass,
        // knockback, and the cooldown.
        spawnRockBreakerHitEffect(player, selectedTarget);
        player.m_284548_().m_6263_(null, selectedTarget.m_20185_(), selectedTarget.m_20186_(), selectedTarget.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8F, 0.6F);
        player.m_284548_().m_6263_(null, selectedTarget.m_20185_(), selectedTarget.m_20186_(), selectedTarget.m_20189_(),
                SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0F, 0.56F);

        // The marker is set only around this one damage call and removed in finally, so an
        // exception cannot leave later shield blocks on this thread cancelled.
        ROCK_BREAKER_SHIELD_BYPASS_TARGET.set(selectedTarget.m_20148_());
        try {
            LegacyEchoEffectManager.dealSkillDamage(player, selectedTarget, ROCK_BREAKER_DAMAGE * (float) qualityMultiplier);
        } finally {
            ROCK_BREAKER_SHIELD_BYPASS_TARGET.remove();
        }
        // Knockback strength scales with quality, and the direction arguments are the offset from
        // the target back to the player.
        double knockbackPower = ROCK_BREAKER_KNOCKBACK * qualityMultiplier;
        selectedTarget.m_147240_(knockbackPower, player.m_20185_() - selectedTarget.m_20185_(),
                player.m_20189_() - selectedTarget.m_20189_());
        selectedTarget.f_19864_ = true;
        startCooldown(player, skillId);
        return true;
    }

    /**
     * Activates Rockfall by preparing a delayed impact at the selected target location.
     */
    public static boolean activateRockfall(ServerPlayer player, double qualityMultiplier) {
        String skillId = "rockfall";
        if (isOnCooldown(player, skillId, ROCKFALL_COOLDOWN)) {
            return false;
        }

        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        // cos 35° ≈ 0.819. The score below subtracts only 0.15 per block, so a farther, better
        // aligned enemy wins more often than with Rock Breaker.
        double minimumDot = Math.cos(Math.toRadians(ROCKFALL_HALF_ANGLE_DEGREES));
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class, player
                .m_20191_().m_82377_(ROCKFALL_TARGET_RANGE, 5.0D, ROCKFALL_TARGET_RANGE),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        LivingEntity selectedTarget = null;
        double bestScore = -Double.MAX_VALUE;
        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance <= 0.0001D || distance > ROCKFALL_TARGET_RANGE) {
                continue;
            }

            double dot = forward.f_82479_ * (dx / distance) + forward.f_82481_ * (dz / distance);
            if (dot < minimumDot) {
                continue;
            }

            double score = dot * 10.0D - distance * 0.15D;
            if (score > bestScore) {
                bestScore = score;
                selectedTarget = target;
            }
        }

        // With no target the cast fails before spirit or cooldown are touched, unlike Rock
        // Breaker.
        if (selectedTarget == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, ROCKFALL_SPIRIT_COST)) {
            return false;
        }

        // The impact point is the target's position at cast time; the strike does not follow the
        // target while the rock falls.
        Vec3 impactCenter = selectedTarget.m_20182_();
        // updateRockfallStrikes resolves the impact on the owner's first tick at or after this
        // time, 8 ticks from now.
        long impactTime = player.m_9236_().m_46467_() + ROCKFALL_DELAY_TICKS;
        // May be null when the display entity could not be created. The strike still lands; only
        // the falling visual is skipped.
        Display.BlockDisplay fallingRock = createRockfallBlockDisplay(player, impactCenter);
        // The owner UUID makes the strike resolve only during that player's tick and lets it be
        // purged when that player leaves or dies.
        ROCKFALL_STRIKES.add(
                new RockfallStrike(player.m_20148_(), impactCenter, impactTime, qualityMultiplier, fallingRock));
        startCooldown(player, skillId);
        return true;
    }

    /**
     * Activates Earth Stomp, an area knockback and slowness burst centered on the player.
     */
    public static boolean activateEarthStomp(ServerPlayer player, double qualityMultiplier) {
        // Requires the m_20096_ check first, then the cooldown, then spirit, so a cast that fails
        // any check costs nothing.
        String skillId = "earth_stomp";
        if (!player.m_20096_()) {
            return false;
        }
        if (isOnCooldown(player, skillId, EARTH_STOMP_COOLDOWN)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, EARTH_STOMP_SPIRIT_COST)) {
            return false;
        }

        // Rounded and floored at 1 tick. Quality 1.5 gives 45 ticks, and quality 0.01 gives
        // round(0.3) = 0, which is raised to 1.
        int stunDuration = Math.max(1, (int) Math.round(EARTH_STOMP_STUN_DURATION * qualityMultiplier));
        spawnEarthStompEffect(player);
        playEarthStompSound(player);
        // The query box extends 2.5 blocks up and down; the horizontal circle is checked per
        // target.
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, player
                .m_20191_().m_82377_(EARTH_STOMP_RADIUS, 2.5D, EARTH_STOMP_RADIUS),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        for (LivingEntity target : targets) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double distanceSquared = dx * dx + dz * dz;
            // The box is square, so this drops its corners. An enemy at dx = dz = 4 has a squared
            // distance of 32, which is over 25, so it is skipped.
            if (distanceSquared > EARTH_STOMP_RADIUS * EARTH_STOMP_RADIUS) {
                continue;
            }

            // Damage is 3 times the quality multiplier.
            LegacyEchoEffectManager.dealSkillDamage(player, target, EARTH_STOMP_DAMAGE * (float) qualityMultiplier);
            // Applies MobEffects.f_19597_ at amplifier 254 for the stun length, alongside the stun
            // entry registered next.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, stunDuration, 254,
                    false, false, true), player);
            registerEarthStompStun(player, target, stunDuration);

            // Clears horizontal motion but keeps vertical motion, then applies knockback along the
            // offset back toward the player. Knockback is skipped when the target stands at the
            // player's position, since there is no direction to push along.
            Vec3 movement = target.m_20184_();
            target.m_20334_(0.0D, movement.f_82480_, 0.0D);
            if (distanceSquared > 0.0001D) {
                target.m_147240_(EARTH_STOMP_KNOCKBACK, -dx, -dz);
            }
            target.f_19864_ = true;
            spawnEarthStompTargetEffect(player, target);
        }

        // The cooldown starts even when no enemy was in range.
        startCooldown(player, skillId);
        return true;
    }

    /**
     * Records or extends a stun ending durationTicks from now; an existing entry ending at the
     * same time or later is kept, so a shorter repeat stun never shortens a longer one.
     * lastProcessedGameTime starts at now, so the first freeze in updateEarthStompStuns runs on a
     * later tick.
     */
    private static void registerEarthStompStun(ServerPlayer player, LivingEntity target, int durationTicks) {
        if (target == null || !target.m_6084_() || durationTicks <= 0) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        long endTime = now + durationTicks;
        EarthStompStunState existing = EARTH_STOMP_STUNS.get(target.m_20148_());
        if (existing != null && existing.endTime >= endTime) {
            return;
        }

        EARTH_STOMP_STUNS.put(target.m_20148_(), new EarthStompStunState(target, endTime, now));
    }

    /**
     * Used by the event handlers. It also purges the entry when the entity fails m_6084_, passes
     * m_213877_, or the end time is reached; a stun ending at tick 130 is no longer active at tick
     * 130.
     */
    private static boolean isEarthStompStunned(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        EarthStompStunState state = EARTH_STOMP_STUNS.get(entity.m_20148_());
        if (state == null) {
            return false;
        }

        long now = entity.m_9236_().m_46467_();
        if (!entity.m_6084_() || entity.m_213877_() || now >= state.endTime) {
            EARTH_STOMP_STUNS.remove(entity.m_20148_());
            return false;
        }

        return true;
    }

    /**
     * Called from every server player's tick, so it can run several times per game tick;
     * lastProcessedGameTime limits the freeze to once per tick for each target. Entries whose
     * target is in a different level from the ticking player are left for a player in that level.
     */
    private static void updateEarthStompStuns(ServerPlayer tickingPlayer) {
        long now = tickingPlayer.m_9236_().m_46467_();
        Iterator<Map.Entry<UUID, EarthStompStunState>> iterator = EARTH_STOMP_STUNS.entrySet().iterator();
        while (iterator.hasNext()) {
            EarthStompStunState state = iterator.next().getValue();
            LivingEntity target = state.target;
            // Targets that fail m_6084_ or pass m_213877_ lose their entry at once.
            if (target == null || !target.m_6084_() || target.m_213877_()) {
                iterator.remove();
                continue;
            }

            if (target.m_9236_() != tickingPlayer.m_9236_()) {
                continue;
            }

            // Expired entries are removed here even if no event ever asked about that entity.
            if (now >= state.endTime) {
                iterator.remove();
                continue;
            }
            if (state.lastProcessedGameTime == now) {
                continue;
            }

            state.lastProcessedGameTime = now;
            // Each stunned tick zeroes horizontal motion again. For Mob targets it also calls
            // m_26573_ on the object from m_21573_.
            Vec3 movement = target.m_20184_();
            target.m_20334_(0.0D, movement.f_82480_, 0.0D);
            if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
            target.f_19864_ = true;
        }
    }

    /**
     * Highest priority, server side only. Any attack whose source's m_7639_ entity is a living
     * entity under an active stun is cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEarthStompStunnedAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker && isEarthStompStunned(livingAttacker)) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancels a projectile joining a server level when its m_19749_ owner is a living entity under
     * an active stun, so a stunned shooter's projectiles never appear.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEarthStompStunnedProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }

        Entity owner = projectile.m_19749_();
        if (owner instanceof LivingEntity livingOwner && isEarthStompStunned(livingOwner)) {
            event.setCanceled(true);
        }
    }

    /**
     * Walks all strikes but handles only this player's. A strike still falling moves its display.
     * One at or past its impact time is removed first and then resolved.
     */
    private static void updateRockfallStrikes(ServerPlayer player) {
        long currentTime = player.m_9236_().m_46467_();
        Iterator<RockfallStrike> iterator = ROCKFALL_STRIKES.iterator();
        while (iterator.hasNext()) {
            RockfallStrike strike = iterator.next();
            // Other players' strikes wait for their own owner's tick.
            if (!strike.ownerUuid.equals(player.m_20148_())) {
                continue;
            }

            // Positive means the rock is still falling. At zero or below it lands, so a strike due
            // at tick 108 lands on the owner's first tick at or after 108.
            long ticksRemaining = strike.impactTime - currentTime;
            if (ticksRemaining > 0L) {
                updateRockfallFallingBlock(player, strike, ticksRemaining);
                continue;
            }

            // The display is discarded and the entry removed before damage is dealt, so a strike
            // cannot resolve twice.
            discardRockfallBlockDisplay(strike);
            iterator.remove();
            Vec3 impactCenter = strike.impactCenter;
            spawnRockfallImpactEffect(player, impactCenter);
            playRockfallImpactSound(player, impactCenter);

            // The box spans 3.5 blocks on x and z and runs from 2 below to 3 above the impact
            // point; the horizontal circle is checked per target.
            AABB impactArea = new AABB(impactCenter.f_82479_ - ROCKFALL_FRAGMENT_RADIUS,
                    impactCenter.f_82480_ - 2.0D, impactCenter.f_82481_ - ROCKFALL_FRAGMENT_RADIUS,
                    impactCenter.f_82479_ + ROCKFALL_FRAGMENT_RADIUS,
                    impactCenter.f_82480_ + 3.0D, impactCenter.f_82481_ + ROCKFALL_FRAGMENT_RADIUS);
            List<LivingEntity> impactTargets = player.m_9236_().m_6443_(LivingEntity.class, impactArea,
                    living -> living != player && living.m_6084_() && living instanceof Enemy);

            // Squared radii let the loop compare distances without square roots.
            double directRadiusSquared = ROCKFALL_DIRECT_RADIUS * ROCKFALL_DIRECT_RADIUS;
            double fragmentRadiusSquared = ROCKFALL_FRAGMENT_RADIUS * ROCKFALL_FRAGMENT_RADIUS;
            for (LivingEntity target : impactTargets) {
                double dx = target.m_20185_() - impactCenter.f_82479_;
                double dz = target.m_20189_() - impactCenter.f_82481_;
                double horizontalDistanceSquared = dx * dx + dz * dz;
                if (horizontalDistanceSquared > fragmentRadiusSquared) {
                    continue;
                }

                // Within 1 block an enemy takes 7 times quality with no knockback. From 1 to 3.5
                // blocks it takes 3 times quality plus knockback of 0.45 times quality; an enemy 2
                // blocks out at quality 1 takes 3 damage.
                if (horizontalDistanceSquared <= directRadiusSquared) {
                    LegacyEchoEffectManager.dealSkillDamage(player, target, ROCKFALL_DIRECT_DAMAGE * (float) strike.qualityMultiplier);
                } else {
                    LegacyEchoEffectManager.dealSkillDamage(player, target, ROCKFALL_FRAGMENT_DAMAGE * (float) strike.qualityMultiplier);
                    target.m_147240_(0.45D * strike.qualityMultiplier, -dx, -dz);
                    target.f_19864_ = true;
                }
            }
        }
    }

    /**
     * Starts the 60 tick charge. It rejects when the m_20096_ check fails, a charge already
     * exists, the skill is on cooldown or the look is vertical, and only then takes spirit. The
     * cooldown starts at the start of the charge, and the client is told the charge length; the
     * strike itself fires later from updateCrustCleaverCharge.
     */
    public static boolean activateCrustCleaver(ServerPlayer player, double effectMultiplier) {
        String skillId = "crust_cleaver";
        if (!player.m_20096_()) {
            return false;
        }
        if (CRUST_CLEAVER_CHARGES.containsKey(player.m_20148_())) {
            return false;
        }
        if (isOnCooldown(player, skillId, CRUST_CLEAVER_COOLDOWN)) {
            return false;
        }

        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, CRUST_CLEAVER_SPIRIT_COST)) {
            return false;
        }

        long startTime = player.m_9236_().m_46467_();
        long executeTime = startTime + CRUST_CLEAVER_CHARGE_TICKS;
        // Snapshots the selected hotbar slot and the m_41777_ results of that slot's stack and of
        // the m_21206_ stack. Each tick, the main-hand snapshot's weapon id is compared with the
        // held weapon's.
        int lockedHotbarSlot = player.m_150109_().f_35977_;
        boolean lockedWeaponSlotSelected = WeaponSlotManager.isDesignatedWeaponHeld(player);
        CRUST_CLEAVER_CHARGES.put(player.m_20148_(), new CrustCleaverCharge(startTime, executeTime,
                effectMultiplier, lockedHotbarSlot, lockedWeaponSlotSelected,
                player.m_150109_().m_8020_(lockedHotbarSlot).m_41777_(),
                player.m_21206_().m_41777_()));
        startCooldown(player, skillId);
        // Tells this player's client the charge length in ticks; a later packet carrying 0 marks a
        // cancelled charge.
        WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CrustCleaverChargePacket((int) CRUST_CLEAVER_CHARGE_TICKS));
        return true;
    }

    /**
     * Each tick: drops the charge if the player fails m_6084_ or passes m_5833_, and pins the
     * hotbar selection. It cancels with a zero-length packet if the designated weapon is no longer
     * held or its id differs from the snapshot. It emits charge particles every fifth tick, and at
     * executeTime it removes the charge and releases the wave.
     */
    private static void updateCrustCleaverCharge(ServerPlayer player) {
        CrustCleaverCharge charge = CRUST_CLEAVER_CHARGES.get(player.m_20148_());
        if (charge == null) {
            return;
        }

        if (!player.m_6084_() || player.m_5833_()) {
            CRUST_CLEAVER_CHARGES.remove(player.m_20148_());
            return;
        }

        // The selection is restored before the weapon check runs, so the check sees the locked
        // slot.
        enforceCrustCleaverWeaponLock(player, charge);
        if (!WeaponSlotManager.isDesignatedWeaponHeld(player)
                || !Objects.equals(WeaponSlotCapability.getWeaponId(charge.lockedMainHandStack),
                        WeaponSlotCapability.getWeaponId(WeaponSlotManager.getWeapon(player)))) {
            CRUST_CLEAVER_CHARGES.remove(player.m_20148_());
            WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new CrustCleaverChargePacket(0));
            return;
        }

        long currentTime = player.m_9236_().m_46467_();
        // Particles appear only on game ticks divisible by 5, which gives roughly 12 bursts over a
        // 60 tick charge.
        if (currentTime % 5L == 0L) {
            spawnCrustCleaverChargeEffect(player, charge, currentTime);
        }
        if (currentTime < charge.executeTime) {
            return;
        }

        // The entry is removed before execution so the wave fires once. Spirit and cooldown were
        // already paid at activation.
        CRUST_CLEAVER_CHARGES.remove(player.m_20148_());
        executeCrustCleaver(player, charge.effectMultiplier);
    }

    /**
     * If the selected slot has moved, sets it back and sends ClientboundSetCarriedItemPacket so
     * the client's selection matches.
     */
    private static void enforceCrustCleaverWeaponLock(ServerPlayer player, CrustCleaverCharge charge) {
        if (player.m_150109_().f_35977_ != charge.lockedHotbarSlot) {
            player.m_150109_().f_35977_ = charge.lockedHotbarSlot;
            player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(charge.lockedHotbarSlot));
        }
    }

    /**
     * Progress runs from 0 to 1 over the charge. Ground particles number 2 + floor(progress × 5),
     * which is 2 at the start, 4 halfway and 7 at the end, and their spread and speed grow too.
     * The second particle type joins from progress 0.45, 27 ticks in.
     */
    private static void spawnCrustCleaverChargeEffect(ServerPlayer player, CrustCleaverCharge charge, long currentTime) {
        ServerLevel level = player.m_284548_();
        double progress = Math.max(0.0D, Math.min(1.0D,
                (currentTime - charge.startTime) / (double) CRUST_CLEAVER_CHARGE_TICKS));

        BlockPos groundPos = findCrustCleaverGroundBlock(level,
                (int) Math.floor(player.m_20185_()),
                (int) Math.floor(player.m_20186_()),
                (int) Math.floor(player.m_20189_()));
        // Falls back to the default state of Blocks.f_50069_ when no ground block is found under
        // the player.
        BlockState groundState = groundPos != null ? level.m_8055_(groundPos) : Blocks.f_50069_.m_49966_();
        BlockParticleOption groundParticle = new BlockParticleOption(ParticleTypes.f_123794_, groundState);

        int stoneCount = 2 + (int) Math.floor(progress * 5.0D);
        level.m_8767_(groundParticle, player.m_20185_(), player.m_20186_() + 0.06D,
                player.m_20189_(), stoneCount, 0.28D + progress * 0.20D,
                0.035D, 0.28D + progress * 0.20D, 0.025D + progress * 0.025D);

        if (progress >= 0.45D) {
            level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.08D,
                    player.m_20189_(), 1 + (int) Math.floor(progress * 2.0D),
                    0.22D, 0.035D, 0.22D, 0.015D);
        }
    }

    /**
     * Re-reads the look at release, so turning during the charge changes the wave's aim. With a
     * vertical look at that moment nothing is released, although spirit and cooldown were spent at
     * activation.
     */
    private static void executeCrustCleaver(ServerPlayer player, double effectMultiplier) {
        Vec3 forward = getHorizontalLook(player);
        if (forward == null) {
            return;
        }

        // Swings the main hand at release.
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // The player's block Y is kept as searchY, so every lane searches for ground in the same
        // seven-layer window around the cast height instead of following the terrain step by step.
        int searchY = (int) Math.floor(player.m_20186_());
        BlockPos originGround = findCrustCleaverGroundBlock(player.m_284548_(),
                (int) Math.floor(player.m_20185_()), searchY, (int) Math.floor(player.m_20189_()));
        // The origin height is the top face of the found ground block, or the player's own Y when
        // the window holds none.
        double originSurfaceY = originGround != null ? originGround.m_123342_() + 1.0D : player.m_20186_();
        Vec3 origin = new Vec3(player.m_20185_(), originSurfaceY, player.m_20189_());

        spawnCrustCleaverReleaseEffect(player, origin, forward);
        // The wave is due immediately. Waves update after charges in onPlayerTick, so its first
        // step runs in this same tick.
        CRUST_CLEAVER_WAVES.add(new CrustCleaverWave(player.m_20148_(), origin, searchY,
                forward, CRUST_CLEAVER_RANGE, effectMultiplier, player.m_9236_().m_46467_()));
        playCrustCleaverImpactSound(player);
    }

    /**
     * Each due wave of this player gains one step per tick. step is raised before advancing, so
     * steps run 1 through 7 and the wave is removed right after step 7; a wave whose step passes 7
     * is removed without advancing.
     */
    private static void updateCrustCleaverWaves(ServerPlayer player) {
        long currentTime = player.m_9236_().m_46467_();
        Iterator<CrustCleaverWave> iterator = CRUST_CLEAVER_WAVES.iterator();
        while (iterator.hasNext()) {
            CrustCleaverWave wave = iterator.next();
            // Skips other owners' waves and waves not yet due. After each step nextStepTime is set
            // one tick ahead.
            if (!wave.ownerUuid.equals(player.m_20148_()) || currentTime < wave.nextStepTime) {
                continue;
            }

            wave.step++;
            if (wave.step > CRUST_CLEAVER_WAVE_STEPS) {
                iterator.remove();
                continue;
            }

            advanceCrustCleaverWave(player, wave, currentTime);
            wave.nextStepTime = currentTime + 1L;
            if (wave.step >= CRUST_CLEAVER_WAVE_STEPS) {
                iterator.remove();
            }
        }
    }

    /**
     * Moves every active lane out to min(range, step) blocks, so 3 blocks at step 3. A lane stops
     * for good when no ground is found at its new point or the segment from its last point is
     * blocked. Otherwise its ground block is queued to lift, sometimes a side block too, and the
     * lane's last point is updated. Damage runs after all lanes, so lanes stopped this step
     * already block hits.
     */
    private static void advanceCrustCleaverWave(ServerPlayer player, CrustCleaverWave wave, long currentTime) {
        ServerLevel level = player.m_284548_();
        double distance = Math.min(wave.range, wave.step * CRUST_CLEAVER_WAVE_STEP_DISTANCE);

        for (int laneIndex = 0; laneIndex < CRUST_CLEAVER_LANE_ANGLES_DEGREES.length; laneIndex++) {
            // A stopped lane stays stopped for the rest of the wave.
            if (!wave.laneActive[laneIndex]) {
                continue;
            }

            // The lane direction is forward turned by the lane angle; lane 3 is turned 19° in the
            // positive direction.
            Vec3 laneDirection = rotateHorizontal(wave.forward, CRUST_CLEAVER_LANE_ANGLES_DEGREES[laneIndex]);
            double pointX = wave.origin.f_82479_ + laneDirection.f_82479_ * distance;
            double pointZ = wave.origin.f_82481_ + laneDirection.f_82481_ * distance;
            // The ground search uses the wave's fixed searchY, not the lane's previous height.
            BlockPos groundPos = findCrustCleaverGroundBlock(level, (int) Math.floor(pointX),
                    wave.searchY, (int) Math.floor(pointZ));
            // The lane ends when its column has no qualifying ground inside the search window, for
            // example over a drop below it.
            if (groundPos == null) {
                wave.laneActive[laneIndex] = false;
                continue;
            }

            // Both segment ends sit 0.22 above the top face of their ground block.
            double surfaceY = groundPos.m_123342_() + 1.0D;
            Vec3 previousPoint = new Vec3(wave.laneLastX[laneIndex], wave.laneLastSurfaceY[laneIndex] + 0.22D,
                    wave.laneLastZ[laneIndex]);
            Vec3 currentPoint = new Vec3(pointX, surfaceY + 0.22D, pointZ);
            if (isCrustCleaverWaveSegmentBlocked(level, player, previousPoint, currentPoint)) {
                wave.laneActive[laneIndex] = false;
                spawnCrustCleaverWallImpactEffect(player, previousPoint, laneDirection);
                continue;
            }

            BlockState groundState = level.m_8055_(groundPos);
            // The centre lane lifts its blocks 0.32, the inner lanes 0.28 and the outer lanes
            // 0.24.
            double riseHeight = laneIndex == 2
                    ? CRUST_CLEAVER_BLOCK_RISE_HEIGHT
                    : laneIndex == 1 || laneIndex == 3 ? 0.28D : 0.24D;
            // The lift starts at the current tick, so its display appears in this same tick's lift
            // update.
            queueCrustCleaverLiftBlock(wave, player, groundPos, groundState, currentTime, riseHeight);

            // Every third step-plus-lane sum also lifts a block beside the lane, with the side
            // chosen by parity. Step 1 in lane 2 sums to 3, which is divisible by 3 and odd, so
            // the block 0.72 to the negative side is lifted to 0.15.
            if ((wave.step + laneIndex) % 3 == 0) {
                double sideSign = ((wave.step + laneIndex) % 2 == 0) ? 1.0D : -1.0D;
                double sideX = -laneDirection.f_82481_ * CRUST_CLEAVER_HIT_BAND_HALF_WIDTH * sideSign;
                double sideZ = laneDirection.f_82479_ * CRUST_CLEAVER_HIT_BAND_HALF_WIDTH * sideSign;
                BlockPos sideGround = findCrustCleaverGroundBlock(level,
                        (int) Math.floor(pointX + sideX), wave.searchY,
                        (int) Math.floor(pointZ + sideZ));
                if (sideGround != null) {
                    queueCrustCleaverLiftBlock(wave, player, sideGround,
                            level.m_8055_(sideGround), currentTime, 0.15D);
                }
            }
            spawnCrustCleaverWaveFrontEffect(player, wave, laneIndex, laneDirection, groundPos, groundState);

            // Saved only for lanes that moved, so the next segment check starts from here.
            wave.laneLastX[laneIndex] = pointX;
            wave.laneLastZ[laneIndex] = pointZ;
            wave.laneLastSurfaceY[laneIndex] = surfaceY;
        }

        damageCrustCleaverWaveStep(player, wave, distance);
    }

    /**
     * Hits each enemy at most once per wave. A target qualifies when its horizontal distance from
     * the origin is within 0.72 of the current step distance, it lies inside the 90° cone, the
     * lane nearest its angle is still active, and a ray to it is clear. At step 3 an enemy 3.5
     * blocks out is hit (0.5 off), while one 3.8 out waits for step 4 (0.2 off).
     */
    private static void damageCrustCleaverWaveStep(ServerPlayer player, CrustCleaverWave wave, double distance) {
        double minimumDot = Math.cos(Math.toRadians(CRUST_CLEAVER_HALF_ANGLE_DEGREES));
        // The query box covers the full wave range and 3 blocks above and below the origin, and it
        // is re-run at every step.
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(wave.origin.f_82479_ - wave.range, wave.origin.f_82480_ - 3.0D, wave.origin.f_82481_ - wave.range,
                        wave.origin.f_82479_ + wave.range, wave.origin.f_82480_ + 3.0D, wave.origin.f_82481_ + wave.range),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);

        for (LivingEntity target : targets) {
            if (wave.hitTargets.contains(target.m_20148_())) {
                continue;
            }

            double dx = target.m_20185_() - wave.origin.f_82479_;
            double dz = target.m_20189_() - wave.origin.f_82481_;
            double targetDistance = Math.sqrt(dx * dx + dz * dz);
            // Also skips targets on the origin column, where the direction is undefined, and
            // targets beyond the wave range.
            if (targetDistance <= 0.0001D || targetDistance > wave.range
                    || Math.abs(targetDistance - distance) > CRUST_CLEAVER_HIT_BAND_HALF_WIDTH) {
                continue;
            }

            double directionX = dx / targetDistance;
            double directionZ = dz / targetDistance;
            double dot = wave.forward.f_82479_ * directionX + wave.forward.f_82481_ * directionZ;
            if (dot < minimumDot) {
                continue;
            }

            // The cross and dot products give the signed angle from forward with
            // rotateHorizontal's sign. A target at 25° maps to the 19° lane, index 3.
            double cross = wave.forward.f_82479_ * directionZ - wave.forward.f_82481_ * directionX;
            double signedAngle = Math.toDegrees(Math.atan2(cross, dot));
            int nearestLane = findNearestCrustCleaverLane(signedAngle);
            if (nearestLane < 0 || !wave.laneActive[nearestLane]
                    || !hasClearCrustCleaverDamagePath(player, wave, target)) {
                continue;
            }

            // Damage is 12 times the multiplier and knockback 0.55 times the multiplier. The UUID
            // is recorded so later steps skip this target.
            LegacyEchoEffectManager.dealSkillDamage(player, target, CRUST_CLEAVER_DAMAGE * (float) wave.effectMultiplier);
            target.m_147240_(CRUST_CLEAVER_KNOCKBACK * wave.effectMultiplier, -dx, -dz);
            target.f_19864_ = true;
            wave.hitTargets.add(target.m_20148_());
        }
    }

    /**
     * Returns the lane whose angle is closest to signedAngle. Because the comparison is strict, a
     * tie goes to the lower index. With a non-empty angle table the result is never −1.
     */
    private static int findNearestCrustCleaverLane(double signedAngle) {
        int nearest = -1;
        double bestDifference = Double.MAX_VALUE;
        for (int i = 0; i < CRUST_CLEAVER_LANE_ANGLES_DEGREES.length; i++) {
            double difference = Math.abs(signedAngle - CRUST_CLEAVER_LANE_ANGLES_DEGREES[i]);
            if (difference < bestDifference) {
                bestDifference = difference;
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Casts a collider ray from 1.35 above the origin to the target at 0.75 of its m_20206_ value,
     * capped at 1.35 above its feet. Any block collision along the ray blocks the hit.
     */
    private static boolean hasClearCrustCleaverDamagePath(ServerPlayer player, CrustCleaverWave wave,
            LivingEntity target) {
        Vec3 start = new Vec3(wave.origin.f_82479_, wave.origin.f_82480_ + 1.35D,
                wave.origin.f_82481_);
        Vec3 end = new Vec3(target.m_20185_(), target.m_20186_() + Math.min(1.35D, target.m_20206_() * 0.75D),
                target.m_20189_());
        BlockHitResult hit = player.m_284548_().m_45547_(
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Only a miss counts as a clear path.
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * A segment is blocked when the surface height changes by more than 1.25, so a one-block step
     * up or down passes but two blocks stop the lane. Otherwise a level collider ray is cast 0.78
     * above the higher end, about one block over the higher surface, and any hit blocks it.
     */
    private static boolean isCrustCleaverWaveSegmentBlocked(ServerLevel level, ServerPlayer player,
            Vec3 start, Vec3 end) {
        if (Math.abs(end.f_82480_ - start.f_82480_) > 1.25D) {
            return true;
        }

        double rayY = Math.max(start.f_82480_, end.f_82480_) + 0.78D;
        Vec3 rayStart = new Vec3(start.f_82479_, rayY, start.f_82481_);
        Vec3 rayEnd = new Vec3(end.f_82479_, rayY, end.f_82481_);
        BlockHitResult hit = level.m_45547_(
                new ClipContext(rayStart, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    /**
     * Burst centred 0.85 blocks ahead of the origin: ground-block particles, three shockwave
     * particles at −26°, 0° and 26° with the centre one larger, and five rock shards thrown
     * forward with a small random sideways spread.
     */
    private static void spawnCrustCleaverReleaseEffect(ServerPlayer player, Vec3 origin, Vec3 forward) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();

        BlockPos groundPos = findCrustCleaverGroundBlock(level, (int) Math.floor(origin.f_82479_),
                (int) Math.floor(origin.f_82480_), (int) Math.floor(origin.f_82481_));
        BlockState groundState = groundPos != null ? level.m_8055_(groundPos) : Blocks.f_50069_.m_49966_();
        BlockParticleOption groundParticle = new BlockParticleOption(ParticleTypes.f_123794_, groundState);
        double frontX = origin.f_82479_ + forward.f_82479_ * 0.85D;
        double frontZ = origin.f_82481_ + forward.f_82481_ * 0.85D;

        level.m_8767_(ParticleTypes.f_123766_, frontX, origin.f_82480_ + 0.26D,
                frontZ, 2, 0.20D, 0.08D, 0.20D, 0.0D);
        level.m_8767_(groundParticle, frontX, origin.f_82480_ + 0.08D,
                frontZ, 18, 0.42D, 0.08D, 0.42D, 0.12D);
        level.m_8767_(ParticleTypes.f_123759_, frontX, origin.f_82480_ + 0.10D,
                frontZ, 8, 0.34D, 0.08D, 0.34D, 0.05D);

        double[] releaseAngles = new double[] {-26.0D, 0.0D, 26.0D};
        for (int i = 0; i < releaseAngles.length; i++) {
            Vec3 direction = rotateHorizontal(forward, releaseAngles[i]);
            double size = i == 1 ? 1.42D : 1.14D;
            // These particles are sent with a count of 0 and a direction in the x and z offset
            // slots; the y slot carries the size value.
            level.m_8767_(ModParticles.EARTH_SHOCKWAVE, frontX, origin.f_82480_ + 0.02D,
                    frontZ, 0, direction.f_82479_ * 0.31D, size, direction.f_82481_ * 0.31D, 1.0D);
        }

        for (int i = 0; i < 5; i++) {
            double side = (random.m_188500_() - 0.5D) * 0.22D;
            double velocityX = forward.f_82479_ * (0.24D + random.m_188500_() * 0.16D) - forward.f_82481_ * side;
            double velocityZ = forward.f_82481_ * (0.24D + random.m_188500_() * 0.16D) + forward.f_82479_ * side;
            level.m_8767_(RockShardParticles.ROCK_SHARD, frontX, origin.f_82480_ + 0.12D,
                    frontZ, 0, velocityX, 0.18D + random.m_188500_() * 0.20D, velocityZ, 1.0D);
        }
    }

    /**
     * Spawns at the centre of the ground block's top face. The shockwave size follows lane rank as
     * the rise height does, and a rock shard is added when the step-plus-lane sum is even.
     */
    private static void spawnCrustCleaverWaveFrontEffect(ServerPlayer player, CrustCleaverWave wave,
            int laneIndex, Vec3 laneDirection, BlockPos groundPos, BlockState groundState) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        double centerX = groundPos.m_123341_() + 0.5D;
        double centerY = groundPos.m_123342_() + 1.02D;
        double centerZ = groundPos.m_123343_() + 0.5D;
        double size = laneIndex == 2 ? 1.42D : laneIndex == 1 || laneIndex == 3 ? 1.20D : 1.0D;

        level.m_8767_(ModParticles.EARTH_SHOCKWAVE, centerX, centerY + 0.015D, centerZ, 0,
                laneDirection.f_82479_ * 0.28D, size, laneDirection.f_82481_ * 0.28D, 1.0D);

        BlockParticleOption groundParticle = new BlockParticleOption(ParticleTypes.f_123794_, groundState);
        level.m_8767_(groundParticle, centerX, centerY + 0.03D, centerZ, 5,
                0.18D, 0.06D, 0.18D, 0.07D);
        level.m_8767_(ParticleTypes.f_123759_, centerX, centerY + 0.02D, centerZ, 2,
                0.15D, 0.035D, 0.15D, 0.025D);

        if ((wave.step + laneIndex) % 2 == 0) {
            double sideways = (random.m_188500_() - 0.5D) * 0.16D;
            level.m_8767_(RockShardParticles.ROCK_SHARD, centerX, centerY + 0.06D, centerZ, 0,
                    laneDirection.f_82479_ * (0.24D + random.m_188500_() * 0.14D) - laneDirection.f_82481_ * sideways,
                    0.20D + random.m_188500_() * 0.22D,
                    laneDirection.f_82481_ * (0.24D + random.m_188500_() * 0.14D) + laneDirection.f_82479_ * sideways,
                    1.0D);
        }
    }

    /**
     * A puff at the lane's last point, with one shard thrown back against the lane direction.
     */
    private static void spawnCrustCleaverWallImpactEffect(ServerPlayer player, Vec3 point, Vec3 direction) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123759_, point.f_82479_, point.f_82480_, point.f_82481_,
                4, 0.15D, 0.15D, 0.15D, 0.04D);
        level.m_8767_(RockShardParticles.ROCK_SHARD, point.f_82479_, point.f_82480_, point.f_82481_,
                0, -direction.f_82479_ * 0.16D, 0.20D, -direction.f_82481_ * 0.16D, 1.0D);
    }

    /**
     * Queues a lift only for positions this wave has not lifted yet. The set check and the stored
     * position both use the m_7949_ form of the position.
     */
    private static void queueCrustCleaverLiftBlock(CrustCleaverWave wave, ServerPlayer player, BlockPos groundPos,
            BlockState state, long startTime, double riseHeight) {
        if (!wave.liftedPositions.add(groundPos.m_7949_())) {
            return;
        }

        CRUST_LIFT_BLOCKS.add(new CrustLiftBlock(player.m_20148_(), groundPos.m_7949_(), state,
                startTime, riseHeight));
    }

    /**
     * Scans from two above down to four below searchY, seven layers clamped by the level's two
     * height bounds. Returns the first position whose state passes the three checks, including a
     * face test for Direction.UP, and whose block above passes m_60795_, or null if none does.
     * Scanning top down means the highest qualifying surface in the window wins.
     */
    private static BlockPos findCrustCleaverGroundBlock(ServerLevel level, int x, int searchY, int z) {
        int topY = Math.min(level.m_151558_() - 1, searchY + 2);
        int bottomY = Math.max(level.m_141937_(), searchY - 4);
        for (int y = topY; y >= bottomY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || !state.m_60819_().m_76178_()
                    || !state.m_60783_(level, pos, Direction.UP)) {
                continue;
            }
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
                continue;
            }
            return pos;
        }
        return null;
    }

    /**
     * Creates each display on the first owner tick at or after startTime and drops the lift if
     * creation fails. Height follows elapsed ticks: an ease-out rise from 0.02 over 0–4, a hold
     * over 5–14, a linear fall over 15–19, and removal at 20. With riseHeight 0.32, tick 2 gives
     * 0.02 + 0.30 × 0.75 = 0.245, and tick 17 gives 0.32 × 0.4 = 0.128.
     */
    private static void updateCrustLiftBlocks(ServerPlayer player) {
        long currentTime = player.m_9236_().m_46467_();
        Iterator<CrustLiftBlock> iterator = CRUST_LIFT_BLOCKS.iterator();
        while (iterator.hasNext()) {
            CrustLiftBlock lift = iterator.next();
            // Skips other players' lifts and lifts not yet due.
            if (!lift.ownerUuid.equals(player.m_20148_()) || currentTime < lift.startTime) {
                continue;
            }

            if (lift.display == null) {
                lift.display = createCrustLiftBlockDisplay(player, lift);
                if (lift.display == null) {
                    iterator.remove();
                    continue;
                }
            }

            long elapsed = currentTime - lift.startTime;
            long riseEnd = CRUST_CLEAVER_BLOCK_RISE_TICKS;
            long holdEnd = riseEnd + CRUST_CLEAVER_BLOCK_HOLD_TICKS;
            long fallEnd = holdEnd + CRUST_CLEAVER_BLOCK_FALL_TICKS;
            double heightOffset;
            if (elapsed <= riseEnd) {
                double progress = Math.max(0.0D, Math.min(1.0D, elapsed / (double) riseEnd));
                // Ease-out: progress 0.5 gives 1 − 0.25 = 0.75 of the way up.
                double eased = 1.0D - Math.pow(1.0D - progress, 2.0D);
                heightOffset = 0.02D + (lift.riseHeight - 0.02D) * eased;
            } else if (elapsed <= holdEnd) {
                heightOffset = lift.riseHeight;
            } else if (elapsed <= fallEnd) {
                double progress = Math.max(0.0D, Math.min(1.0D,
                        (elapsed - holdEnd) / (double) CRUST_CLEAVER_BLOCK_FALL_TICKS));
                heightOffset = lift.riseHeight * (1.0D - progress);
            } else {
                discardCrustLiftDisplay(lift);
                iterator.remove();
                continue;
            }

            // Only Y changes. The display stays on the block's integer corner coordinates so it
            // lines up with the ground block.
            lift.display.m_6034_(lift.blockPos.m_123341_(), lift.blockPos.m_123342_() + heightOffset,
                    lift.blockPos.m_123343_());
        }
    }

    /**
     * Builds the display from NBT: the lifted block's state, no shadow, view range 1.25, and a
     * brightness pair sampled from the block above the ground block. It is placed 0.02 up and
     * added to the level. Returns null when the entity type yields no entity.
     */
    private static Display.BlockDisplay createCrustLiftBlockDisplay(ServerPlayer player, CrustLiftBlock lift) {
        ServerLevel level = player.m_284548_();
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            return null;
        }

        CompoundTag entityTag = new CompoundTag();
        // NbtUtils writes the actual ground state into the same block_state key that the Rockfall
        // display fills by hand.
        entityTag.m_128365_("block_state", NbtUtils.m_129202_(lift.blockState));
        entityTag.m_128350_("shadow_radius", 0.0F);
        entityTag.m_128350_("shadow_strength", 0.0F);
        entityTag.m_128350_("view_range", 1.25F);
        BlockPos lightSamplePos = lift.blockPos.m_7494_();
        int blockLight = level.m_45517_(LightLayer.BLOCK, lightSamplePos);
        int skyLight = level.m_45517_(LightLayer.SKY, lightSamplePos);
        CompoundTag brightnessTag = new CompoundTag();
        brightnessTag.m_128405_("block", blockLight);
        brightnessTag.m_128405_("sky", skyLight);
        entityTag.m_128365_("brightness", brightnessTag);
        // The tag is applied before the position is set and the entity is added to the level.
        display.m_20258_(entityTag);
        display.m_6034_(lift.blockPos.m_123341_(), lift.blockPos.m_123342_() + 0.02D,
                lift.blockPos.m_123343_());
        level.m_7967_(display);
        return display;
    }

    /**
     * Discards the display only if it exists and does not already pass m_213877_.
     */
    private static void discardCrustLiftDisplay(CrustLiftBlock lift) {
        if (lift.display != null && !lift.display.m_213877_()) {
            lift.display.m_146870_();
        }
    }

    /**
     * Clears the player's charge, waves and lifts, discarding each lift display so its entity
     * leaves the level. Cooldowns are left to the caller.
     */
    private static void removeCrustCleaverEffects(ServerPlayer player) {
        UUID playerUuid = player.m_20148_();
        CRUST_CLEAVER_CHARGES.remove(playerUuid);
        CRUST_CLEAVER_WAVES.removeIf(wave -> wave.ownerUuid.equals(playerUuid));

        Iterator<CrustLiftBlock> iterator = CRUST_LIFT_BLOCKS.iterator();
        while (iterator.hasNext()) {
            CrustLiftBlock lift = iterator.next();
            if (!lift.ownerUuid.equals(playerUuid)) {
                continue;
            }
            discardCrustLiftDisplay(lift);
            iterator.remove();
        }
    }

    /**
     * Rotates in the x–z plane and normalises; turning (0,0,1) by 90° gives (−1,0,0). With this
     * sign, the cross-product angle in damageCrustCleaverWaveStep matches the lane angles.
     */
    private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(direction.f_82479_ * cos - direction.f_82481_ * sin,
                0.0D, direction.f_82479_ * sin + direction.f_82481_ * cos)
                .m_82541_();
    }

    /**
     * Four layered low-pitched sounds at the player when the wave is released.
     */
    private static void playCrustCleaverImpactSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11908_, SoundSource.PLAYERS, 1.45F, 0.38F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144108_, SoundSource.PLAYERS, 1.50F, 0.40F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12442_, SoundSource.PLAYERS, 1.25F, 0.48F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8F, 0.5F);
    }

    /**
     * Drops the vertical part of the look. Returns null when the remainder's squared length is
     * under 0.0001, as when looking almost straight up or down, and otherwise the unit horizontal
     * direction. The skill activations treat null as a failed cast.
     */
    private static Vec3 getHorizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 0.0001D) {
            return null;
        }
        return forward.m_82541_();
    }

    /**
     * Removes all of this player's pending strikes and discards their falling displays without
     * resolving the impacts.
     */
    private static void removeRockfallStrikes(ServerPlayer player) {
        Iterator<RockfallStrike> iterator = ROCKFALL_STRIKES.iterator();
        while (iterator.hasNext()) {
            RockfallStrike strike = iterator.next();
            if (!strike.ownerUuid.equals(player.m_20148_())) {
                continue;
            }
            discardRockfallBlockDisplay(strike);
            iterator.remove();
        }
    }

    /**
     * False when the player or the skill has no entry. Otherwise true while the level time is
     * below the stored end, so a cooldown ending at tick 500 allows use at tick 500.
     */
    private static boolean isOnCooldown(ServerPlayer player, String skillId, long cooldownTicks) {
        Map<String, Long> playerCooldowns = LAST_USE_TIME.get(player.m_20148_());
        if (playerCooldowns == null) {
            return false;
        }
        Long cooldownEnd = playerCooldowns.get(skillId);
        if (cooldownEnd == null) {
            return false;
        }
        long currentTime = player.m_9236_().m_46467_();
        return currentTime < cooldownEnd;
    }

    /**
     * Looks up the base ticks from the skill id, lets SkillCooldownHelper adjust them, stores now
     * plus the result and sends that value to the client. If the helper returns the base
     * unchanged, earth_stomp used at tick 1000 is blocked until tick 1300.
     */
    private static void startCooldown(ServerPlayer player, String skillId) {
        // The per-player map is created on first use.
        Map<String, Long> playerCooldowns = LAST_USE_TIME.computeIfAbsent(player.m_20148_(), uuid -> new HashMap<>());
        long baseCooldownTicks = switch (skillId) {
            case "rock_breaker" -> ROCK_BREAKER_COOLDOWN;
            case "rockfall" -> ROCKFALL_COOLDOWN;
            case "earth_stomp" -> EARTH_STOMP_COOLDOWN;
            case "crust_cleaver" -> CRUST_CLEAVER_COOLDOWN;
            default -> 0L;
        };
        // An id not listed in the switch returns here, with no cooldown stored and nothing sent.
        if (baseCooldownTicks <= 0L) {
            return;
        }
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, baseCooldownTicks);
        playerCooldowns.put(skillId, player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, skillId, effectiveCooldown);
    }

    /**
     * Eight random chunks, every third one stone and the rest cobblestone. Then six shockwave
     * particles spaced 60° apart, with speeds cycling 0.37, 0.382, 0.394 and spawn radius
     * alternating 1.05 and 1.5. Then four low, flat chunks and a wide ground puff.
     */
    private static void spawnEarthStompEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        BlockParticleOption stoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
        BlockParticleOption cobblestoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_());
        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 0.08D;
        double centerZ = player.m_20189_();

        for (int i = 0; i < 8; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.10D + random.m_188500_() * 0.24D;
            double verticalSpeed = 0.14D + random.m_188500_() * 0.24D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            level.m_8767_(i % 3 == 0 ? stoneParticle : cobblestoneParticle, centerX, centerY, centerZ,
                    0, velocityX, verticalSpeed, velocityZ, 1.0D);
        }

        int outerWavePoints = 6;
        double[] shockwaveSizes = new double[] {0.78D, 1.18D, 0.88D, 1.30D, 0.82D, 1.08D};
        for (int i = 0; i < outerWavePoints; i++) {
            double angle = Math.PI * 2.0D * i / outerWavePoints;
            double speed = 0.37D + (i % 3) * 0.012D;
            double velocityX = Math.cos(angle) * speed;
            double velocityZ = Math.sin(angle) * speed;
            double spawnRadius = 1.05D + (i % 2) * 0.45D;
            double spawnX = centerX + Math.cos(angle) * spawnRadius;
            double spawnZ = centerZ + Math.sin(angle) * spawnRadius;
            level.m_8767_(ModParticles.EARTH_SHOCKWAVE, spawnX, centerY + 0.015D, spawnZ,
                    0, velocityX, shockwaveSizes[i], velocityZ, 1.0D);
        }

        for (int i = 0; i < 4; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.18D + random.m_188500_() * 0.34D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            double velocityY = 0.025D + random.m_188500_() * 0.06D;
            level.m_8767_(i % 2 == 0 ? cobblestoneParticle : stoneParticle, centerX, centerY, centerZ,
                    0, velocityX, velocityY, velocityZ, 1.0D);
        }

        level.m_8767_(ParticleTypes.f_123759_, centerX, centerY + 0.03D, centerZ,
                3, 0.90D, 0.06D, 0.90D, 0.035D);
    }

    /**
     * Four small chunks popping up at the target's feet, plus a puff whose spread is 0.22 of the
     * m_20205_ value, at least 0.18.
     */
    private static void spawnEarthStompTargetEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        BlockParticleOption stoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
        BlockParticleOption cobblestoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_());
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + 0.06D;
        double centerZ = target.m_20189_();

        for (int i = 0; i < 4; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.04D + random.m_188500_() * 0.12D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            double velocityY = 0.08D + random.m_188500_() * 0.16D;
            level.m_8767_(i % 2 == 0 ? stoneParticle : cobblestoneParticle,
                    centerX, centerY, centerZ, 0, velocityX, velocityY, velocityZ, 1.0D);
        }

        level.m_8767_(ParticleTypes.f_123759_, centerX, centerY, centerZ,
                2, Math.max(0.18D, target.m_20205_() * 0.22D), 0.04D,
                Math.max(0.18D, target.m_20205_() * 0.22D), 0.018D);
    }

    /**
     * Three layered sounds at the player for the stomp.
     */
    private static void playEarthStompSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11908_, SoundSource.PLAYERS, 1.05F, 0.62F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144108_, SoundSource.PLAYERS, 1.00F, 0.64F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12442_, SoundSource.PLAYERS, 0.70F, 0.72F);
    }

    /**
     * Creates a cobblestone display 5 blocks above the impact point, shifted half a block on x and
     * z so the one-block model is centred over it. Returns null if the entity type yields no
     * entity.
     */
    private static Display.BlockDisplay createRockfallBlockDisplay(ServerPlayer player, Vec3 impactCenter) {
        ServerLevel level = player.m_284548_();
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            return null;
        }

        CompoundTag entityTag = new CompoundTag();
        CompoundTag blockStateTag = new CompoundTag();
        blockStateTag.m_128359_("Name", "minecraft:cobblestone");
        entityTag.m_128365_("block_state", blockStateTag);
        entityTag.m_128350_("shadow_radius", 0.0F);
        entityTag.m_128350_("shadow_strength", 0.0F);
        entityTag.m_128350_("view_range", 1.25F);
        display.m_20258_(entityTag);
        display.m_6034_(impactCenter.f_82479_ - 0.5D, impactCenter.f_82480_ + 5.0D,
                impactCenter.f_82481_ - 0.5D);
        level.m_7967_(display);
        return display;
    }

    /**
     * Lowers the rock with a quadratic ease-in that ends 0.15 above the impact point. With 8 ticks
     * in all, 4 remaining gives progress 0.5 and eased 0.25, so the rock sits 5 − 4.85 × 0.25 ≈
     * 3.79 above. Does nothing when the display is missing or passes m_213877_.
     */
    private static void updateRockfallFallingBlock(ServerPlayer player, RockfallStrike strike, long ticksRemaining) {
        Display.BlockDisplay display = strike.fallingRock;
        if (display == null || display.m_213877_()) {
            return;
        }

        double progress = 1.0D - Math.max(0.0D, Math.min(1.0D,
                (double) ticksRemaining / (double) ROCKFALL_DELAY_TICKS));
        double easedProgress = progress * progress;
        double startY = strike.impactCenter.f_82480_ + 5.0D;
        double endY = strike.impactCenter.f_82480_ + 0.15D;
        double currentY = startY + (endY - startY) * easedProgress;
        display.m_6034_(strike.impactCenter.f_82479_ - 0.5D, currentY, strike.impactCenter.f_82481_ - 0.5D);

        // A single trailing particle just above the rock each tick.
        player.m_284548_().m_8767_(ParticleTypes.f_123759_, strike.impactCenter.f_82479_,
                currentY + 0.55D, strike.impactCenter.f_82481_, 1, 0.10D, 0.08D, 0.10D, 0.005D);
    }

    /**
     * Discards the display only if it exists and does not already pass m_213877_.
     */
    private static void discardRockfallBlockDisplay(RockfallStrike strike) {
        if (strike.fallingRock != null && !strike.fallingRock.m_213877_()) {
            strike.fallingRock.m_146870_();
        }
    }

    /**
     * Impact visuals: two chunk bursts, the large shards, sixteen chunks flung outward at random
     * angles alternating stone and cobblestone, and a wide low puff.
     */
    private static void spawnRockfallImpactEffect(ServerPlayer player, Vec3 impactCenter) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        BlockParticleOption stoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
        BlockParticleOption cobblestoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_());

        level.m_8767_(cobblestoneParticle, impactCenter.f_82479_, impactCenter.f_82480_ + 0.26D, impactCenter.f_82481_,
                10, 0.32D, 0.18D, 0.32D, 0.12D);
        level.m_8767_(stoneParticle, impactCenter.f_82479_, impactCenter.f_82480_ + 0.20D, impactCenter.f_82481_,
                8, 0.38D, 0.16D, 0.38D, 0.10D);
        spawnRockfallLargeShards(player, impactCenter);

        for (int i = 0; i < 16; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.20D + random.m_188500_() * 0.30D;
            double verticalSpeed = 0.08D + random.m_188500_() * 0.22D;
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            level.m_8767_(i % 2 == 0 ? stoneParticle : cobblestoneParticle,
                    impactCenter.f_82479_, impactCenter.f_82480_ + 0.18D, impactCenter.f_82481_,
                    0, velocityX, verticalSpeed, velocityZ, 1.0D);
        }

        level.m_8767_(ParticleTypes.f_123759_, impactCenter.f_82479_, impactCenter.f_82480_ + 0.08D, impactCenter.f_82481_,
                12, 0.72D, 0.08D, 0.72D, 0.035D);
    }

    /**
     * Nine shards in three tiers: five low and fast outward, three steeper, and the last one
     * almost vertical. Each starts 0.12 out along its own angle.
     */
    private static void spawnRockfallLargeShards(ServerPlayer player, Vec3 impactCenter) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        for (int i = 0; i < 9; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed;
            double verticalSpeed;
            if (i < 5) {
                horizontalSpeed = 0.28D + random.m_188500_() * 0.17D;
                verticalSpeed = 0.12D + random.m_188500_() * 0.10D;
            } else if (i < 8) {
                horizontalSpeed = 0.18D + random.m_188500_() * 0.12D;
                verticalSpeed = 0.31D + random.m_188500_() * 0.14D;
            } else {
                horizontalSpeed = 0.07D + random.m_188500_() * 0.07D;
                verticalSpeed = 0.50D + random.m_188500_() * 0.10D;
            }

            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            level.m_8767_(RockShardParticles.ROCK_SHARD, impactCenter.f_82479_ + Math.cos(angle) * 0.12D,
                    impactCenter.f_82480_ + 0.18D, impactCenter.f_82481_ + Math.sin(angle) * 0.12D,
                    0, velocityX, verticalSpeed, velocityZ, 1.0D);
        }
    }

    private static void playRockfallImpactSound(ServerPlayer player, Vec3 impactCenter) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                SoundEvents.f_12446_, SoundSource.PLAYERS, 1.15F, 0.52F);
        level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                SoundEvents.f_144108_, SoundSource.PLAYERS, 0.95F, 0.58F);
    }

    /**
     * Puff at the same point, 1.35 blocks ahead at chest height, where the miss sound plays.
     */
    private static void spawnRockBreakerMissEffect(ServerPlayer player, Vec3 forward) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(forward.m_82490_(1.35D));
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, 0.10D, 0.06D, 0.10D, 0.0D);
    }

    /**
     * Uses the horizontal direction from player to target, falling back to the look and then to
     * (0,0,1), plus a perpendicular side axis. The burst sits on the near side of the target,
     * pulled back by max(0.18, 0.42 of m_20205_), at height min(0.95, 0.55 of m_20206_).
     */
    private static void spawnRockBreakerHitEffect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 hitDirection = new Vec3(target.m_20185_() - player.m_20185_(), 0.0D, target.m_20189_() - player.m_20189_());
        // A target on the player's own column has no horizontal offset, so the look direction is
        // used instead.
        if (hitDirection.m_82556_() < 0.0001D) {
            hitDirection = getHorizontalLook(player);
        }
        if (hitDirection == null) {
            hitDirection = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            hitDirection = hitDirection.m_82541_();
        }
        // Perpendicular in the x–z plane, used for sideways spread.
        Vec3 side = new Vec3(-hitDirection.f_82481_, 0.0D, hitDirection.f_82479_);

        double frontOffset = Math.max(0.18D, target.m_20205_() * 0.42D);
        double hitX = target.m_20185_() - hitDirection.f_82479_ * frontOffset;
        double hitY = target.m_20186_() + Math.min(0.95D, target.m_20206_() * 0.55D);
        double hitZ = target.m_20189_() - hitDirection.f_82481_ * frontOffset;

        BlockParticleOption stoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
        BlockParticleOption cobblestoneParticle = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_());

        // The first 10 stone chunks fly mostly along the hit direction with narrow side spread;
        // the last 4 spread wider and higher.
        for (int i = 0; i < 14; i++) {
            boolean mainDirection = i < 10;
            double forwardSpeed = mainDirection ? 0.20D + random.m_188500_() * 0.18D : 0.12D + random.m_188500_() * 0.14D;
            double sideSpeed = (random.m_188500_() - 0.5D) * (mainDirection ? 0.12D : 0.32D);
            double verticalSpeed = mainDirection ? 0.04D + random.m_188500_() * 0.14D : 0.10D + random.m_188500_() * 0.24D;
            double velocityX = hitDirection.f_82479_ * forwardSpeed + side.f_82479_ * sideSpeed;
            double velocityZ = hitDirection.f_82481_ * forwardSpeed + side.f_82481_ * sideSpeed;
            level.m_8767_(stoneParticle, hitX, hitY, hitZ,
                    0, velocityX, verticalSpeed, velocityZ, 1.0D);
        }

        for (int i = 0; i < 8; i++) {
            double forwardSpeed = 0.14D + random.m_188500_() * 0.16D;
            double sideSpeed = (random.m_188500_() - 0.5D) * 0.20D;
            double verticalSpeed = 0.03D + random.m_188500_() * 0.14D;
            level.m_8767_(cobblestoneParticle, hitX, hitY + 0.02D, hitZ,
                    0, hitDirection.f_82479_ * forwardSpeed + side.f_82479_ * sideSpeed, verticalSpeed,
                    hitDirection.f_82481_ * forwardSpeed + side.f_82481_ * sideSpeed, 1.0D);
        }

        level.m_8767_(ParticleTypes.f_123759_, hitX, hitY - 0.08D, hitZ,
                6, 0.14D, 0.10D, 0.14D, 0.025D);
        level.m_8767_(ParticleTypes.f_123766_, hitX, hitY + 0.06D, hitZ,
                2, 0.10D, 0.06D, 0.10D, 0.0D);
        level.m_8767_(stoneParticle, target.m_20185_(), target.m_20186_() + 0.06D, target.m_20189_(),
                4, 0.20D, 0.025D, 0.20D, 0.025D);
    }

    /**
     * Cancels shield blocking only for the entity whose UUID Rock Breaker placed in the
     * thread-local during its damage call. At any other time the value is null and nothing
     * changes.
     */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        UUID bypassTarget = ROCK_BREAKER_SHIELD_BYPASS_TARGET.get();
        if (bypassTarget != null && event.getEntity().m_20148_().equals(bypassTarget)) {
            event.setCanceled(true);
        }
    }

    /**
     * Server-side END phase for server players only. Runs stuns first, then strikes, then the
     * charge, waves and lifts, so a charge completing this tick releases its wave and its first
     * lifts together.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player.m_9236_().m_5776_() || event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        updateEarthStompStuns(player);
        updateRockfallStrikes(player);
        updateCrustCleaverCharge(player);
        updateCrustCleaverWaves(player);
        updateCrustLiftBlocks(player);
    }

    /**
     * On logout, drops the player's pending strikes, cleaver state and cooldown map. Stun entries
     * are keyed by the stunned entity and are left untouched.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeRockfallStrikes(player);
            removeCrustCleaverEffects(player);
            LAST_USE_TIME.remove(player.m_20148_());
        }
    }

    /**
     * For any entity dying on the server, clears its stun entry. A dying player also loses pending
     * strikes and cleaver effects but keeps cooldowns.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        EARTH_STOMP_STUNS.remove(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer player) {
            removeRockfallStrikes(player);
            removeCrustCleaverEffects(player);
        }
    }

    /**
     * One queued Rockfall: owner, fixed impact point, impact tick, the quality multiplier taken at
     * cast time, and the falling display, which may be null.
     */
    private static final class RockfallStrike {
        private final UUID ownerUuid;
        private final Vec3 impactCenter;
        private final long impactTime;
        private final double qualityMultiplier;
        private final Display.BlockDisplay fallingRock;

        private RockfallStrike(UUID ownerUuid, Vec3 impactCenter, long impactTime, double qualityMultiplier,
                Display.BlockDisplay fallingRock) {
            this.ownerUuid = ownerUuid;
            this.impactCenter = impactCenter;
            this.impactTime = impactTime;
            this.qualityMultiplier = qualityMultiplier;
            this.fallingRock = fallingRock;
        }
    }

    /**
     * Snapshot taken at activation: timing, multiplier, locked hotbar slot and item snapshots. The
     * main-hand snapshot's weapon id is compared each tick to detect a weapon change.
     */
    private static final class CrustCleaverCharge {
        private final long startTime;
        private final long executeTime;
        private final double effectMultiplier;
        private final int lockedHotbarSlot;
        private final boolean lockedWeaponSlotSelected;
        private final ItemStack lockedMainHandStack;
        private final ItemStack lockedOffhandStack;

        private CrustCleaverCharge(long startTime, long executeTime, double effectMultiplier,
                int lockedHotbarSlot, boolean lockedWeaponSlotSelected,
                ItemStack lockedMainHandStack, ItemStack lockedOffhandStack) {
            this.startTime = startTime;
            this.executeTime = executeTime;
            this.effectMultiplier = effectMultiplier;
            this.lockedHotbarSlot = lockedHotbarSlot;
            this.lockedWeaponSlotSelected = lockedWeaponSlotSelected;
            this.lockedMainHandStack = lockedMainHandStack;
            this.lockedOffhandStack = lockedOffhandStack;
        }
    }

    /**
     * Per-wave state: the shared origin, search height and forward direction, each lane's activity
     * and last point, the targets already hit and the positions already lifted.
     */
    private static final class CrustCleaverWave {
        private final UUID ownerUuid;
        private final Vec3 origin;
        private final int searchY;
        private final Vec3 forward;
        private final double range;
        private final double effectMultiplier;
        private final boolean[] laneActive;
        private final double[] laneLastX;
        private final double[] laneLastZ;
        private final double[] laneLastSurfaceY;
        private final Set<UUID> hitTargets;
        private final Set<BlockPos> liftedPositions;
        private int step;
        private long nextStepTime;

        private CrustCleaverWave(UUID ownerUuid, Vec3 origin, int searchY, Vec3 forward, double range,
                double effectMultiplier, long startTime) {
            this.ownerUuid = ownerUuid;
            this.origin = origin;
            this.searchY = searchY;
            this.forward = forward;
            this.range = range;
            this.effectMultiplier = effectMultiplier;
            // Every lane starts active with its last point at the origin, so its first segment
            // runs from the origin to step 1.
            int laneCount = CRUST_CLEAVER_LANE_ANGLES_DEGREES.length;
            this.laneActive = new boolean[laneCount];
            this.laneLastX = new double[laneCount];
            this.laneLastZ = new double[laneCount];
            this.laneLastSurfaceY = new double[laneCount];
            Arrays.fill(laneActive, true);
            for (int i = 0; i < laneCount; i++) {
                this.laneLastX[i] = origin.f_82479_;
                this.laneLastZ[i] = origin.f_82481_;
                this.laneLastSurfaceY[i] = origin.f_82480_;
            }
            this.hitTargets = new HashSet<>();
            this.liftedPositions = new HashSet<>();
            this.step = 0;
            // Due at creation, so the first step runs on the next wave update.
            this.nextStepTime = startTime;
        }
    }

    /**
     * One lift animation: owner, block position and state, start tick and peak height. display
     * stays null until the first update at or after startTime.
     */
    private static final class CrustLiftBlock {
        private final UUID ownerUuid;
        private final BlockPos blockPos;
        private final BlockState blockState;
        private final long startTime;
        private final double riseHeight;
        private Display.BlockDisplay display;

        private CrustLiftBlock(UUID ownerUuid, BlockPos blockPos, BlockState blockState,
                long startTime, double riseHeight) {
            this.ownerUuid = ownerUuid;
            this.blockPos = blockPos;
            this.blockState = blockState;
            this.startTime = startTime;
            this.riseHeight = riseHeight;
            this.display = null;
        }
    }

    /**
     * The stun target, its end tick, and the last game tick its freeze ran, used to skip repeat
     * runs within one tick.
     */
    private static final class EarthStompStunState {
        private final LivingEntity target;
        private final long endTime;
        private long lastProcessedGameTime;

        private EarthStompStunState(LivingEntity target, long endTime, long registeredGameTime) {
            this.target = target;
            this.endTime = endTime;
            this.lastProcessedGameTime = registeredGameTime;
        }
    }
}
