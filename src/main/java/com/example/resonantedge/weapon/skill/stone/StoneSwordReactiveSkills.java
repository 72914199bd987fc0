/*
 * Runs server-side reactive skills for a stone weapon, all driven by Forge events. Taking damage
 * can fire Rock Echo, which pushes nearby enemies away, and can charge Immovable Rock, which
 * cancels knockback for a while once enough damage piles up; a long enough fall fires Collapse,
 * which damages and pushes enemies around the landing spot. Each handler loads WeaponData, checks
 * that the skill is equipped, then gates it with ready(). After firing, it stores now plus the
 * effective cooldown and sends that cooldown to the client. Six static UUID-keyed maps hold all
 * per-player state, and logout clears every one of them.
 */
package com.example.resonantedge.weapon.skill.stone;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.particle.RockShardParticles;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.ImmovableRockShieldPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoneSwordReactiveSkills {

    /**
     * Cooldowns and durations are in the same level-time units as the now values read in the
     * handlers. The radius is measured horizontally, and the knockback is scaled by the skill's
     * effect multiplier.
     */
    private static final long ROCK_ECHO_COOLDOWN = 200L;
    private static final double ROCK_ECHO_RADIUS = 3.0D;
    private static final double ROCK_ECHO_KNOCKBACK = 1.1D;

    /**
     * Immovable Rock fires once the damage summed across separate hurt events reaches this value.
     * It then lasts IMMOVABLE_DURATION, scaled by the effect multiplier, and its cooldown starts
     * at the same moment.
     */
    private static final float IMMOVABLE_TRIGGER_DAMAGE = 10.0F;
    private static final long IMMOVABLE_DURATION = 200L;
    private static final long IMMOVABLE_COOLDOWN = 800L;

    /**
     * Falls shorter than the minimum do nothing. Falls between the minimum and maximum scale
     * damage linearly, and longer falls are treated as the maximum.
     */
    private static final float COLLAPSE_MIN_FALL_DISTANCE = 4.0F;
    private static final float COLLAPSE_MAX_SCALE_FALL_DISTANCE = 8.0F;
    private static final double COLLAPSE_RADIUS = 5.0D;
    private static final float COLLAPSE_BASE_DAMAGE = 6.0F;
    private static final double COLLAPSE_KNOCKBACK = 0.7D;
    private static final long COLLAPSE_COOLDOWN = 300L;

    /**
     * Despite the LAST_USE names, these maps store the level time at which the cooldown ends (now
     * plus the cooldown), not the time the skill was used. A missing entry means the skill is
     * ready.
     */
    private static final Map<UUID, Long> ROCK_ECHO_LAST_USE = new HashMap<>();
    private static final Map<UUID, Long> IMMOVABLE_LAST_USE = new HashMap<>();
    /**
     * Running damage total toward the Immovable Rock trigger. It is dropped whenever the skill is
     * on cooldown or has just fired, so damage never carries over into the next charge.
     */
    private static final Map<UUID, Float> IMMOVABLE_ACCUMULATED_DAMAGE = new HashMap<>();
    /**
     * End time of the active knockback-immunity window. onKnockBack and onPlayerTick both remove
     * the entry once that time is reached.
     */
    private static final Map<UUID, Long> IMMOVABLE_END = new HashMap<>();
    /**
     * Time of the last block visual, used to throttle the block particles and sound to at most one
     * burst every 4 time units.
     */
    private static final Map<UUID, Long> IMMOVABLE_LAST_BLOCK_EFFECT = new HashMap<>();
    private static final Map<UUID, Long> COLLAPSE_LAST_USE = new HashMap<>();

    private StoneSwordReactiveSkills() {
    }

    /**
     * Both damage skills are checked independently on the same hit. Rock Echo runs first, so the
     * early returns in the Immovable branch never suppress it. Zero or negative damage and
     * non-server players are ignored.
     */
    @SubscribeEvent
    public static void onPlayerHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        // A single now value is used for every ready check and cooldown end in this event, so both
        // skills see the same time.
        long now = player.m_9236_().m_46467_();

        if (data.hasEquippedUsableSkill("rock_echo")
                && ready(ROCK_ECHO_LAST_USE, player, now, ROCK_ECHO_COOLDOWN, "rock_echo")) {
            activateRockEcho(player, data);
            long rockEchoCooldown = SkillCooldownHelper.getEffectiveCooldown(data, ROCK_ECHO_COOLDOWN);
            // The value stored and the value sent to the client come from the same effective
            // cooldown, so the server gate and the client display agree.
            ROCK_ECHO_LAST_USE.put(player.m_20148_(), now + rockEchoCooldown);
            SkillCooldownNetwork.sendCooldown(player, "rock_echo", rockEchoCooldown);
        }

        if (data.hasEquippedUsableSkill("immovable_rock")) {
            UUID playerId = player.m_20148_();
            // While on cooldown, damage is not banked. The partial total is cleared so that
            // charging restarts from zero after the cooldown ends.
            if (!ready(IMMOVABLE_LAST_USE, player, now, IMMOVABLE_COOLDOWN, "immovable_rock")) {
                IMMOVABLE_ACCUMULATED_DAMAGE.remove(playerId);
                return;
            }

            // Example: hits of 4, 4 and 3 store 4, then 8, and the third hit reaches 11, which is
            // at least 10, so the skill fires on that hit.
            float accumulatedDamage = IMMOVABLE_ACCUMULATED_DAMAGE.getOrDefault(playerId, 0.0F) + event.getAmount();
            if (accumulatedDamage < IMMOVABLE_TRIGGER_DAMAGE) {
                IMMOVABLE_ACCUMULATED_DAMAGE.put(playerId, accumulatedDamage);
                return;
            }

            // The total is cleared before activating, so the next charge starts from zero.
            IMMOVABLE_ACCUMULATED_DAMAGE.remove(playerId);

            double effectMultiplier = data.getUsableSkillEffectMultiplier("immovable_rock");
            // The duration is clamped to at least 1 so a zero or tiny multiplier still opens a
            // window. For example, 200 × 1.5 = 300, and 200 × 0 gives 1.
            long duration = Math.max(1L, Math.round(IMMOVABLE_DURATION * effectMultiplier));

            IMMOVABLE_END.put(playerId, now + duration);

            long immovableCooldown = SkillCooldownHelper.getEffectiveCooldown(data, IMMOVABLE_COOLDOWN);
            IMMOVABLE_LAST_USE.put(playerId, now + immovableCooldown);
            SkillCooldownNetwork.sendCooldown(player, "immovable_rock", immovableCooldown);

            // Sent to the player and to everyone tracking them, so all nearby clients can show the
            // shield. The long duration is capped at Integer.MAX_VALUE before the int cast so it
            // cannot overflow.
            WeaponNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new ImmovableRockShieldPacket(
                            playerId,
                            (int) Math.min(Integer.MAX_VALUE, duration)
                    )
            );

            spawnImmovableRockActivationEffect(player);
            playImmovableRockActivationSound(player);
        }
    }

    /**
     * Pushes every living Enemy within ROCK_ECHO_RADIUS horizontally away from the player, with
     * strength scaled by the effect multiplier. It then plays the shockwave visuals and sound. It
     * deals no damage.
     */
    private static void activateRockEcho(ServerPlayer player, WeaponData data) {
        double effectMultiplier = data.getUsableSkillEffectMultiplier("rock_echo");
        // The query box grows 3 horizontally and 2.5 vertically. It is square, so the loop below
        // trims its corners down to a circle.
        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(ROCK_ECHO_RADIUS, 2.5D, ROCK_ECHO_RADIUS),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy
        );

        // Squared distances avoid a square root. A target at dx=2, dz=2 has a squared distance of
        // 8, which is within 9 and is kept; one at dx=3, dz=1 has 10 and is skipped.
        double radiusSquared = ROCK_ECHO_RADIUS * ROCK_ECHO_RADIUS;
        for (LivingEntity target : targets) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double horizontalDistanceSquared = dx * dx + dz * dz;
            if (horizontalDistanceSquared > radiusSquared) {
                continue;
            }
            // The call receives the negated horizontal offset from the player to the target, with
            // strength 1.1 × the multiplier.
            target.m_147240_(ROCK_ECHO_KNOCKBACK * effectMultiplier, -dx, -dz);
            target.f_19864_ = true;
        }

        spawnRockEchoShockwave(player);
        playRockEchoSound(player);
    }

    /**
     * Emits six shockwave particles evenly spaced in a ring around the player's feet. Each is sent
     * with a count of 0 and carries its direction × speed in the x and z slots and its size in the
     * middle slot.
     */
    private static void spawnRockEchoShockwave(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 0.03D;
        double centerZ = player.m_20189_();

        // The waveCount must not exceed sizes.length, or sizes[i] goes out of bounds.
        int waveCount = 6;
        double[] sizes = new double[]{0.88D, 1.08D, 0.94D, 1.14D, 0.90D, 1.04D};

        for (int i = 0; i < waveCount; i++) {
            double angle = Math.PI * 2.0D * i / waveCount;
            // Odd indices get slightly more speed (0.355 instead of 0.34) and a wider spawn radius
            // (1.1 instead of 0.8), which staggers the ring.
            double speed = 0.34D + (i % 2) * 0.015D;
            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);

            double spawnRadius = 0.8D + (i % 2) * 0.3D;
            level.m_8767_(
                    ModParticles.EARTH_SHOCKWAVE,
                    centerX + directionX * spawnRadius,
                    centerY,
                    centerZ + directionZ * spawnRadius,
                    0,
                    directionX * speed,
                    sizes[i],
                    directionZ * speed,
                    1.0D
            );
        }
    }

    /**
     * Two layered sounds at the player's position with low pitches. A null player argument means
     * no player is left out of hearing them.
     */
    private static void playRockEchoSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12446_,
                SoundSource.PLAYERS,
                1.00F,
                0.62F
        );
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_144108_,
                SoundSource.PLAYERS,
                0.80F,
                0.58F
        );
    }

    /**
     * Cancels every knockback on a player whose Immovable window is still open. If the window is
     * found expired here, the entry is removed.
     */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Long end = IMMOVABLE_END.get(player.m_20148_());
        if (end == null) {
            return;
        }

        // The window ends exclusively: at now == end, knockback is no longer blocked.
        if (player.m_9236_().m_46467_() < end) {
            event.setCanceled(true);
            long now = player.m_9236_().m_46467_();
            // Far in the past so the first blocked knockback always shows the effect
            long lastEffect = IMMOVABLE_LAST_BLOCK_EFFECT.getOrDefault(player.m_20148_(), -4611686018427387904L);
            // Throttles the visual to one burst per 4 time units. Knockback is still cancelled on
            // every event in between.
            if (now - lastEffect >= 4L) {
                IMMOVABLE_LAST_BLOCK_EFFECT.put(player.m_20148_(), now);
                spawnImmovableRockBlockEffect(player);
                playImmovableRockBlockSound(player);
            }
        } else {
            // Clears an expired window when knockback arrives after the end time, before
            // onPlayerTick has removed it.
            IMMOVABLE_END.remove(player.m_20148_());
        }
    }

    /**
     * Triggers Collapse on landing when the fall is at least COLLAPSE_MIN_FALL_DISTANCE. Damage
     * and visuals scale with the fall distance.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The fall distance is checked before WeaponData is loaded, so short falls return early.
        float fallDistance = event.getDistance();
        if (fallDistance < COLLAPSE_MIN_FALL_DISTANCE) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null || !data.hasEquippedUsableSkill("collapse")) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Unlike the hurt handler, the cooldown is stored only after all effects have run.
        if (!ready(COLLAPSE_LAST_USE, player, now, COLLAPSE_COOLDOWN, "collapse")) {
            return;
        }

        double effectMultiplier = data.getUsableSkillEffectMultiplier("collapse");
        // Example: a fall of 6 gives a clamp of 6 and a fallScale of 1 + 2/4 = 1.5. A fall of 12
        // is clamped to 8, giving 2. So fallScale always lies between 1 and 2.
        float clampedFallDistance = Math.min(COLLAPSE_MAX_SCALE_FALL_DISTANCE, Math.max(COLLAPSE_MIN_FALL_DISTANCE, fallDistance));
        float fallScale = 1.0F + ((clampedFallDistance - COLLAPSE_MIN_FALL_DISTANCE) / (COLLAPSE_MAX_SCALE_FALL_DISTANCE - COLLAPSE_MIN_FALL_DISTANCE));
        // At multiplier 1, a 6-block fall deals 6 × 1.5 = 9 and a fall of 8 or more deals 12.
        float damage = COLLAPSE_BASE_DAMAGE * fallScale * (float) effectMultiplier;

        List<LivingEntity> candidates = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(COLLAPSE_RADIUS, 3.0D, COLLAPSE_RADIUS),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy
        );

        // This uses the same horizontal-circle filter as Rock Echo, but over a radius of 5 and a
        // vertical reach of 3.
        double radiusSquared = COLLAPSE_RADIUS * COLLAPSE_RADIUS;
        for (LivingEntity target : candidates) {
            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            double horizontalDistanceSquared = dx * dx + dz * dz;
            if (horizontalDistanceSquared > radiusSquared) {
                continue;
            }

            // Every target in range gets the same damage; there is no falloff with distance.
            LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
            // The knockback here is fixed at COLLAPSE_KNOCKBACK and is not multiplied by the
            // effect multiplier.
            target.m_147240_(COLLAPSE_KNOCKBACK, -dx, -dz);
            target.f_19864_ = true;
        }

        spawnCollapseEffect(player, fallScale);
        playCollapseSound(player, fallScale);

        long collapseCooldown = SkillCooldownHelper.getEffectiveCooldown(data, COLLAPSE_COOLDOWN);
        COLLAPSE_LAST_USE.put(player.m_20148_(), now + collapseCooldown);
        SkillCooldownNetwork.sendCooldown(player, "collapse", collapseCooldown);
    }

    /**
     * Emits an eight-wave shockwave ring plus stone and dust bursts. Their size and count grow
     * with fallScale.
     */
    private static void spawnCollapseEffect(ServerPlayer player, float fallScale) {
        ServerLevel level = player.m_284548_();
        double centerX = player.m_20185_();
        double centerY = player.m_20186_() + 0.035D;
        double centerZ = player.m_20189_();

        int waveCount = 8;
        double[] baseSizes = new double[]{1.28D, 1.55D, 1.38D, 1.65D, 1.32D, 1.58D, 1.44D, 1.68D};
        // Sizes grow only 18% across the full fall range. At fallScale 1.5 the visual scale is
        // 1.09.
        double visualScale = 1.0D + (fallScale - 1.0F) * 0.18D;

        for (int i = 0; i < waveCount; i++) {
            double angle = Math.PI * 2.0D * i / waveCount;
            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);
            double speed = 0.39D + (i % 2) * 0.015D;

            double spawnRadius = 0.95D + (i % 2) * 0.35D;
            level.m_8767_(
                    ModParticles.EARTH_SHOCKWAVE,
                    centerX + directionX * spawnRadius,
                    centerY,
                    centerZ + directionZ * spawnRadius,
                    0,
                    directionX * speed,
                    baseSizes[i] * visualScale,
                    directionZ * speed,
                    1.0D
            );
        }

        BlockParticleOption stoneParticle = new BlockParticleOption(
                ParticleTypes.f_123794_,
                Blocks.f_50069_.m_49966_()
        );

        // At fallScale 1.5 this sends 18 + round(5) = 23 stone particles, and the dust below uses
        // 8 + round(2.5) = 11.
        int stoneCount = 18 + Math.round((fallScale - 1.0F) * 10.0F);
        level.m_8767_(
                stoneParticle,
                centerX,
                player.m_20186_() + 0.10D,
                centerZ,
                stoneCount,
                1.35D,
                0.20D,
                1.35D,
                0.22D
        );

        int dustCount = 8 + Math.round((fallScale - 1.0F) * 5.0F);
        level.m_8767_(
                ParticleTypes.f_123796_,
                centerX,
                player.m_20186_() + 0.08D,
                centerZ,
                dustCount,
                1.10D,
                0.08D,
                1.10D,
                0.035D
        );
    }

    /**
     * Three layered sounds. The first two get louder and lower-pitched as the fall grows, and the
     * third is fixed.
     */
    private static void playCollapseSound(ServerPlayer player, float fallScale) {
        ServerLevel level = player.m_284548_();
        // Since fallScale stays between 1 and 2, power is fallScale − 1, clamped to 0 to 1. At
        // 1.5, the first sound plays at volume 1.375 and pitch 0.53.
        float power = Math.min(1.0F, Math.max(0.0F, fallScale - 1.0F));

        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_11908_,
                SoundSource.PLAYERS,
                1.25F + 0.25F * power,
                0.58F - 0.10F * power
        );
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_144108_,
                SoundSource.PLAYERS,
                1.15F + 0.20F * power,
                0.56F - 0.08F * power
        );
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12442_,
                SoundSource.PLAYERS,
                0.85F,
                0.62F
        );
    }

    /**
     * Expires the Immovable window each tick, even if no knockback arrives to trigger removal in
     * onKnockBack. It runs only in the END phase and only for server players.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        Long end = IMMOVABLE_END.get(player.m_20148_());
        if (end == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // This uses the same >= boundary as onKnockBack, so both handlers agree on when the window
        // closes.
        if (now >= end) {
            IMMOVABLE_END.remove(player.m_20148_());
        }
    }

    /**
     * A stone burst, a small secondary burst and eight rock shards thrown up and outward in a
     * jittered ring.
     */
    private static void spawnImmovableRockActivationEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        BlockParticleOption stoneParticle = new BlockParticleOption(
                ParticleTypes.f_123794_,
                Blocks.f_50069_.m_49966_()
        );

        level.m_8767_(
                stoneParticle,
                player.m_20185_(),
                player.m_20186_() + 0.08D,
                player.m_20189_(),
                16,
                0.52D,
                0.10D,
                0.52D,
                0.15D
        );

        level.m_8767_(
                ParticleTypes.f_123759_,
                player.m_20185_(),
                player.m_20186_() + 0.06D,
                player.m_20189_(),
                7,
                0.46D,
                0.055D,
                0.46D,
                0.025D
        );

        // Each shard's base angle is i × 45°, shifted by a random draw scaled by 0.18. Its spawn
        // radius, outward speed and upward speed also get random jitter.
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8.0D + player.m_217043_().m_188500_() * 0.18D;
            double radius = 0.28D + player.m_217043_().m_188500_() * 0.34D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            double outward = 0.045D + player.m_217043_().m_188500_() * 0.045D;

            level.m_8767_(
                    RockShardParticles.ROCK_SHARD,
                    x,
                    player.m_20186_() + 0.06D,
                    z,
                    0,
                    Math.cos(angle) * outward,
                    0.20D + player.m_217043_().m_188500_() * 0.19D,
                    Math.sin(angle) * outward,
                    1.0D
            );
        }
    }

    /**
     * A smaller burst at chest height with three shards in random horizontal directions, shown
     * when a knockback is blocked.
     */
    private static void spawnImmovableRockBlockEffect(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        BlockParticleOption stoneParticle = new BlockParticleOption(
                ParticleTypes.f_123794_,
                Blocks.f_50069_.m_49966_()
        );

        level.m_8767_(
                stoneParticle,
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                5,
                0.36D,
                0.52D,
                0.36D,
                0.055D
        );

        // The angle is a random draw × 2π, so unlike the activation ring these shards have no even
        // spacing.
        for (int i = 0; i < 3; i++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            double speed = 0.07D + player.m_217043_().m_188500_() * 0.06D;

            level.m_8767_(
                    RockShardParticles.ROCK_SHARD,
                    player.m_20185_(),
                    player.m_20186_() + 0.85D + player.m_217043_().m_188500_() * 0.55D,
                    player.m_20189_(),
                    0,
                    Math.cos(angle) * speed,
                    0.06D + player.m_217043_().m_188500_() * 0.10D,
                    Math.sin(angle) * speed,
                    1.0D
            );
        }
    }

    /**
     * A single quiet cue, because onKnockBack can play it as often as every 4 time units.
     */
    private static void playImmovableRockBlockSound(ServerPlayer player) {
        player.m_284548_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12446_,
                SoundSource.PLAYERS,
                0.38F,
                0.72F
        );
    }

    /**
     * Three layered low-pitched sounds played once when the shield activates.
     */
    private static void playImmovableRockActivationSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_12447_,
                SoundSource.PLAYERS,
                0.95F,
                0.58F
        );

        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_144110_,
                SoundSource.PLAYERS,
                0.90F,
                0.54F
        );

        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_11908_,
                SoundSource.PLAYERS,
                0.62F,
                0.48F
        );
    }

    /**
     * Drops every per-player entry so the static maps do not keep players who have left. The
     * in-memory cooldowns and any open window start fresh on the next login.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        ROCK_ECHO_LAST_USE.remove(id);
        IMMOVABLE_LAST_USE.remove(id);
        IMMOVABLE_ACCUMULATED_DAMAGE.remove(id);
        IMMOVABLE_END.remove(id);
        IMMOVABLE_LAST_BLOCK_EFFECT.remove(id);
        COLLAPSE_LAST_USE.remove(id);
    }

    /**
     * May return null; every caller checks for that before using the result.
     */
    private static WeaponData getData(Player player) {
        return WeaponSlotManager.getWeaponData(player);
    }

    /**
     * A skill is ready only when the persisted cooldown check passes and the stored end time has
     * been reached or is missing.
     */
    private static boolean ready(
            Map<UUID, Long> map,
            Player player,
            long now,
            long cooldown,
            String skillId
    ) {
        // The persisted cooldown is checked first and can block the skill even when the map has no
        // entry for the player.
        if (player instanceof ServerPlayer serverPlayer
                && SkillCooldownPersistence.isOnCooldown(serverPlayer, skillId)) {
            return false;
        }

        // The check uses >=, so a skill is usable again on exactly its end time.
        Long cooldownEnd = map.get(player.m_20148_());
        return cooldownEnd == null || now >= cooldownEnd;
    }
}
