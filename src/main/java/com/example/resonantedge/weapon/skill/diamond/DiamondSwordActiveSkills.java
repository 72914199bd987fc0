/*
 * Implements six server-side sword skills. Each has a public activate method that checks a
 * per-player cooldown end tick, takes spirit through SpiritSystem and rescales the caller's
 * quality multiplier from WeaponData. It then either deals damage through LegacyEchoEffectManager
 * or, for the projectile-reflection skill, hands a duration to DiamondSwordReactiveSkills, and
 * finishes by playing particles and sounds and starting a cooldown that is also sent to the
 * client. Skills that outlast the call leave state in static maps keyed by the caster's UUID: a
 * bouncing chain, a damage-accumulating mark, a hit-counting mark, and a dash with delayed hit
 * effects. Forge player-tick handlers advance or expire that state, and damage handlers feed the
 * two marks, so an activate method must store its state before those handlers can act on it. The
 * logout handler drops a player's entries from the maps.
 */
package com.example.resonantedge.weapon.skill.diamond;

import com.example.resonantedge.effect.ModEffects;
import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.diamond.CrystalStackNetwork;
import com.example.resonantedge.weapon.network.diamond.ResonanceNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondSwordActiveSkills {
    private static final Map<UUID, Map<String, Long>> LAST_USE = new HashMap<>();

    /**
     * One resonance mark per caster, keyed by the caster's UUID, with the marked target's UUID
     * inside the mark. A new Resonance Slash clears the old mark before it can store a new one, so
     * a player never has two marked targets at once.
     */
    private static final Map<UUID, ResonanceMark> RESONANCE_MARKS = new HashMap<>();
    /**
     * One crystal-stack mark per caster, keyed by the caster's UUID. activateCrystalStackBurst
     * replaces any previous mark, and the mark is removed on burst, expiry, target loss or logout.
     */
    private static final Map<UUID, CrystalStackMark> CRYSTAL_STACK_MARKS = new HashMap<>();

    /**
     * This map and the other *_COOLDOWN_END maps hold the absolute game tick at which a skill
     * becomes usable again. A missing entry means the skill is ready, and an entry is overwritten
     * only when that skill is cast again.
     */
    private static final Map<UUID, Long> CRYSTAL_FLASH_COOLDOWN_END = new HashMap<>();
    private static final Map<UUID, Long> PRISM_SLASH_COOLDOWN_END = new HashMap<>();
    /**
     * Pending Prism Slash bounces for each caster. Only a cast that hits a first target creates an
     * entry, and onPrismSlashTick consumes it one reflection at a time.
     */
    private static final Map<UUID, PrismSlashChainState> PRISM_SLASH_CHAINS = new HashMap<>();
    private static final Map<UUID, Long> REFLECTIVE_CRYSTAL_COOLDOWN_END = new HashMap<>();
    private static final Map<UUID, Long> RESONANCE_SLASH_COOLDOWN_END = new HashMap<>();
    private static final Map<UUID, Long> CRYSTAL_STACK_BURST_COOLDOWN_END = new HashMap<>();
    private static final Map<UUID, Long> LIGHT_PATH_COOLDOWN_END = new HashMap<>();
    /**
     * Active Light Path dashes, kept for LIGHT_PATH_TRAIL_DURATION ticks after the cast so the
     * tick handler can move the player, fire delayed hit effects and refresh the trail.
     */
    private static final Map<UUID, LightPathState> LIGHT_PATH_STATES = new HashMap<>();

    /**
     * Base cooldowns in game ticks. They are passed to SkillCooldownHelper.getEffectiveCooldown,
     * and its result, not the raw value, is both stored and sent to the client.
     */
    private static final long CRYSTAL_FLASH_COOLDOWN = 200L;
    private static final long PRISM_SLASH_COOLDOWN = 360L;
    private static final long REFLECTIVE_CRYSTAL_COOLDOWN = 600L;
    private static final long RESONANCE_SLASH_COOLDOWN = 900L;
    private static final long CRYSTAL_STACK_BURST_COOLDOWN = 480L;
    private static final long LIGHT_PATH_COOLDOWN = 400L;

    /**
     * Crystal Flash pierces the full 10-block line, so every enemy on it takes the base 7 damage
     * scaled by the final multiplier, not just the first one.
     */
    private static final double CRYSTAL_FLASH_RANGE = 10.0D;
    private static final double CRYSTAL_FLASH_SPIRIT_COST = 15.0D;
    private static final float CRYSTAL_FLASH_BASE_DAMAGE = 7.0F;

    /**
     * PRISM_RANGE is the reach of the first straight cut from the player. PRISM_REFLECTION_RANGE
     * is the centre-to-centre radius in which each bounce looks for its next enemy.
     */
    private static final double PRISM_RANGE = 4.0D;
    private static final double PRISM_REFLECTION_RANGE = 5.0D;
    /**
     * The first hit uses index 0 and bounces use indices 1 through 4, so one cast can damage at
     * most five different enemies.
     */
    private static final int PRISM_MAX_REFLECTIONS = 4;
    private static final double PRISM_SLASH_SPIRIT_COST = 30.0D;
    private static final float PRISM_SLASH_BASE_DAMAGE = 8.0F;

    private static final double REFLECTIVE_CRYSTAL_SPIRIT_COST = 40.0D;
    /**
     * Scaled by the final quality multiplier and floored at 20 ticks in activateReflectiveCrystal.
     */
    private static final long REFLECTIVE_CRYSTAL_BASE_DURATION = 100L;

    private static final double LIGHT_PATH_SPIRIT_COST = 30.0D;
    private static final double LIGHT_PATH_DISTANCE = 8.0D;
    /**
     * Half-width of the dash corridor. A target counts when its horizontal distance to the path is
     * at most this plus half its own width.
     */
    private static final double LIGHT_PATH_HALF_WIDTH = 0.575D;
    private static final float LIGHT_PATH_BASE_DAMAGE = 7.0F;
    /**
     * The dash moves the player over 3 ticks. The state lives on until 16 ticks after the cast so
     * the trail can be refreshed and delayed hits can fire.
     */
    private static final long LIGHT_PATH_DASH_DURATION = 3L;
    private static final long LIGHT_PATH_TRAIL_DURATION = 16L;
    /**
     * End-point probe spacing. An 8-block dash is tested in 40 steps of 0.2, and the dash stops at
     * the last clear step.
     */
    private static final double LIGHT_PATH_COLLISION_STEP = 0.2D;

    private static final double CRYSTAL_STACK_BURST_SPIRIT_COST = 30.0D;
    private static final double CRYSTAL_STACK_BURST_RANGE = 6.0D;
    /**
     * A 50-degree half-angle gives a minimum dot product of cos(50°) ≈ 0.643 in findFrontTarget, a
     * cone 100 degrees wide.
     */
    private static final double CRYSTAL_STACK_BURST_HALF_ANGLE = 50.0D;
    private static final float CRYSTAL_STACK_BURST_INITIAL_DAMAGE = 4.0F;
    private static final float CRYSTAL_STACK_BURST_EXPLOSION_DAMAGE = 14.0F;
    private static final double CRYSTAL_STACK_BURST_RADIUS = 4.0D;
    private static final long CRYSTAL_STACK_DURATION = 160L;
    /**
     * Minimum ticks between two counted hits on a stacked target. Faster hits are ignored rather
     * than queued.
     */
    private static final long CRYSTAL_STACK_INTERNAL_INTERVAL = 4L;
    /**
     * The stack count at which the mark detonates. A cast starts the mark at 1, so four more
     * spaced hits are needed.
     */
    private static final int CRYSTAL_BURST_STACKS = 5;

    private static final long RESONANCE_DURATION = 100L;
    private static final double RESONANCE_SLASH_SPIRIT_COST = 30.0D;
    private static final double RESONANCE_SLASH_RANGE = 6.0D;
    private static final float RESONANCE_SLASH_BASE_DAMAGE = 6.0F;
    /**
     * Share of the accumulated damage dealt again when the mark runs out. For example, 40
     * accumulated damage becomes a 12-damage impact.
     */
    private static final float RESONANCE_FINAL_DAMAGE_RATIO = 0.30F;
    /**
     * Scale used to pack accumulated damage into the effect amplifier. For example, 12.5 damage
     * becomes amplifier 50, and anything from 63.75 damage up saturates at the 255 cap.
     */
    private static final double RESONANCE_DAMAGE_ENCODE_SCALE = 4.0D;

    private DiamondSwordActiveSkills() {
    }

    /**
     * Hits every enemy on a 10-block horizontal line from the player's mid-height. It returns
     * false and spends nothing when the skill is on cooldown, when the look has no horizontal
     * part, or when spirit cannot be paid. Targets are gathered before spirit is taken, but an
     * empty target list still completes the cast, drawing the line and starting the cooldown.
     */
    public static boolean activateCrystalFlash(ServerPlayer player, double qualityMultiplier) {
        if (!crystalFlashReady(player)) {
            return false;
        }

        Vec3 lookDirection = horizontalLook(player);

        if (lookDirection == null) {
            return false;
        }

        Vec3 origin = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D);
        // A half-width of 0.65 means an enemy 0.6 wide is caught if its centre is within 0.95
        // blocks of the line.
        List<LivingEntity> targets = getTargetsAlongLine(
                player,
                origin,
                lookDirection,
                CRYSTAL_FLASH_RANGE,
                0.65D
        );

        // Spirit is taken only after the range checks have passed. A false result here leaves no
        // damage, effects or cooldown applied.
        if (!SpiritSystem.consumeSpirit(player, CRYSTAL_FLASH_SPIRIT_COST)) {
            return false;
        }

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            // Keep only the part of the quality multiplier beyond the weapon's own, then apply the weapon's effect multiplier.
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("crystal_flash");
            // A generated multiplier whose magnitude is under 0.0001 falls back to 1.0 instead of
            // dividing by it. For example, a passed 1.5 over a generated 1.2 gives 1.25, and with
            // an effect multiplier of 1.1 the final value is 1.375, so damage is 7 × 1.375 =
            // 9.625.
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("crystal_flash");
        }

        float damage = CRYSTAL_FLASH_BASE_DAMAGE * (float) finalQualityMultiplier;

        // Targets are damaged one by one and independently. A target that rejects the hit still
        // consumes nothing extra; it only misses its hit particles.
        for (LivingEntity target : targets) {
            boolean damageSucceeded = LegacyEchoEffectManager.dealSkillDamage(player, target, damage);

            if (damageSucceeded) {
                spawnCrystalFlashHitVfx(player, target);
            }
        }

        // Line particles, sound and cooldown run whether or not anything was hit, so a whiffed
        // flash still goes on cooldown.
        spawnCrystalFlashVfx(player, origin, lookDirection);
        playCrystalFlashSound(player);
        startCrystalFlashCooldown(player);

        return true;
    }

    /**
     * The skill is ready when there is no stored end tick or the current game time has reached it.
     * The other five *Ready methods in this class use the same rule with their own maps.
     */
    private static boolean crystalFlashReady(ServerPlayer player) {
        Long end = CRYSTAL_FLASH_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    /**
     * Stores now plus the effective cooldown as the end tick and sends the same tick count to the
     * client under the id "crystal_flash". The other start*Cooldown methods follow this pattern
     * with their own ids.
     */
    private static void startCrystalFlashCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, CRYSTAL_FLASH_COOLDOWN);
        CRYSTAL_FLASH_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "crystal_flash", actualCooldown);
    }

    private static void spawnCrystalFlashVfx(
            ServerPlayer player,
            Vec3 origin,
            Vec3 direction
    ) {
        ServerLevel level = player.m_284548_();
        Vec3 normalizedDirection = direction.m_82541_();

        // Starting at 0.25 and stepping 0.2 up to the 10-block range spawns roughly 49 particles
        // along the flash.
        for (double distance = 0.25D; distance <= CRYSTAL_FLASH_RANGE; distance += 0.20D) {
            Vec3 point = origin.m_82549_(normalizedDirection.m_82490_(distance));

            level.m_8767_(
                    ModParticles.CRYSTAL_FLASH_SLASH,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    private static void spawnCrystalFlashHitVfx(
            ServerPlayer player,
            LivingEntity target
    ) {
        ServerLevel level = player.m_284548_();

        double centerY = target.m_20186_() + target.m_20206_() * 0.52D;

        // Four particles at quarter turns around the target. Adding m_19879_() × 0.37 to the angle
        // rotates the pattern differently for different targets. The count of 0 makes x, y and z
        // act as motion, and odd indices rise slightly faster.
        for (int i = 0; i < 4; i++) {
            double angle = Math.PI * 2.0D * i / 4.0D
                    + target.m_19879_() * 0.37D;

            double x = Math.cos(angle) * 0.055D;
            double z = Math.sin(angle) * 0.055D;
            double y = 0.018D + (i % 2) * 0.014D;

            level.m_8767_(
                    ModParticles.CRYSTAL_FLASH_SLASH,
                    target.m_20185_(),
                    centerY,
                    target.m_20189_(),
                    0,
                    x,
                    y,
                    z,
                    1.0D
            );
        }
    }

    private static void playCrystalFlashSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        // Passing null as the first argument of m_5594_ excludes no player, so everyone nearby
        // hears both layers. The sound methods below use the same call shape.
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                0.62F,
                1.72F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.72F,
                1.48F
        );
    }

    /**
     * Cuts a 4-block line and damages the nearest enemy on it, then leaves a chain that bounces to
     * nearby enemies every 4 ticks. Spirit is taken before any target search, so a cast into empty
     * air still pays spirit and starts the cooldown after drawing the line.
     */
    public static boolean activatePrismSlash(ServerPlayer player, double qualityMultiplier) {
        if (!prismSlashReady(player)) {
            return false;
        }

        Vec3 horizontalDirection = horizontalLook(player);

        if (horizontalDirection == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, PRISM_SLASH_SPIRIT_COST)) {
            return false;
        }

        ServerLevel level = player.m_284548_();

        Vec3 start = player.m_20182_()
                .m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);

        // The first line is always drawn to the full range, even when the hit lands nearer.
        Vec3 firstEnd = start.m_82549_(horizontalDirection.m_82490_(PRISM_RANGE));

        spawnPrismLineVfx(level, start, firstEnd, 0);
        playPrismInitialSound(player);

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("prism_slash");
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("prism_slash");
        }

        float damage = PRISM_SLASH_BASE_DAMAGE * (float) finalQualityMultiplier;

        // Only the single enemy closest to the start point is hit, using a 0.9 half-width, which
        // is wider than Crystal Flash's 0.65.
        LivingEntity firstTarget = findNearestTargetAlongLine(
                player,
                start,
                horizontalDirection,
                PRISM_RANGE,
                0.9D
        );

        // Without a first target no chain is stored. A new successful cast replaces any chain
        // still running from an earlier cast.
        if (firstTarget != null) {
            // The first target is seeded into the hit set so bounces never return to it. The chain
            // starts at index 1 and is due four ticks after this cast.
            Set<UUID> hitTargets = new HashSet<>();
            hitTargets.add(firstTarget.m_20148_());

            boolean damageSucceeded = LegacyEchoEffectManager.dealSkillDamage(player, firstTarget, damage);

            if (damageSucceeded) {
                spawnPrismHitVfx(level, firstTarget, 0);
            }

            // The reflection sound plays even when dealSkillDamage reports failure, so the audio
            // cue marks the bounce and not a confirmed hit.
            playPrismReflectionSound(level, firstTarget, 0);

            // Further reflections are handled one per interval in onPrismSlashTick.
            PRISM_SLASH_CHAINS.put(
                    player.m_20148_(),
                    new PrismSlashChainState(
                            firstTarget.m_19879_(),
                            hitTargets,
                            damage,
                            1,
                            player.m_9236_().m_46467_() + 4L
                    )
            );
        }

        // The cooldown starts whether or not the cut found a target.
        startPrismSlashCooldown(player);
        return true;
    }

    /**
     * Returns the target whose centre has the smallest squared distance to the origin. It returns
     * null when no target qualifies, and on a tie the earlier entry in the level's result list
     * wins.
     */
    private static LivingEntity findNearestTargetAlongLine(
            ServerPlayer player,
            Vec3 origin,
            Vec3 direction,
            double range,
            double halfWidth
    ) {
        List<LivingEntity> targets = getTargetsAlongLine(player, origin, direction, range, halfWidth);

        LivingEntity best = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (LivingEntity target : targets) {
            double distanceSqr = getEntityCenter(target).m_82557_(origin);

            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                best = target;
            }
        }

        return best;
    }

    /**
     * First narrows candidates with a box grown 5 blocks around the current target's bounds. It
     * then keeps only enemies whose centres lie within 5 blocks of the current target's centre,
     * because bestDistanceSqr starts at 25. For example, a centre 4.8 blocks away (23.04)
     * qualifies, but one 5.2 blocks away (27.04) inside the box does not.
     */
    private static LivingEntity findNearestPrismReflectionTarget(
            ServerPlayer player,
            LivingEntity currentTarget,
            Set<UUID> hitTargets
    ) {
        AABB box = currentTarget.m_20191_().m_82400_(PRISM_REFLECTION_RANGE);

        // The filter drops the caster, the current target, non-Enemy entities, entities failing
        // m_6084_ and any UUID already hit. This is what keeps a chain from bouncing back and
        // forth between two enemies.
        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                entity -> entity != player
                        && entity != currentTarget
                        && entity.m_6084_()
                        && entity instanceof Enemy
                        && !hitTargets.contains(entity.m_20148_())
        );

        LivingEntity best = null;
        double bestDistanceSqr = PRISM_REFLECTION_RANGE * PRISM_REFLECTION_RANGE;

        Vec3 currentCenter = getEntityCenter(currentTarget);

        for (LivingEntity target : targets) {
            double distanceSqr = currentCenter.m_82557_(getEntityCenter(target));

            if (distanceSqr <= PRISM_REFLECTION_RANGE * PRISM_REFLECTION_RANGE && distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                best = target;
            }
        }

        return best;
    }

    /**
     * Adds half of m_20206_() to the y of m_20182_(). Prism distances and line VFX are measured
     * from this point.
     */
    private static Vec3 getEntityCenter(LivingEntity entity) {
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    private static boolean prismSlashReady(ServerPlayer player) {
        Long end = PRISM_SLASH_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    private static void startPrismSlashCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, PRISM_SLASH_COOLDOWN);
        PRISM_SLASH_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "prism_slash", actualCooldown);
    }

    /**
     * Draws a particle line from start to end. Segments of 0.001 or shorter are skipped, because
     * normalising a near-zero delta would give no usable direction. From reflection index 3 the
     * spacing drops from 0.24 to 0.20, so later bounces look denser. A 4-block first line gets
     * about 17 particles.
     */
    private static void spawnPrismLineVfx(
            ServerLevel level,
            Vec3 start,
            Vec3 end,
            int reflectionIndex
    ) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();

        if (length <= 0.001D) {
            return;
        }

        Vec3 direction = delta.m_82541_();
        double step = reflectionIndex >= 3 ? 0.20D : 0.24D;

        for (double distance = 0.0D; distance <= length; distance += step) {
            Vec3 point = start.m_82549_(direction.m_82490_(distance));

            level.m_8767_(
                    ModParticles.PRISM_SLASH_FRAGMENT,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    private static void spawnPrismHitVfx(
            ServerLevel level,
            LivingEntity target,
            int reflectionIndex
    ) {
        // Particle count grows with the bounce index and is capped at 8: index 0 gives 4, and
        // index 4 reaches 8.
        int count = Math.min(8, 4 + reflectionIndex);
        Vec3 center = getEntityCenter(target);

        for (int i = 0; i < count; i++) {
            // Each bounce index turns the ring by 0.31 radians and adds 0.004 to its outward
            // speed, so successive hits do not look identical.
            double angle = Math.PI * 2.0D * i / count + reflectionIndex * 0.31D;
            double speed = 0.040D + reflectionIndex * 0.004D;

            level.m_8767_(
                    ModParticles.PRISM_SLASH_FRAGMENT,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    0,
                    Math.cos(angle) * speed,
                    0.018D + (i % 3) * 0.010D,
                    Math.sin(angle) * speed,
                    1.0D
            );
        }
    }

    /**
     * Advances one Prism Slash bounce per due tick, only in the END phase and only for server
     * players. The chain ends when the caster fails m_6084_, the current target is gone or fails
     * m_6084_, no new enemy is in range, or the last index has been used. A bounce that kills its
     * target therefore stops the chain at the next step, because the next search starts from that
     * target.
     */
    @SubscribeEvent
    public static void onPrismSlashTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        PrismSlashChainState state = PRISM_SLASH_CHAINS.get(player.m_20148_());

        if (state == null) {
            return;
        }

        if (!player.m_6084_()) {
            PRISM_SLASH_CHAINS.remove(player.m_20148_());
            return;
        }

        long gameTime = player.m_9236_().m_46467_();

        // Nothing happens until the scheduled tick. With a cast at tick T, bounces are due at T+4,
        // T+8, T+12 and T+16.
        if (gameTime < state.nextTick) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // The chain follows the int id stored from m_19879_(), while hit tracking uses UUIDs.
        Entity currentEntity = level.m_6815_(state.currentTargetId);

        if (!(currentEntity instanceof LivingEntity currentTarget) || !currentTarget.m_6084_()) {
            PRISM_SLASH_CHAINS.remove(player.m_20148_());
            return;
        }

        if (state.nextReflectionIndex > PRISM_MAX_REFLECTIONS) {
            PRISM_SLASH_CHAINS.remove(player.m_20148_());
            return;
        }

        LivingEntity nextTarget = findNearestPrismReflectionTarget(player, currentTarget, state.hitTargets);

        if (nextTarget == null) {
            PRISM_SLASH_CHAINS.remove(player.m_20148_());
            return;
        }

        int reflectionIndex = state.nextReflectionIndex;

        spawnPrismLineVfx(
                level,
                getEntityCenter(currentTarget),
                getEntityCenter(nextTarget),
                reflectionIndex
        );

        // Every bounce deals the damage fixed at cast time; it does not decay or grow with the
        // index.
        boolean damageSucceeded = LegacyEchoEffectManager.dealSkillDamage(player, nextTarget, state.damage);

        if (damageSucceeded) {
            spawnPrismHitVfx(level, nextTarget, reflectionIndex);
        }

        playPrismReflectionSound(level, nextTarget, reflectionIndex);

        // The hit is recorded and the chain moves to the new target before the next schedule, so
        // the next search excludes it and starts from its position.
        state.hitTargets.add(nextTarget.m_20148_());
        state.currentTargetId = nextTarget.m_19879_();
        state.nextReflectionIndex++;
        state.nextTick = gameTime + 4L;

        // After the fourth bounce the index becomes 5 and the chain is removed at once, instead of
        // waiting another 4 ticks.
        if (state.nextReflectionIndex > PRISM_MAX_REFLECTIONS) {
            PRISM_SLASH_CHAINS.remove(player.m_20148_());
        }
    }

    private static void playPrismInitialSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.82F,
                1.32F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                0.66F,
                1.55F
        );
    }

    private static void playPrismReflectionSound(
            ServerLevel level,
            LivingEntity target,
            int reflectionIndex
    ) {
        // Pitch rises 0.12 per bounce: index 0 gives 1.25 and index 4 gives 1.73, under the 1.85
        // cap.
        float pitch = Math.min(1.85F, 1.25F + reflectionIndex * 0.12F);

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.55F,
                pitch
        );
    }

    /**
     * Needs no target. After the cooldown and spirit checks it turns the final multiplier into a
     * reflection duration in ticks, hands that to
     * DiamondSwordReactiveSkills.startProjectileReflection, and then plays visuals and starts the
     * cooldown.
     */
    public static boolean activateReflectiveCrystal(ServerPlayer player, double qualityMultiplier) {
        if (!reflectiveCrystalReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, REFLECTIVE_CRYSTAL_SPIRIT_COST)) {
            return false;
        }

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("reflective_crystal");
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("reflective_crystal");
        }

        // Rounds 100 × multiplier, raises it to at least 20 ticks and clamps it to the int range
        // before the cast. For example, a multiplier of 0.15 gives 15, which is raised to 20, and
        // 1.3 gives 130.
        int duration = (int) Math.min(
                Integer.MAX_VALUE,
                Math.max(20L, Math.round(REFLECTIVE_CRYSTAL_BASE_DURATION * finalQualityMultiplier))
        );

        DiamondSwordReactiveSkills.startProjectileReflection(player, duration);
        spawnReflectiveCrystalActivationVfx(player);
        playReflectiveCrystalActivationSound(player);
        startReflectiveCrystalCooldown(player);

        return true;
    }

    private static boolean reflectiveCrystalReady(ServerPlayer player) {
        Long end = REFLECTIVE_CRYSTAL_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    private static void startReflectiveCrystalCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, REFLECTIVE_CRYSTAL_COOLDOWN);
        REFLECTIVE_CRYSTAL_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "reflective_crystal", actualCooldown);
    }

    private static void spawnReflectiveCrystalActivationVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // horizontalDirection falls back to +z instead of null, so the plates still spawn when the
        // player looks straight up or down.
        Vec3 look = horizontalDirection(player.m_20154_());

        // Eight headings at 45-degree steps around the look direction. The paired heights
        // alternate low and high, so adjacent plates are staggered.
        double[] angles = new double[]{
                0.0D, 45.0D, 90.0D, 135.0D,
                180.0D, 225.0D, 270.0D, 315.0D
        };

        double[] heights = new double[]{
                1.02D, 1.22D, 1.08D, 1.24D,
                1.02D, 1.20D, 1.08D, 1.22D
        };

        // Each plate sits 0.86 blocks out along its own heading and faces along that heading.
        for (int i = 0; i < angles.length; i++) {
            Vec3 facing = rotateHorizontal(look, angles[i]);
            Vec3 pos = player.m_20182_()
                    .m_82549_(facing.m_82490_(0.86D))
                    .m_82520_(0.0D, heights[i], 0.0D);

            spawnReflectiveCrystalPlate(level, pos, facing, 1);
        }
    }

    private static void spawnReflectiveCrystalPlate(
            ServerLevel level,
            Vec3 pos,
            Vec3 facing,
            int mode
    ) {
        // The facing is flattened again so the y argument can carry the mode instead of a vertical
        // direction.
        Vec3 dir = horizontalDirection(facing);

        // With a count of 0 the speed values carry the facing and the mode to the particle.
        level.m_8767_(
                ModParticles.REFLECTIVE_CRYSTAL_PLATE,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                0,
                dir.f_82479_,
                mode,
                dir.f_82481_,
                1.0D
        );
    }

    /**
     * Unlike horizontalLook, this returns +z for a vector with no horizontal part instead of null,
     * so callers never need a null check.
     */
    private static Vec3 horizontalDirection(Vec3 vec) {
        Vec3 horizontal = new Vec3(vec.f_82479_, 0.0D, vec.f_82481_);

        if (horizontal.m_82556_() <= 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return horizontal.m_82541_();
    }

    private static void playReflectiveCrystalActivationSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.82F,
                1.28F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144053_,
                SoundSource.PLAYERS,
                0.58F,
                1.48F
        );
    }

    /**
     * Slashes the nearest enemy within 6 blocks and 45 degrees. If the hit lands, lowers the
     * target's m_21223_() + m_6103_() sum and leaves it alive, the target is marked for 100 ticks,
     * and later damage from the caster is added to the mark. Spirit and cooldown are spent even
     * when nothing is in front.
     */
    public static boolean activateResonanceSlash(ServerPlayer player, double qualityMultiplier) {
        if (!resonanceSlashReady(player)) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, RESONANCE_SLASH_SPIRIT_COST)) {
            return false;
        }

        player.m_21011_(InteractionHand.MAIN_HAND, true);

        LivingEntity target = findFrontTarget(player, RESONANCE_SLASH_RANGE, 45.0D);

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("resonance_slash");
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("resonance_slash");
        }

        spawnResonanceAirSlashVfx(player);

        if (target != null) {
            float damage = RESONANCE_SLASH_BASE_DAMAGE * (float) finalQualityMultiplier;
            // The mark starts from the measured drop in m_21223_() + m_6103_(), not the requested
            // damage. For example, 20 before and 14.5 after seeds 5.5, even if 6 was requested.
            float before = target.m_21223_() + target.m_6103_();

            // The old mark is cleared before the damage is dealt. Otherwise, if it sat on the same
            // target, onResonanceDamage would add this slash to the old mark. The new mark is
            // stored only afterwards, so this hit is counted once, through actualDamage.
            clearExistingResonanceMark(player);

            boolean damageSucceeded = LegacyEchoEffectManager.dealSkillDamage(player, target, damage);

            float after = target.m_21223_() + target.m_6103_();
            float actualDamage = Math.max(0.0F, before - after);

            // A kill, a rejected hit or a zero drop leaves no mark. The previous mark has already
            // been cleared by this point.
            if (damageSucceeded && actualDamage > 0.0F && target.m_6084_()) {
                long endTime = player.m_9236_().m_46467_() + RESONANCE_DURATION;
                ResonanceMark mark = new ResonanceMark(target.m_20148_(), endTime, actualDamage);

                // The mark is stored before the effect and client state are sent, so damage events
                // from now on find it.
                RESONANCE_MARKS.put(player.m_20148_(), mark);
                updateResonanceEffect(target, mark, RESONANCE_DURATION);
                ResonanceNetwork.sendState(player, target, mark.accumulatedDamage, RESONANCE_DURATION);
                spawnResonanceApplyVfx(player, target);
                playResonanceApplySound(player, target);
            } else {
                playResonanceAirSlashSound(player);
            }
        } else {
            playResonanceAirSlashSound(player);
        }

        startResonanceSlashCooldown(player);
        return true;
    }

    /**
     * Draws 11 particles on a short diagonal 2.2 blocks ahead. Side offsets run from -0.65 to
     * 0.65, and height falls 0.55 per unit of offset, tilting the slash. The side vector is the
     * forward vector turned a quarter turn in the horizontal plane.
     */
    private static void spawnResonanceAirSlashVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = horizontalLook(player);

        if (forward == null) {
            return;
        }

        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 center = player.m_20182_()
                .m_82520_(0.0D, player.m_20206_() * 0.58D, 0.0D)
                .m_82549_(forward.m_82490_(2.20D));

        for (int i = -5; i <= 5; i++) {
            double offset = i * 0.13D;
            double height = -offset * 0.55D;

            Vec3 point = center
                    .m_82549_(side.m_82490_(offset))
                    .m_82520_(0.0D, height, 0.0D);

            level.m_8767_(
                    ParticleTypes.f_175830_,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    0.015D,
                    0.015D,
                    0.015D,
                    0.0D
            );
        }
    }

    private static void playResonanceAirSlashSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.76F,
                1.28F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.54F,
                1.62F
        );
    }

    /**
     * Adds damage to the caster's resonance mark. It applies only when m_7639_() of the source is
     * a server player with a mark, the damaged entity is that mark's target, the amount is
     * positive, and the mark has not reached its end tick. Each counted hit refreshes the effect
     * amplifier with the remaining duration and resends the client state.
     */
    @SubscribeEvent
    public static void onResonanceDamage(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        ResonanceMark mark = RESONANCE_MARKS.get(player.m_20148_());

        if (mark == null || !event.getEntity().m_20148_().equals(mark.targetId) || event.getAmount() <= 0.0F) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now >= mark.endTime) {
            return;
        }

        mark.accumulatedDamage += event.getAmount();
        // Remaining ticks are floored at 1 so the refreshed effect never gets a zero or negative
        // duration. For example, with the end tick at 500 and now at 460, the refreshed duration
        // is 40.
        long remainingTicks = Math.max(1L, mark.endTime - now);
        updateResonanceEffect(event.getEntity(), mark, remainingTicks);
        ResonanceNetwork.sendState(player, event.getEntity(), mark.accumulatedDamage, remainingTicks);
    }

    /**
     * Counts spaced hits toward a crystal burst. Both m_7639_() and m_7640_() of the source must
     * be the caster, the amount must be positive, the entity must be the marked target, the mark
     * must be unexpired, and at least 4 ticks must have passed since the last counted hit.
     */
    @SubscribeEvent
    public static void onCrystalStackDamage(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getSource().m_7640_() != player || event.getAmount() <= 0.0F) {
            return;
        }

        CrystalStackMark mark = CRYSTAL_STACK_MARKS.get(player.m_20148_());

        if (mark == null || !event.getEntity().m_20148_().equals(mark.targetId)) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();

        if (gameTime >= mark.endTime) {
            return;
        }

        // With the last counted stack at tick 100, a hit at 102 is ignored and a hit at 104
        // counts. The cast sets lastStackTick to its own tick, so the first 4 ticks after casting
        // add nothing.
        if (gameTime - mark.lastStackTick < CRYSTAL_STACK_INTERNAL_INTERVAL) {
            return;
        }

        mark.lastStackTick = gameTime;
        // Math.min keeps the stack at or below 5 even if this handler were reached with a full
        // mark.
        mark.stack = Math.min(CRYSTAL_BURST_STACKS, mark.stack + 1);

        if (mark.stack >= CRYSTAL_BURST_STACKS) {
            // The mark is removed before the explosion damage. The explosion's own hurt events
            // then find no mark and cannot add stacks or start another burst.
            CRYSTAL_STACK_MARKS.remove(player.m_20148_());

            LivingEntity target = event.getEntity();
            CrystalStackNetwork.sendBurst(player, target, mark.stack);
            playCrystalStackBurstSound(player, target);

            // The burst uses the multiplier captured at cast time. For example, 1.2 gives 14 × 1.2
            // = 16.8 to each enemy within 4 blocks of the target.
            float damage = CRYSTAL_STACK_BURST_EXPLOSION_DAMAGE * (float) mark.effectMultiplier;

            explodeAround(
                    player,
                    target.m_20182_(),
                    CRYSTAL_STACK_BURST_RADIUS,
                    damage
            );

            return;
        }

        // Below the burst threshold, the client gets the new stack count with the remaining ticks,
        // floored at 1, and a rising tick sound.
        long remainingTicks = Math.max(1L, mark.endTime - gameTime);
        CrystalStackNetwork.sendState(player, event.getEntity(), mark.stack, remainingTicks);
        playCrystalStackIncreaseSound(player, event.getEntity(), mark.stack);
    }

    /**
     * Expires crystal-stack marks in the END phase. A mark whose target cannot be found by UUID,
     * or fails m_6084_, is dropped. The client clear is sent only when the entity still exists to
     * name. A live target at or past the end tick gets an expire message carrying its unburst
     * stack count.
     */
    @SubscribeEvent
    public static void onCrystalStackTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        CrystalStackMark mark = CRYSTAL_STACK_MARKS.get(player.m_20148_());

        if (mark == null) {
            return;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();
        Entity entity = level.m_8791_(mark.targetId);

        if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6084_()) {
            CRYSTAL_STACK_MARKS.remove(player.m_20148_());

            if (entity instanceof LivingEntity livingEntityForClear) {
                CrystalStackNetwork.clear(player, livingEntityForClear);
            }

            return;
        }

        long now = player.m_9236_().m_46467_();

        if (now < mark.endTime) {
            return;
        }

        CRYSTAL_STACK_MARKS.remove(player.m_20148_());

        CrystalStackNetwork.sendExpire(player, livingEntity, mark.stack);
        playCrystalStackExpireSound(player, livingEntity, mark.stack);
    }

    /**
     * Ends resonance marks. The mark is dropped silently if the target is gone or fails m_6084_.
     * It is dropped with a client clear if the effect vanished early. At the end tick it
     * detonates, dealing 30 percent of everything accumulated.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        ResonanceMark mark = RESONANCE_MARKS.get(player.m_20148_());

        if (mark == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(mark.targetId);
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            RESONANCE_MARKS.remove(player.m_20148_());
            return;
        }

        // The effect was removed before the mark ran out, so the mark is dropped without an impact.
        if (now < mark.endTime && (ModEffects.RESONANCE == null || !target.m_21023_(ModEffects.RESONANCE))) {
            RESONANCE_MARKS.remove(player.m_20148_());
            ResonanceNetwork.clear(player, target);
            return;
        }

        if (now < mark.endTime) {
            return;
        }

        // The mark is removed before the impact damage is dealt, so onResonanceDamage finds no
        // mark and the impact is not added to the total it came from.
        RESONANCE_MARKS.remove(player.m_20148_());

        if (ModEffects.RESONANCE != null) {
            target.m_21195_(ModEffects.RESONANCE);
        }

        ResonanceNetwork.sendImpact(player, target, mark.accumulatedDamage);

        // For example, 40 accumulated damage gives a 12-damage impact. The particles and sound
        // scale from the accumulated total, not the impact.
        float finalDamage = Math.max(0.0F, mark.accumulatedDamage * RESONANCE_FINAL_DAMAGE_RATIO);
        spawnResonanceImpactVfx(player, target, mark.accumulatedDamage);
        playResonanceImpactSound(player, target, mark.accumulatedDamage);

        if (finalDamage > 0.0F) {
            LegacyEchoEffectManager.dealSkillDamage(player, target, finalDamage);
        }
    }

    /**
     * Applies the resonance effect with the accumulated damage packed into the amplifier. For
     * example, 7.3 damage × 4 rounds to 29. The duration is floored at 1 tick before the cast to
     * int. It does nothing if the effect is not registered or either argument is null.
     */
    private static void updateResonanceEffect(LivingEntity target, ResonanceMark mark, long durationTicks) {
        if (ModEffects.RESONANCE == null || target == null || mark == null) {
            return;
        }

        // The accumulated damage is stored in the effect amplifier, clamped to 0..255.
        int amplifier = Math.max(0, Math.min(255, (int) Math.round(mark.accumulatedDamage * RESONANCE_DAMAGE_ENCODE_SCALE)));

        target.m_7292_(new MobEffectInstance(
                ModEffects.RESONANCE,
                (int) Math.max(1L, durationTicks),
                amplifier,
                false,
                false,
                false
        ));
    }

    /**
     * Removes the caster's current mark. If its target can still be found by UUID, also strips the
     * effect and tells the client. Used before a new Resonance Slash and on logout, so a marked
     * target is not left holding the effect with no mark behind it.
     */
    private static void clearExistingResonanceMark(ServerPlayer player) {
        ResonanceMark old = RESONANCE_MARKS.remove(player.m_20148_());

        if (old == null) {
            return;
        }

        Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(old.targetId);
        if (entity instanceof LivingEntity oldTarget) {
            if (ModEffects.RESONANCE != null) {
                oldTarget.m_21195_(ModEffects.RESONANCE);
            }

            ResonanceNetwork.clear(player, oldTarget);
        }
    }

    private static boolean resonanceSlashReady(ServerPlayer player) {
        Long end = RESONANCE_SLASH_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    private static void startResonanceSlashCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, RESONANCE_SLASH_COOLDOWN);
        RESONANCE_SLASH_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "resonance_slash", actualCooldown);
    }

    /**
     * A flat ring of 16 particles at radius 0.52, placed slightly above the target's middle.
     */
    private static void spawnResonanceApplyVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        double y = target.m_20186_() + target.m_20206_() * 0.58D;

        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0D * i / 16.0D;
            double radius = 0.52D;

            level.m_8767_(
                    ParticleTypes.f_175830_,
                    target.m_20185_() + Math.cos(angle) * radius,
                    y,
                    target.m_20189_() + Math.sin(angle) * radius,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }
    }

    private static void spawnResonanceImpactVfx(
            ServerPlayer player,
            LivingEntity target,
            float accumulatedDamage
    ) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        double y = target.m_20186_() + target.m_20206_() * 0.55D;

        level.m_8767_(
                ParticleTypes.f_123810_,
                target.m_20185_(),
                y,
                target.m_20189_(),
                7,
                0.22D,
                0.28D,
                0.22D,
                0.055D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                target.m_20185_(),
                y,
                target.m_20189_(),
                9,
                0.24D,
                0.34D,
                0.24D,
                0.045D
        );
    }

    private static void playResonanceApplySound(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.72F,
                1.24F
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.68F,
                1.52F
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                0.42F,
                1.38F
        );
    }

    /**
     * Volume grows 0.008 per point of accumulated damage from a base of 0.75 and caps at 1.35,
     * which is reached at 75 damage. For example, 25 damage gives 0.95, and the third layer then
     * gets 0.95 × 0.48 ≈ 0.456.
     */
    private static void playResonanceImpactSound(
            ServerPlayer player,
            LivingEntity target,
            float accumulatedDamage
    ) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        float volume = Math.min(1.35F, 0.75F + accumulatedDamage * 0.008F);

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12514_,
                SoundSource.PLAYERS,
                volume,
                1.15F
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144242_,
                SoundSource.PLAYERS,
                Math.min(1.15F, volume),
                0.95F
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                Math.min(0.58F, volume * 0.48F),
                1.46F
        );
    }

    /**
     * Needs an enemy within 6 blocks and 50 degrees. Without one it returns false before spirit is
     * taken. On success it deals small initial damage and marks the target at stack 1 for 160
     * ticks, and the cast's multiplier is kept for the later explosion.
     */
    public static boolean activateCrystalStackBurst(ServerPlayer player, double qualityMultiplier) {
        if (!crystalStackBurstReady(player)) {
            return false;
        }

        LivingEntity target = findFrontTarget(player, CRYSTAL_STACK_BURST_RANGE, CRYSTAL_STACK_BURST_HALF_ANGLE);

        if (target == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, CRYSTAL_STACK_BURST_SPIRIT_COST)) {
            return false;
        }

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("crystal_stack_burst");
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("crystal_stack_burst");
        }

        // The old mark is cleared before the initial hit. Otherwise, if the old mark sat on the
        // same target, this hit could add a stack to it or even detonate it.
        clearExistingCrystalStackMark(player);

        float initialDamage = CRYSTAL_STACK_BURST_INITIAL_DAMAGE * (float) finalQualityMultiplier;
        // The success flag is not checked here. The mark below is placed whether or not the
        // initial damage was accepted.
        LegacyEchoEffectManager.dealSkillDamage(player, target, initialDamage);

        long now = player.m_9236_().m_46467_();

        // The end tick is now plus 160, lastStackTick is now, and the stack starts at 1. The final
        // multiplier is stored so the eventual burst scales the same way as the cast.
        CrystalStackMark mark = new CrystalStackMark(
                target.m_20148_(),
                now + CRYSTAL_STACK_DURATION,
                now,
                1,
                finalQualityMultiplier
        );

        CRYSTAL_STACK_MARKS.put(player.m_20148_(), mark);
        CrystalStackNetwork.sendState(player, target, mark.stack, CRYSTAL_STACK_DURATION);
        playCrystalStackApplySound(player, target);
        startCrystalStackBurstCooldown(player);
        return true;
    }

    private static boolean crystalStackBurstReady(ServerPlayer player) {
        Long end = CRYSTAL_STACK_BURST_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    private static void startCrystalStackBurstCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, CRYSTAL_STACK_BURST_COOLDOWN);
        CRYSTAL_STACK_BURST_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "crystal_stack_burst", actualCooldown);
    }

    /**
     * Removes the caster's previous mark. If its target still exists, tells the client to drop the
     * stack display.
     */
    private static void clearExistingCrystalStackMark(ServerPlayer player) {
        CrystalStackMark old = CRYSTAL_STACK_MARKS.remove(player.m_20148_());

        if (old == null) {
            return;
        }

        Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(old.targetId);

        if (entity instanceof LivingEntity target) {
            CrystalStackNetwork.clear(player, target);
        }
    }

    private static void playCrystalStackApplySound(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.55F,
                1.45F
        );
    }

    /**
     * Pitch climbs 0.08 per stack: stack 2 plays at 1.51 and stack 4 at 1.67.
     */
    private static void playCrystalStackIncreaseSound(ServerPlayer player, LivingEntity target, int stack) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.42F,
                1.35F + stack * 0.08F
        );
    }

    private static void playCrystalStackBurstSound(ServerPlayer player, LivingEntity target) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144242_,
                SoundSource.PLAYERS,
                1.15F,
                0.90F
        );

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_12514_,
                SoundSource.PLAYERS,
                0.85F,
                1.35F
        );
    }

    /**
     * Louder the more stacks were lost. For example, 3 stacks give 0.25 + 0.21 = 0.46.
     */
    private static void playCrystalStackExpireSound(ServerPlayer player, LivingEntity target, int stack) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                target.m_20183_(),
                SoundEvents.f_144242_,
                SoundSource.PLAYERS,
                0.25F + stack * 0.07F,
                1.55F
        );
    }

    /**
     * Dashes up to 8 blocks along the horizontal look. All enemies along the path are damaged at
     * cast time, and the actual movement and per-target hit effects are spread over the following
     * ticks by onLightPathTick. Returns false without cost if there is no horizontal look or the
     * path is blocked within 0.2 blocks.
     */
    public static boolean activateLightPath(ServerPlayer player, double qualityMultiplier) {
        if (!lightPathReady(player)) {
            return false;
        }

        Vec3 horizontalDirection = horizontalLook(player);
        if (horizontalDirection == null) {
            return false;
        }

        Vec3 start = player.m_20182_();
        // The end point is found before spirit is taken, so a dash that cannot move costs nothing.
        Vec3 end = findLightPathEnd(player, start, horizontalDirection);

        Vec3 horizontalDisplacement = new Vec3(
                end.f_82479_ - start.f_82479_,
                0.0D,
                end.f_82481_ - start.f_82481_
        );

        double actualDistance = horizontalDisplacement.m_82553_();

        if (actualDistance < 0.20D) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, LIGHT_PATH_SPIRIT_COST)) {
            return false;
        }

        double finalQualityMultiplier = qualityMultiplier;
        WeaponData weaponData = WeaponManager.getWeaponData(WeaponSlotManager.getWeapon(player));

        if (weaponData != null) {
            double generatedQualityMultiplier = weaponData.getUsableSkillQualityMultiplier("light_path");
            double blacksmithQualityMultiplier = Math.abs(generatedQualityMultiplier) < 0.0001D
                    ? 1.0D
                    : qualityMultiplier / generatedQualityMultiplier;

            finalQualityMultiplier = blacksmithQualityMultiplier
                    * weaponData.getUsableSkillEffectMultiplier("light_path");
        }

        float damage = LIGHT_PATH_BASE_DAMAGE * (float) finalQualityMultiplier;
        long now = player.m_9236_().m_46467_();

        LightPathState state = new LightPathState(
                start,
                end,
                horizontalDirection,
                now,
                now + LIGHT_PATH_TRAIL_DURATION,
                damage
        );

        // The state is stored before targets are damaged, and damageLightPathTargets writes hit
        // records and delayed effects into this same object.
        LIGHT_PATH_STATES.put(player.m_20148_(), state);

        damageLightPathTargets(player, state);

        ServerLevel level = (ServerLevel) player.m_9236_();
        spawnLightPathActivationVfx(level, state);
        // The cast draws the dense trail once. Later refreshes from the tick handler use sparser
        // spacing.
        spawnLightPathTrailVfx(level, state, true);
        playLightPathActivationSound(player);
        startLightPathCooldown(player);

        return true;
    }

    /**
     * Runs the dash in the END phase for server players. Movement happens while no more than 3
     * ticks have elapsed, delayed hit effects are processed every tick, the arrival effect plays
     * once, the trail is redrawn every 4 ticks, and the state is dropped at the end tick. A caster
     * failing m_6084_ drops the dash at once.
     */
    @SubscribeEvent
    public static void onLightPathTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        LightPathState state = LIGHT_PATH_STATES.get(player.m_20148_());

        if (state == null) {
            return;
        }

        if (!player.m_6084_()) {
            LIGHT_PATH_STATES.remove(player.m_20148_());
            return;
        }

        long now = player.m_9236_().m_46467_();
        long elapsed = Math.max(0L, now - state.startTick);

        // During the dash the player is moved along the path by teleporting each tick.
        if (elapsed <= LIGHT_PATH_DASH_DURATION) {
            // Progress is the share of the 3 dash ticks elapsed. 0, 1, 2 and 3 ticks give 0, 1/3,
            // 2/3 and 1, so the player is placed at the start, two intermediate points and then
            // the end.
            double progress = Math.min(1.0D, elapsed / (double) LIGHT_PATH_DASH_DURATION);
            Vec3 destination = state.start.m_165921_(state.end, progress);

            player.f_8906_.m_9774_(
                    destination.f_82479_,
                    destination.f_82480_,
                    destination.f_82481_,
                    player.m_146908_(),
                    player.m_146909_()
            );

            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;

            spawnLightPathDashVfx((ServerLevel) player.m_9236_(), player, state);
        }

        // Delayed hits are processed outside the movement block, so effects due after the dash
        // still fire while the state lives.
        processLightPathDelayedHits((ServerLevel) player.m_9236_(), player, state, now);

        // arrivalEffectPlayed guards against repeating the arrival effect on the later ticks that
        // also satisfy elapsed ≥ 3.
        if (elapsed >= LIGHT_PATH_DASH_DURATION && !state.arrivalEffectPlayed) {
            state.arrivalEffectPlayed = true;
            spawnLightPathArrivalVfx((ServerLevel) player.m_9236_(), state);
            playLightPathArrivalSound(player);
        }

        // Redraws the sparse trail at elapsed 0, 4, 8, 12 and 16. The tick with elapsed 0 redraws
        // over the dense trail drawn by the cast.
        if ((now - state.startTick) % 4L == 0L) {
            spawnLightPathTrailVfx((ServerLevel) player.m_9236_(), state, false);
        }

        // The end tick is 16 after the start, and every delayed hit is due by start + 3, so none
        // remain when the state is dropped.
        if (now >= state.endTick) {
            LIGHT_PATH_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Slides the player's bounding box forward in 0.2 steps and stops at the first step where
     * m_45756_ is false. It returns the last passing position, or the start if the first step
     * fails. The 0.0001 margin lets the 8.0 step run despite floating-point build-up, and y is
     * never changed, so the dash is flat.
     */
    private static Vec3 findLightPathEnd(ServerPlayer player, Vec3 start, Vec3 horizontalDirection) {
        Vec3 best = start;
        AABB base = player.m_20191_();

        for (double distance = LIGHT_PATH_COLLISION_STEP;
             distance <= LIGHT_PATH_DISTANCE + 0.0001D;
             distance += LIGHT_PATH_COLLISION_STEP) {
            Vec3 displacement = horizontalDirection.m_82490_(distance);
            AABB candidate = base.m_82386_(displacement.f_82479_, 0.0D, displacement.f_82481_);

            if (!player.m_9236_().m_45756_(player, candidate)) {
                break;
            }

            best = start.m_82549_(displacement);
        }

        return best;
    }

    private static void damageLightPathTargets(ServerPlayer player, LightPathState state) {
        List<LivingEntity> targets = getLightPathTargets(player, state.start, state.end);

        for (LivingEntity target : targets) {
            // A UUID already in hitTargets is skipped, so each entity is damaged at most once per
            // dash.
            if (!state.hitTargets.add(target.m_20148_())) {
                continue;
            }

            boolean damaged = LegacyEchoEffectManager.dealSkillDamage(player, target, state.damage);

            // Only accepted hits get delayed effects. A rejected target stays in hitTargets,
            // though, so it is not tried again.
            if (!damaged) {
                continue;
            }

            // Hit effects are delayed by how far along the path the target stands.
            double progress = getLightPathProgress(state.start, state.end, target.m_20182_());
            // The delay is 1 to 3 ticks after the start, depending on where the target stands.
            // Progress 0 gives 1, 0.25 and 0.5 give 2 (Math.round rounds 0.5 up), and 1.0 gives 3.
            long delay = 1L + Math.round(progress * 2.0D);

            state.delayedHits.add(new LightPathDelayedHit(
                    target.m_20148_(),
                    target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D),
                    state.startTick + delay
            ));
        }
    }

    /**
     * Projects the point onto the flat start-to-end segment and clamps the result to 0..1. It
     * returns 0 for a segment shorter than 0.01 blocks.
     */
    private static double getLightPathProgress(Vec3 start, Vec3 end, Vec3 point) {
        Vec3 delta = new Vec3(end.f_82479_ - start.f_82479_, 0.0D, end.f_82481_ - start.f_82481_);
        double lengthSqr = delta.m_82556_();

        if (lengthSqr <= 0.0001D) {
            return 0.0D;
        }

        Vec3 offset = new Vec3(point.f_82479_ - start.f_82479_, 0.0D, point.f_82481_ - start.f_82481_);
        return Math.max(0.0D, Math.min(1.0D, offset.m_82526_(delta) / lengthSqr));
    }

    private static List<LivingEntity> getLightPathTargets(
            ServerPlayer player,
            Vec3 start,
            Vec3 end
    ) {
        // The search box is padded by the half-width plus one extra block on each horizontal side
        // and spans from one block below the start's y to three above. The predicate below makes
        // the exact decision.
        double minX = Math.min(start.f_82479_, end.f_82479_) - LIGHT_PATH_HALF_WIDTH - 1.0D;
        double minZ = Math.min(start.f_82481_, end.f_82481_) - LIGHT_PATH_HALF_WIDTH - 1.0D;
        double maxX = Math.max(start.f_82479_, end.f_82479_) + LIGHT_PATH_HALF_WIDTH + 1.0D;
        double maxZ = Math.max(start.f_82481_, end.f_82481_) + LIGHT_PATH_HALF_WIDTH + 1.0D;

        AABB area = new AABB(
                minX,
                start.f_82480_ - 1.0D,
                minZ,
                maxX,
                start.f_82480_ + 3.0D,
                maxZ
        );

        Vec3 delta = new Vec3(end.f_82479_ - start.f_82479_, 0.0D, end.f_82481_ - start.f_82481_);
        double lengthSqr = delta.m_82556_();

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> {
                    if (entity == player || !entity.m_6084_() || !(entity instanceof Enemy)) {
                        return false;
                    }

                    // Vertical window on the entity's box. It is rejected when f_82289_ is above
                    // start y + 2.35 or f_82292_ is below start y − 0.35.
                    if (entity.m_20191_().f_82289_ > start.f_82480_ + 2.35D
                            || entity.m_20191_().f_82292_ < start.f_82480_ - 0.35D) {
                        return false;
                    }

                    // Horizontal distance from the entity to the path segment.
                    Vec3 point = new Vec3(entity.m_20185_(), 0.0D, entity.m_20189_());
                    Vec3 flatStart = new Vec3(start.f_82479_, 0.0D, start.f_82481_);

                    double t = lengthSqr <= 0.0001D
                            ? 0.0D
                            : point.m_82546_(flatStart).m_82526_(delta) / lengthSqr;

                    t = Math.max(0.0D, Math.min(1.0D, t));

                    Vec3 closest = flatStart.m_82549_(delta.m_82490_(t));
                    // The allowed distance widens with the entity. For example, an entity 0.6 wide
                    // is hit within 0.575 + 0.3 = 0.875 blocks of the path.
                    double allowed = LIGHT_PATH_HALF_WIDTH
                            + entity.m_20205_() * 0.5D;

                    return point.m_82554_(closest) <= allowed;
                }
        );
    }

    /**
     * At the start point: a horizontal ring of 12 shards pushed outward, 6 streaks stacked 0.27
     * apart and pointing along the dash, and two bursts around 0.85 blocks up.
     */
    private static void spawnLightPathActivationVfx(
            ServerLevel level,
            LightPathState state
    ) {
        Vec3 side = new Vec3(-state.direction.f_82481_, 0.0D, state.direction.f_82479_);
        Vec3 center = state.start.m_82520_(0.0D, 0.85D, 0.0D);

        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2.0D * i / 12;

            Vec3 burstDirection = state.direction.m_82490_(Math.cos(angle))
                    .m_82549_(side.m_82490_(Math.sin(angle)))
                    .m_82541_();

            level.m_8767_(
                    ModParticles.LIGHT_PATH_SHARD,
                    center.f_82479_,
                    center.f_82480_ + ((i % 3) - 1) * 0.10D,
                    center.f_82481_,
                    0,
                    burstDirection.f_82479_ * 0.18D,
                    0.015D + (i % 4) * 0.006D,
                    burstDirection.f_82481_ * 0.18D,
                    1.0D
            );
        }

        // Each streak's x and z arguments carry the dash direction, so it is drawn aligned with
        // the path.
        for (int i = 0; i < 6; i++) {
            Vec3 point = state.start.m_82520_(0.0D, 0.22D + i * 0.27D, 0.0D);

            level.m_8767_(
                    ModParticles.LIGHT_PATH_STREAK,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    0,
                    state.direction.f_82479_,
                    0.0D,
                    state.direction.f_82481_,
                    1.0D
            );
        }
        level.m_8767_(
                ParticleTypes.f_123810_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                7,
                0.18D,
                0.34D,
                0.18D,
                0.025D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                8,
                0.25D,
                0.34D,
                0.25D,
                0.045D
        );
    }

    /**
     * Fires each delayed hit once when its tick arrives. The loop runs backwards so removing index
     * i never shifts an entry that is still to be checked. A target that is gone or fails m_6084_
     * gets its effect at the position saved at cast time.
     */
    private static void processLightPathDelayedHits(
            ServerLevel level,
            ServerPlayer player,
            LightPathState state,
            long now
    ) {
        for (int i = state.delayedHits.size() - 1; i >= 0; i--) {
            LightPathDelayedHit hit = state.delayedHits.get(i);

            if (now < hit.triggerTick) {
                continue;
            }

            Entity entity = level.m_8791_(hit.targetId);
            Vec3 center;

            if (entity instanceof LivingEntity living && living.m_6084_()) {
                center = living.m_20182_().m_82520_(0.0D, living.m_20206_() * 0.55D, 0.0D);
            } else {
                center = hit.fallbackPosition;
            }

            spawnLightPathHitVfx(level, state, center);
            playLightPathHitSound(level, center, hit.pitch);
            state.delayedHits.remove(i);
        }
    }

    /**
     * Two shards fly out to either side, drifting slightly backward along the path, with a
     * sideways streak and small bursts, all at the given centre.
     */
    private static void spawnLightPathHitVfx(
            ServerLevel level,
            LightPathState state,
            Vec3 center
    ) {
        Vec3 side = new Vec3(-state.direction.f_82481_, 0.0D, state.direction.f_82479_);

        for (int sign : new int[]{-1, 1}) {
            Vec3 shardVelocity = side.m_82490_(0.13D * sign)
                    .m_82549_(state.direction.m_82490_(-0.035D));

            level.m_8767_(
                    ModParticles.LIGHT_PATH_SHARD,
                    center.f_82479_,
                    center.f_82480_ + sign * 0.12D,
                    center.f_82481_,
                    0,
                    shardVelocity.f_82479_,
                    0.018D * sign,
                    shardVelocity.f_82481_,
                    1.0D
            );
        }

        level.m_8767_(
                ModParticles.LIGHT_PATH_STREAK,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                0,
                side.f_82479_,
                0.0D,
                side.f_82481_,
                1.0D
        );

        level.m_8767_(
                ParticleTypes.f_123766_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                1,
                0.05D,
                0.05D,
                0.05D,
                0.0D
        );

        level.m_8767_(
                ParticleTypes.f_123810_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.16D,
                0.22D,
                0.16D,
                0.025D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                4,
                0.15D,
                0.20D,
                0.15D,
                0.035D
        );
    }

    /**
     * Eight shards start in a 0.22-block ring around the end point and move inward, converging
     * where the player lands.
     */
    private static void spawnLightPathArrivalVfx(
            ServerLevel level,
            LightPathState state
    ) {
        Vec3 center = state.end.m_82520_(0.0D, 0.80D, 0.0D);
        Vec3 side = new Vec3(-state.direction.f_82481_, 0.0D, state.direction.f_82479_);

        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8;

            Vec3 direction = state.direction.m_82490_(Math.cos(angle))
                    .m_82549_(side.m_82490_(Math.sin(angle)))
                    .m_82541_();

            level.m_8767_(
                    ModParticles.LIGHT_PATH_SHARD,
                    center.f_82479_ + direction.f_82479_ * 0.22D,
                    center.f_82480_,
                    center.f_82481_ + direction.f_82481_ * 0.22D,
                    0,
                    -direction.f_82479_ * 0.085D,
                    0.006D,
                    -direction.f_82481_ * 0.085D,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123810_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.14D,
                0.26D,
                0.14D,
                0.018D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                center.f_82479_,
                center.f_82480_,
                center.f_82481_,
                5,
                0.18D,
                0.24D,
                0.18D,
                0.030D
        );
    }

    private static void spawnLightPathTrailVfx(
            ServerLevel level,
            LightPathState state,
            boolean instantFill
    ) {
        Vec3 delta = state.end.m_82546_(state.start);
        double length = delta.m_82553_();

        if (length <= 0.001D) {
            return;
        }

        Vec3 direction = delta.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        double y = state.start.f_82480_ + 0.10D;

        double streakStep = instantFill ? 0.24D : 0.42D;

        for (double distance = 0.0D; distance <= length; distance += streakStep) {
            Vec3 point = state.start.m_82549_(direction.m_82490_(distance));

            level.m_8767_(
                    ModParticles.LIGHT_PATH_STREAK,
                    point.f_82479_,
                    y,
                    point.f_82481_,
                    0,
                    direction.f_82479_,
                    0.0D,
                    direction.f_82481_,
                    1.0D
            );
        }

        double edgeOffset = 0.414D;
        double edgeStep = instantFill ? 0.46D : 0.76D;

        for (double distance = 0.20D; distance <= length; distance += edgeStep) {
            Vec3 center = state.start.m_82549_(direction.m_82490_(distance));
            Vec3 left = center.m_82549_(side.m_82490_(edgeOffset));
            Vec3 right = center.m_82549_(side.m_82490_(-edgeOffset));

            level.m_8767_(
                    ModParticles.LIGHT_PATH_STREAK,
                    left.f_82479_,
                    y,
                    left.f_82481_,
                    0,
                    direction.f_82479_,
                    0.0D,
                    direction.f_82481_,
                    1.0D
            );

            level.m_8767_(
                    ModParticles.LIGHT_PATH_STREAK,
                    right.f_82479_,
                    y,
                    right.f_82481_,
                    0,
                    direction.f_82479_,
                    0.0D,
                    direction.f_82481_,
                    1.0D
            );
        }

        if (instantFill) {
            double highY = state.start.f_82480_ + 0.88D;

            for (double distance = 0.10D; distance <= length; distance += 0.52D) {
                Vec3 point = state.start.m_82549_(direction.m_82490_(distance));

                level.m_8767_(
                        ModParticles.LIGHT_PATH_STREAK,
                        point.f_82479_,
                        highY,
                        point.f_82481_,
                        0,
                        direction.f_82479_,
                        0.0D,
                        direction.f_82481_,
                        1.0D
                );
                if ((int) Math.round(distance * 10.0D) % 10 == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123810_,
                            point.f_82479_,
                            highY,
                            point.f_82481_,
                            1,
                            0.03D,
                            0.05D,
                            0.03D,
                            0.0D
                    );
                }
            }
        }
    }

    /**
     * Six streaks stacked 0.28 apart, set a hair behind the player (0.075 × 0.45 ≈ 0.034 blocks
     * back), with two small bursts, drawn on each dash tick.
     */
    private static void spawnLightPathDashVfx(
            ServerLevel level,
            ServerPlayer player,
            LightPathState state
    ) {
        Vec3 backward = state.direction.m_82490_(-0.075D);

        for (int i = 0; i < 6; i++) {
            double y = player.m_20186_() + 0.18D + i * 0.28D;

            level.m_8767_(
                    ModParticles.LIGHT_PATH_STREAK,
                    player.m_20185_() + backward.f_82479_ * 0.45D,
                    y,
                    player.m_20189_() + backward.f_82481_ * 0.45D,
                    0,
                    state.direction.f_82479_,
                    0.0D,
                    state.direction.f_82481_,
                    1.0D
            );
        }

        level.m_8767_(
                ParticleTypes.f_123810_,
                player.m_20185_(),
                player.m_20186_() + 0.90D,
                player.m_20189_(),
                2,
                0.10D,
                0.34D,
                0.10D,
                0.010D
        );

        level.m_8767_(
                ParticleTypes.f_175830_,
                player.m_20185_(),
                player.m_20186_() + 0.75D,
                player.m_20189_(),
                2,
                0.12D,
                0.28D,
                0.12D,
                0.018D
        );
    }

    private static void playLightPathActivationSound(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                1.0F,
                1.68F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.82F,
                1.86F
        );

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                0.28F,
                1.62F
        );
    }

    /**
     * Pitch comes from the delayed hit. The first layer plays 0.10 higher, capped at 1.95, so 1.58
     * to 1.79 becomes 1.68 to 1.89.
     */
    private static void playLightPathHitSound(
            ServerLevel level,
            Vec3 position,
            float pitch
    ) {
        level.m_6263_(
                null,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.26F,
                Math.min(1.95F, pitch + 0.10F)
        );

        level.m_6263_(
                null,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.30F,
                pitch
        );
    }

    private static void playLightPathArrivalSound(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.34F,
                1.96F
        );
    }

    private static boolean lightPathReady(ServerPlayer player) {
        Long end = LIGHT_PATH_COOLDOWN_END.get(player.m_20148_());
        return end == null || player.m_9236_().m_46467_() >= end;
    }

    private static void startLightPathCooldown(ServerPlayer player) {
        long actualCooldown = SkillCooldownHelper.getEffectiveCooldown(player, LIGHT_PATH_COOLDOWN);
        LIGHT_PATH_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + actualCooldown);
        SkillCooldownNetwork.sendCooldown(player, "light_path", actualCooldown);
    }

    /**
     * Gathers living enemies in a cube with half-size equal to the radius, then keeps those whose
     * m_20182_() is within the radius of the centre. For example, an entity offset by (4, 4, 0)
     * sits inside the cube but at 5.66 blocks, so it is excluded at radius 4. Each remaining enemy
     * is damaged once.
     */
    private static void explodeAround(ServerPlayer player, Vec3 center, double radius, float damage) {
        AABB box = new AABB(
                center.f_82479_ - radius,
                center.f_82480_ - radius,
                center.f_82481_ - radius,
                center.f_82479_ + radius,
                center.f_82480_ + radius,
                center.f_82481_ + radius
        );

        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy
        );

        for (LivingEntity target : targets) {
            if (target.m_20182_().m_82554_(center) <= radius) {
                LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
            }
        }
    }

    /**
     * Picks the nearest enemy by horizontal distance that lies within range and within the
     * half-angle of the flat look. The box reaches 2.5 blocks vertically. A 45-degree half-angle
     * needs a dot product of at least 0.707, so a target 30 degrees off (0.866) passes. Returns
     * null when the look is vertical or nothing qualifies.
     */
    private static LivingEntity findFrontTarget(ServerPlayer player, double range, double halfAngleDegrees) {
        Vec3 look = horizontalLook(player);
        if (look == null) {
            return null;
        }

        double minDot = Math.cos(Math.toRadians(halfAngleDegrees));
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(range, 2.5D, range),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy
        );

        for (LivingEntity target : targets) {
            Vec3 diff = new Vec3(
                    target.m_20185_() - player.m_20185_(),
                    0.0D,
                    target.m_20189_() - player.m_20189_()
            );

            double distance = diff.m_82553_();
            // Targets standing almost exactly on the player (within 0.001) are skipped, because
            // their direction cannot be normalised.
            if (distance <= 0.001D || distance > range) {
                continue;
            }

            if (look.m_82526_(diff.m_82541_()) < minDot) {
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
     * Normalises the direction first so range is measured in blocks whatever the input length,
     * then tests the resulting segment.
     */
    private static List<LivingEntity> getTargetsAlongLine(
            ServerPlayer player,
            Vec3 origin,
            Vec3 direction,
            double range,
            double halfWidth
    ) {
        Vec3 normalizedDirection = direction.m_82541_();
        Vec3 end = origin.m_82549_(normalizedDirection.m_82490_(range));

        return getTargetsAlongSegment(player, origin, end, halfWidth);
    }

    /**
     * The box is padded by the half-width horizontally, 2 blocks below and 3 above the segment.
     * The predicate then measures the 3D distance from each enemy's centre to the nearest point of
     * the segment and compares it with the half-width plus half the entity's width. A segment
     * shorter than 0.01 is treated as a single point.
     */
    private static List<LivingEntity> getTargetsAlongSegment(
            ServerPlayer player,
            Vec3 start,
            Vec3 end,
            double halfWidth
    ) {
        double minX = Math.min(start.f_82479_, end.f_82479_) - halfWidth;
        double minY = Math.min(start.f_82480_, end.f_82480_) - 2.0D;
        double minZ = Math.min(start.f_82481_, end.f_82481_) - halfWidth;
        double maxX = Math.max(start.f_82479_, end.f_82479_) + halfWidth;
        double maxY = Math.max(start.f_82480_, end.f_82480_) + 3.0D;
        double maxZ = Math.max(start.f_82481_, end.f_82481_) + halfWidth;

        AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        Vec3 delta = end.m_82546_(start);
        double lengthSqr = delta.m_82556_();

        return player.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                entity -> {
                    if (entity == player || !entity.m_6084_() || !(entity instanceof Enemy)) {
                        return false;
                    }

                    Vec3 center = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                    double t = lengthSqr <= 0.0001D
                            ? 0.0D
                            : center.m_82546_(start).m_82526_(delta) / lengthSqr;

                    t = Math.max(0.0D, Math.min(1.0D, t));
                    Vec3 closest = start.m_82549_(delta.m_82490_(t));

                    return center.m_82554_(closest) <= halfWidth + entity.m_20205_() * 0.5D;
                }
        );
    }

    /**
     * Returns null when the look has almost no horizontal part, with a squared length under
     * 0.0001. Callers treat that as cannot cast or no target.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 direction = new Vec3(look.f_82479_, 0.0D, look.f_82481_);

        if (direction.m_82556_() < 0.0001D) {
            return null;
        }

        return direction.m_82541_();
    }

    /**
     * Rotates in the x–z plane, drops y and renormalises. For example, (0, 0, 1) turned 90 degrees
     * gives (-1, 0, 0).
     */
    private static Vec3 rotateHorizontal(Vec3 vec, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        return new Vec3(
                vec.f_82479_ * cos - vec.f_82481_ * sin,
                0.0D,
                vec.f_82479_ * sin + vec.f_82481_ * cos
        ).m_82541_();
    }

    private static boolean ready(ServerPlayer player, String skillId, long cooldown) {
        Map<String, Long> map = LAST_USE.get(player.m_20148_());

        if (map == null) {
            return true;
        }

        Long last = map.get(skillId);
        return last == null || player.m_9236_().m_46467_() - last >= cooldown;
    }

    private static void startCooldown(ServerPlayer player, String skillId) {
        LAST_USE.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                .put(skillId, player.m_9236_().m_46467_());
    }

    /**
     * Drops every per-player entry on logout. The resonance mark goes through
     * clearExistingResonanceMark so its target loses the effect and the client is told. A
     * non-ServerPlayer entity only has its map entry removed.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().m_20148_();
        LAST_USE.remove(uuid);

        if (event.getEntity() instanceof ServerPlayer player) {
            clearExistingResonanceMark(player);
        } else {
            RESONANCE_MARKS.remove(uuid);
        }

        CRYSTAL_STACK_MARKS.remove(uuid);
        CRYSTAL_FLASH_COOLDOWN_END.remove(uuid);
        PRISM_SLASH_COOLDOWN_END.remove(uuid);
        PRISM_SLASH_CHAINS.remove(uuid);
        REFLECTIVE_CRYSTAL_COOLDOWN_END.remove(uuid);
        RESONANCE_SLASH_COOLDOWN_END.remove(uuid);
        CRYSTAL_STACK_BURST_COOLDOWN_END.remove(uuid);
        LIGHT_PATH_COOLDOWN_END.remove(uuid);
        LIGHT_PATH_STATES.remove(uuid);
    }

    /**
     * Mutable state of one bouncing chain. currentTargetId is the int id from m_19879_(), resolved
     * each step with m_6815_, while hitTargets holds UUIDs for exclusion.
     */
    private static final class PrismSlashChainState {
        private int currentTargetId;
        private final Set<UUID> hitTargets;
        private final float damage;
        private int nextReflectionIndex;
        private long nextTick;

        private PrismSlashChainState(
                int currentTargetId,
                Set<UUID> hitTargets,
                float damage,
                int nextReflectionIndex,
                long nextTick
        ) {
            this.currentTargetId = currentTargetId;
            // The constructor copies the given set, so later additions in the tick handler do not
            // touch the caller's set.
            this.hitTargets = new HashSet<>(hitTargets);
            this.damage = damage;
            this.nextReflectionIndex = nextReflectionIndex;
            this.nextTick = nextTick;
        }
    }

    /**
     * A resonance mark on one target. The end tick is fixed at creation, and accumulatedDamage
     * grows with each counted hit in onResonanceDamage.
     */
    private static final class ResonanceMark {
        private final UUID targetId;
        private final long endTime;
        private float accumulatedDamage;

        private ResonanceMark(UUID targetId, long endTime, float accumulatedDamage) {
            this.targetId = targetId;
            this.endTime = endTime;
            this.accumulatedDamage = accumulatedDamage;
        }
    }

    /**
     * A crystal-stack mark. stack and lastStackTick change on counted hits, while the end tick and
     * the cast's multiplier stay fixed.
     */
    private static final class CrystalStackMark {
        private final UUID targetId;
        private final long endTime;
        private long lastStackTick;
        private int stack;
        private final double effectMultiplier;

        private CrystalStackMark(
                UUID targetId,
                long endTime,
                long lastStackTick,
                int stack,
                double effectMultiplier
        ) {
            this.targetId = targetId;
            this.endTime = endTime;
            this.lastStackTick = lastStackTick;
            this.stack = stack;
            this.effectMultiplier = effectMultiplier;
        }
    }

    /**
     * One dash: fixed start, end and direction, a start and end tick, and cast-time damage.
     * hitTargets and delayedHits are filled once by damageLightPathTargets and drained by the tick
     * handler.
     */
    private static final class LightPathState {
        private final Vec3 start;
        private final Vec3 end;
        private final Vec3 direction;

        private final long startTick;
        private final long endTick;

        private final float damage;

        private final Set<UUID> hitTargets = new HashSet<>();
        private final List<LightPathDelayedHit> delayedHits = new ArrayList<>();

        private boolean arrivalEffectPlayed = false;

        private LightPathState(
                Vec3 start,
                Vec3 end,
                Vec3 direction,
                long startTick,
                long endTick,
                float damage
        ) {
            this.start = start;
            this.end = end;
            this.direction = direction;
            this.startTick = startTick;
            this.endTick = endTick;
            this.damage = damage;
        }
    }

    /**
     * One deferred hit effect. It stores the target's UUID, a position captured at cast time for
     * when the target is gone, the tick it fires, and its pitch.
     */
    private static final class LightPathDelayedHit {
        private final UUID targetId;
        private final Vec3 fallbackPosition;
        private final long triggerTick;
        private final float pitch;

        private LightPathDelayedHit(
                UUID targetId,
                Vec3 fallbackPosition,
                long triggerTick
        ) {
            this.targetId = targetId;
            this.fallbackPosition = fallbackPosition;
            this.triggerTick = triggerTick;

            // Vary the hit pitch per target in four steps.
            int pitchStep = Math.floorMod(targetId.hashCode(), 4);
            // Math.floorMod keeps the step in 0..3 even for negative hash codes, giving pitches of
            // 1.58, 1.65, 1.72 or 1.79. The same UUID always gets the same pitch.
            this.pitch = 1.58F + pitchStep * 0.07F;
        }
    }
}
