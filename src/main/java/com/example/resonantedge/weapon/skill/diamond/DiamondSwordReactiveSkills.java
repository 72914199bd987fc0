/*
 * Runs the reactive skills of the Diamond Sword on the server: projectile reflection,
 * Crystallization absorption, Resonance priming and Shatter Crystal. Forge events drive it. The
 * hurt listener queues Crystallization and Shatter Crystal work, and the end-of-tick handler
 * resolves that work one tick later. Active-skill code calls in from outside to start the
 * reflection window and to roll or spend Resonance. Each skill's state sits in static maps keyed
 * by player UUID: end ticks for windows and cooldowns, queued work, and the tracked
 * Crystallization absorption. The logout handler clears every one of these maps.
 */
package com.example.resonantedge.weapon.skill.diamond;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.diamond.ResonancePrimedNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiamondSwordReactiveSkills {
    /**
     * The class holds only static state and helpers, so it is never instantiated.
     */
    private DiamondSwordReactiveSkills() {
    }

    /**
     * Tick at which a player's reflection window closes; the window is active while the current
     * tick is below this value.
     */
    private static final Map<UUID, Long> PROJECTILE_REFLECT_END = new HashMap<>();
    /**
     * Tick until which the local Crystallization cooldown blocks new triggers; this is checked
     * together with SkillCooldownPersistence.
     */
    private static final Map<UUID, Long> CRYSTALLIZATION_COOLDOWN_END = new HashMap<>();
    /**
     * Crystallization queued by a heavy hit, waiting for the next end-of-tick pass to grant its
     * absorption; a later heavy hit in the same tick replaces it.
     */
    private static final Map<UUID, PendingCrystallization> CRYSTALLIZATION_PENDING = new HashMap<>();
    /**
     * Absorption granted by Crystallization that has not yet been consumed, tracked per player
     * until it drops to about zero.
     */
    private static final Map<UUID, AbsorptionGrant> CRYSTALLIZATION_ABSORPTION = new HashMap<>();
    /**
     * Present and true only while Resonance is primed; the next active-skill activation removes
     * it.
     */
    private static final Map<UUID, Boolean> RESONANCE_PRIMED = new HashMap<>();
    private static final Map<UUID, Long> RESONANCE_COOLDOWN_END = new HashMap<>();
    /**
     * Tick of the enemy hit that may trigger Shatter Crystal; the next end-of-tick pass always
     * removes it, whether or not it fires.
     */
    private static final Map<UUID, Long> SHATTER_PENDING_ENEMY_HIT = new HashMap<>();
    /**
     * Tick at which the local Shatter Crystal cooldown ends, set when the explosion fires.
     */
    private static final Map<UUID, Long> SHATTER_CRYSTAL_COOLDOWN_END = new HashMap<>();

    /**
     * Fraction of the value from m_21233_ that a single hit must reach to trigger Crystallization;
     * with 20 there, a hit of 5 or more qualifies.
     */
    private static final float CRYSTALLIZATION_TRIGGER_RATIO = 0.25F;
    /**
     * Cooldown lengths below are in ticks, are passed through
     * SkillCooldownHelper.getEffectiveCooldown, and are added to the current tick.
     */
    private static final long CRYSTALLIZATION_COOLDOWN = 1200L;
    private static final float CRYSTALLIZATION_ABSORPTION_AMOUNT = 6.0F;
    private static final long RESONANCE_COOLDOWN = 1000L;
    /**
     * Resonance primes when the random double is below this value, which gives a 30% chance per
     * eligible activation.
     */
    private static final double RESONANCE_TRIGGER_CHANCE = 0.30D;
    private static final double RESONANCE_SKILL_MULTIPLIER = 1.25D;
    /**
     * Half-size of the box grown around the player's bounding box for the Shatter Crystal
     * explosion; the same value sets the radius of the outer particle ring.
     */
    private static final double SHATTER_RADIUS = 4.0D;
    private static final float SHATTER_DAMAGE = 12.0F;
    private static final long SHATTER_CRYSTAL_COOLDOWN = 1600L;

    /**
     * Starts a short projectile-reflection window.
     */
    public static void startProjectileReflection(ServerPlayer player, int durationTicks) {
        // Clamps the duration to at least one tick so the window is never empty; starting at tick
        // 200 with 10 gives an end of 210, and reflection then works on ticks 200 through 209. A
        // new call overwrites any earlier end tick.
        int safeDuration = Math.max(1, durationTicks);
        PROJECTILE_REFLECT_END.put(player.m_20148_(), player.m_9236_().m_46467_() + safeDuration);
    }

    /**
     * Reflects projectiles during the active reflection window.
     *
     * <p>The projectile's velocity is inverted and slightly amplified, and it is pushed a little away from
     * the player along the new direction.</p>
     */
    @SubscribeEvent

    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only entity hits matter here; block hits and misses pass through untouched.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) {
            return;
        }
        if (!(entityHit.m_82443_() instanceof ServerPlayer player)) {
            return;
        }
        Long end = PROJECTILE_REFLECT_END.get(player.m_20148_());
        if (end == null) {
            return;
        }
        // An expired window is removed on the spot, so a stale entry cannot reflect later; the
        // tick handler also clears it.
        long now = player.m_9236_().m_46467_();
        if (now >= end) {
            PROJECTILE_REFLECT_END.remove(player.m_20148_());
            return;
        }

        Projectile projectile = event.getProjectile();
        Vec3 impactPoint = entityHit.m_82450_();
        Vec3 incoming = projectile.m_20184_();
        // Reverses the incoming velocity and scales it by 1.15, so (0, 0, 2) becomes (0, 0, -2.3).
        Vec3 reflected = incoming.m_82490_(-1.15D);
        // A near-zero reversed velocity, below the 0.01 threshold, would leave the projectile
        // hanging, so it is sent along the player's m_20154_ direction at speed 1.2 instead.
        if (reflected.m_82556_() < 0.01D) {
            reflected = player.m_20154_().m_82541_().m_82490_(1.20D);
        }
        projectile.m_5602_(player);
        projectile.m_20256_(reflected);
        // Moves the projectile 0.35 of its new velocity along its path; with a velocity of (0, 0,
        // -2.3) it shifts 0.805 along minus z, so it starts clear of the player.
        projectile.m_6034_(projectile.m_20185_() + reflected.f_82479_ * 0.35D, projectile.m_20186_() + reflected.f_82480_ * 0.35D, projectile.m_20189_() + reflected.f_82481_ * 0.35D);
        // SKIP_ENTITY cancels the hit on the player, so only the redirected motion remains.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);

        spawnProjectileReflectionVfx(player, projectile, impactPoint, reflected);
        playProjectileReflectionSound(player);
    }

    /**
     * Damage listener for the reactive skills.
     *
     * <p>An enemy hit while the player still has absorption is queued for Shatter Crystal, which resolves on the
     * next player tick if the absorption has been broken. A heavy hit can also queue Crystallization.</p>
     */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // Only server players are handled, and zero or negative damage is ignored so it cannot
        // queue either skill.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getAmount() <= 0.0F) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null) {
            return;
        }

        // The Shatter Crystal hit is only recorded here. The onPlayerTick handler decides at the
        // end of the tick, after the damage has been applied, whether the absorption was actually
        // broken.
        if (data.hasEquippedUsableSkill("shatter_crystal")
                && player.m_6103_() > 0.0F
                && shatterCrystalReady(player)
                && isEnemyAttack(player, event)) {
            // Stores the current tick; onPlayerTick accepts it only if no more than one tick has
            // passed.
            SHATTER_PENDING_ENEMY_HIT.put(player.m_20148_(), player.m_9236_().m_46467_());
        }

        // The Crystallization cooldown starts now, when the absorption is queued, and not when
        // onPlayerTick grants it. A second heavy hit during that cooldown therefore cannot queue
        // again.
        if (data.hasEquippedUsableSkill("crystallization")
            && event.getAmount() >= player.m_21233_() * CRYSTALLIZATION_TRIGGER_RATIO
            && crystallizationReady(player)) {
            double effectMultiplier = data.getUsableSkillEffectMultiplier("crystallization");
            // The base 6 is scaled by the skill's effect multiplier; a multiplier of 1.5 queues 9,
            // and a negative multiplier is clamped to 0.
            float amount = Math.max(0.0F, CRYSTALLIZATION_ABSORPTION_AMOUNT * (float) effectMultiplier);
            CRYSTALLIZATION_PENDING.put(player.m_20148_(), new PendingCrystallization(amount));
            startCrystallizationCooldown(player);
        }

        // Every hit that passes the early checks is reported to the passive skills, whether or not
        // a reactive skill fired.
        DiamondSwordPassiveSkills.recordDamageTaken(player);
    }

    /**
     * Returns the current stored Resonance multiplier for the player.
     */
    public static double getCurrentResonanceMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0D;
        }
        // The multiplier is 1.25 only while the primed flag is set. A value read after
        // onActiveSkillActivated has consumed the flag is back to 1.0.
        return RESONANCE_PRIMED.getOrDefault(player.m_20148_(), false)
                ? RESONANCE_SKILL_MULTIPLIER
                : 1.0D;
    }

    /**
     * Public helper that applies the current Resonance multiplier to a Diamond Sword active-skill quality value.
     */
    public static double getAdjustedSkillQuality(ServerPlayer player, WeaponData data, double baseQuality) {
        // The data argument is not used; a base quality of 8.0 becomes 10.0 while primed and stays
        // 8.0 otherwise.
        return baseQuality * getCurrentResonanceMultiplier(player);
    }

    /**
     * Notifies reactive skills that an active Diamond skill has been successfully cast.
     *
    * <p>Any previously primed Resonance effect is consumed here first, then a new Resonance
    * check may be rolled if it is not on cooldown.</p>
     */
    public static void onActiveSkillActivated(ServerPlayer player, WeaponData data) {
        if (player == null) {
            return;
        }

        UUID id = player.m_20148_();
        // The Resonance cooldown starts when a primed charge is spent, not when it is primed. The
        // same call therefore cannot prime again unless the effective cooldown is zero or less.
        if (RESONANCE_PRIMED.getOrDefault(id, false)) {
            RESONANCE_PRIMED.remove(id);
            // Tells the client the primed state is gone before any new roll can send true again.
            ResonancePrimedNetwork.sendState(player, false);
            startResonanceCooldown(player);
        }

        if (data == null || !data.hasEquippedUsableSkill("resonance")) {
            return;
        }
        if (!resonanceReady(player)) {
            return;
        }
        // Fails the roll when the random double is 0.30 or higher, so priming happens on 30% of
        // eligible activations.
        if (player.m_217043_().m_188500_() >= RESONANCE_TRIGGER_CHANCE) {
            return;
        }

        // The flag persists until the next activation consumes it or the player logs out; no timer
        // expires it.
        RESONANCE_PRIMED.put(id, true);
        ResonancePrimedNetwork.sendState(player, true);
        spawnResonanceProcVfx(player);
        playResonanceProcSound(player);
    }

    /**
     * Legacy compatibility shim. New call sites should use {@link #onActiveSkillActivated(ServerPlayer, WeaponData)}.
     */
    @Deprecated
    public static void onAnySkillActivated(ServerPlayer player, WeaponData data) {
        // Delegates unchanged, so the behaviour and cooldown rules match onActiveSkillActivated.
        onActiveSkillActivated(player, data);
    }

    /**
     * Existing call site compatibility shim.
     */
    public static void onDiamondSkillActivated(ServerPlayer player, WeaponData data) {
        // Also delegates unchanged to onActiveSkillActivated.
        onActiveSkillActivated(player, data);
    }

    /**
     * Ready only when both the persisted cooldown and the local end tick allow it; a missing local
     * entry counts as ready.
     */
    private static boolean resonanceReady(ServerPlayer player) {
        if (SkillCooldownPersistence.isOnCooldown(player, "resonance")) {
            return false;
        }
        Long cooldownEnd = RESONANCE_COOLDOWN_END.get(player.m_20148_());
        return cooldownEnd == null || player.m_9236_().m_46467_() >= cooldownEnd;
    }

    private static void startResonanceCooldown(ServerPlayer player) {
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, RESONANCE_COOLDOWN);
        // The end tick is the current tick plus the effective cooldown, and the client receives
        // the same duration for its display.
        RESONANCE_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "resonance", effectiveCooldown);
    }

    private static void spawnResonanceProcVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Anchors the effects at 0.52 of the player's m_20206_ value above the base position,
        // which the later effect helpers reuse.
        double y = player.m_20186_() + player.m_20206_() * 0.52D;

        // A single Resonance ring at chest height.
        level.m_8767_(
                ModParticles.RESONANCE_RING,
              player.m_20185_(), y, player.m_20189_(),
                1,
                0.0D, 0.0D, 0.0D,
                0.0D
        );

        // Small burst of shard particles around the ring.
        level.m_8767_(
            ModParticles.RESONANCE_SHARD,
            player.m_20185_(), y, player.m_20189_(),
                8,
                0.35D, 0.48D, 0.35D,
                0.025D
        );
    }

    private static void playResonanceProcSound(ServerPlayer player) {
        // Player activation cue.
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.85F,
                1.70F
        );
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, so the damage recorded by onPlayerHurt has already
        // been applied when the checks below read the absorption.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.m_20148_();
        WeaponData data = getData(player);
        long now = player.m_9236_().m_46467_();
        boolean shatterTriggeredThisTick = false;

        // Resolve Shatter Crystal on the tick after an enemy hit that broke the player's absorption.
        Long enemyHitTick = SHATTER_PENDING_ENEMY_HIT.remove(id);
        // A hit recorded at tick 100 passes on tick 100 or 101 and fails at 102. The absorption
        // must also be at or below 0.01, meaning the hit broke through it.
        if (enemyHitTick != null && now - enemyHitTick <= 1L && player.m_6084_() && player.m_6103_() <= 0.01F
                && data != null
                && data.hasEquippedUsableSkill("shatter_crystal")
                && shatterCrystalReady(player)) {
            // Set so that the smaller Crystallization break effect below is suppressed when both
            // would play on the same tick.
            shatterTriggeredThisTick = true;
            double effectMultiplier = data.getUsableSkillEffectMultiplier("shatter_crystal");
            // Base damage 12 times the effect multiplier; 1.25 deals 15 to each enemy in range.
            explode(player, SHATTER_RADIUS, SHATTER_DAMAGE * (float) effectMultiplier);
            spawnShatterCrystalVfx(player);
            playShatterCrystalSound(player);
            startShatterCrystalCooldown(player);
        }

        // Runs after Shatter Crystal, so a Crystallization queued by the same hit grants its
        // absorption after the break check has already used the old value.
        applyPendingCrystallization(player);

        // Track the absorption granted by Crystallization until vanilla damage intake has consumed it,
        // then play a crystal-break pop.
        AbsorptionGrant grant = CRYSTALLIZATION_ABSORPTION.get(id);
        if (grant != null) {
            // Subtract any absorption consumed since the last observation from the remaining grant.
            float currentAbsorption = player.m_6103_();
            // Only drops count against the grant: if the current reading is 2 and the last was 6,
            // the remaining amount falls by 4. Absorption gained from other sources only moves the
            // baseline up.
            if (currentAbsorption < grant.lastObservedAbsorption) {
                float lost = grant.lastObservedAbsorption - currentAbsorption;
                grant.remainingAmount = Math.max(0.0F, grant.remainingAmount - lost);
            }
            grant.lastObservedAbsorption = currentAbsorption;

            // The 0.01 threshold absorbs float rounding; once the grant is used up the entry is
            // removed, so this branch runs once per grant.
            if (grant.remainingAmount <= 0.01F) {
                if (!shatterTriggeredThisTick) {
                    spawnCrystallizationBreakVfx(player);
                    playCrystallizationBreakSound(player);
                }
                CRYSTALLIZATION_ABSORPTION.remove(id);
            } else if (now % 20L == 0L) {
                spawnCrystallizationSustainVfx(player);
            }
        }

        // Keep a soft activation cue alive while the projectile-reflection window is active.
        Long reflectEnd = PROJECTILE_REFLECT_END.get(id);
        if (reflectEnd != null) {
            if (now >= reflectEnd) {
                PROJECTILE_REFLECT_END.remove(id);
                return;
            }

            // Reflection plates are refreshed on ticks divisible by 10 while the window is open.
            if (now % 10L == 0L) {
                spawnReflectiveCrystalSustainVfx(player);
            }
        }
    }

    private static void applyPendingCrystallization(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Removing first makes each queued Crystallization apply at most once; it is discarded if
        // the m_6084_ check fails.
        PendingCrystallization pending = CRYSTALLIZATION_PENDING.remove(id);
        if (pending == null || !player.m_6084_()) {
            return;
        }

        AbsorptionGrant grant = CRYSTALLIZATION_ABSORPTION.get(id);
        float currentAbsorption = player.m_6103_();
        if (grant != null) {
            // Sync any vanilla absorption consumed before we recompute the pending top-up.
            if (currentAbsorption < grant.lastObservedAbsorption) {
                float lost = grant.lastObservedAbsorption - currentAbsorption;
                grant.remainingAmount = Math.max(0.0F, grant.remainingAmount - lost);
            }
            grant.lastObservedAbsorption = currentAbsorption;
        }

        float currentCrystallizationAmount = grant == null ? 0.0F : grant.remainingAmount;
        // The grant is topped up to the queued amount rather than stacked. With 2 remaining and 6
        // queued, 4 is added; with 7 remaining, nothing is added, but the effects still play.
        float addAmount = Math.max(0.0F, pending.amount - currentCrystallizationAmount);
        if (addAmount > 0.0F) {
            // Adds to the current absorption instead of setting it to the queued amount, so
            // absorption from other sources is kept.
            player.m_7911_(currentAbsorption + addAmount);
            if (grant == null) {
                // The baseline is read back after the set, so tracking starts from whatever value
                // the player actually holds.
                grant = new AbsorptionGrant(addAmount, player.m_6103_());
                CRYSTALLIZATION_ABSORPTION.put(id, grant);
            } else {
                grant.remainingAmount += addAmount;
                grant.lastObservedAbsorption = player.m_6103_();
            }
        }

        spawnCrystallizationActivationVfx(player);
        playCrystallizationActivationSound(player);
    }

    private static void spawnCrystallizationActivationVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double centerY = player.m_20186_() + player.m_20206_() * 0.52D;

        // A readable ring of crystal shards that snap outward when Crystallization activates.
        for (int i = 0; i < 8; i++) {
            // Eight shards 45 degrees apart; heights cycle through 0.30, 0.48 and 0.66 of m_20206_
            // as i mod 3 goes 0, 1, 2.
            double angle = (Math.PI * 2.0D * i) / 8.0D;
            double yRatio = 0.30D + (i % 3) * 0.18D;
            double radius = player.m_20205_() * 0.48D + 0.04D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double y = player.m_20186_() + player.m_20206_() * yRatio;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            // Each shard moves outward from the chest-height center. A zero vector cannot be
            // normalized, so it falls back to straight up, then is scaled to speed 0.02.
            Vec3 direction = new Vec3(x - player.m_20185_(), y - centerY, z - player.m_20189_());
            if (direction.m_82556_() <= 0.0001D) {
                direction = new Vec3(0.0D, 1.0D, 0.0D);
            }
            direction = direction.m_82541_().m_82490_(0.020D);
            // The count is 0 and the offset slots carry the shard's direction, with 1.0 as the
            // final argument.
            level.m_8767_(
                    ModParticles.CRYSTALLIZATION_SHARD,
                    x, y, z,
                    0,
                    direction.f_82479_, direction.f_82480_, direction.f_82481_,
                    1.0D
            );
        }
    }

    private static void spawnCrystallizationSustainVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        // Very light sustain particles so the effect is visible without spamming the screen.
        for (int i = 0; i < 2; i++) {
            // Two shards on opposite sides, i times pi apart, orbit at 0.11 radians per tick of
            // level time. Because this runs every 20 ticks, they jump 2.2 radians between calls.
            double angle = (now * 0.11D) + (i * Math.PI);
            double radius = player.m_20205_() * 0.42D + 0.03D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double y = player.m_20186_() + player.m_20206_() * (i == 0 ? 0.48D : 0.68D);
            double z = player.m_20189_() + Math.sin(angle) * radius;

            level.m_8767_(
                    ModParticles.CRYSTALLIZATION_SHARD,
                    x, y, z,
                    0,
                    0.0D, 0.006D, 0.0D,
                    1.0D
            );
        }
    }

    private static void spawnCrystallizationBreakVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double centerY = player.m_20186_() + player.m_20206_() * 0.52D;

        // A compact shard burst that reads like a temporary shield shattering when the absorption pool runs out.
        for (int i = 0; i < 6; i++) {
            // Six shards 60 degrees apart; horizontal speed alternates between 0.055 and 0.067,
            // and the upward part cycles through 0.02, 0.03 and 0.04.
            double angle = (Math.PI * 2.0D * i) / 6.0D;
            double speed = 0.055D + (i % 2) * 0.012D;
            level.m_8767_(
                    ModParticles.CRYSTALLIZATION_SHARD,
                    player.m_20185_(), centerY, player.m_20189_(),
                    0,
                    Math.cos(angle) * speed, 0.020D + (i % 3) * 0.010D, Math.sin(angle) * speed,
                    1.0D
            );
        }
    }

    private static void playCrystallizationActivationSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Quiet shield-up tone: lower and softer than the Resonance cue.
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144243_,
                SoundSource.PLAYERS,
                0.62F,
                1.38F
        );
    }

    private static void playCrystallizationBreakSound(ServerPlayer player) {
        // The break cue stays brief and soft so it reads as a minor shatter, not a heavy impact.
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144050_,
                SoundSource.PLAYERS,
                0.34F,
                1.55F
        );
    }

        private static void spawnReflectiveCrystalSustainVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = horizontalDirection(player.m_20154_());
        // Four plates at 0, 90, 180 and 270 degrees from the player's horizontal facing, each 0.84
        // out, at slightly different heights.
        double[] angles = new double[] { 0.0D, 90.0D, 180.0D, 270.0D };
        double[] heights = new double[] { 1.02D, 1.16D, 1.08D, 1.14D };

        for (int i = 0; i < angles.length; i++) {
            Vec3 plateForward = rotateHorizontal(forward, angles[i]);
            Vec3 position = player.m_20182_()
                    .m_82549_(plateForward.m_82490_(0.84D))
                    .m_82520_(0.0D, heights[i], 0.0D);
            // Mode 0 marks these as sustain plates; the reflection burst uses mode 2.
            spawnReflectiveCrystalPlate(level, position, plateForward, 0);
        }
        }

        private static void spawnProjectileReflectionVfx(ServerPlayer player, Projectile projectile, Vec3 impactPoint, Vec3 reflectedVelocity) {
        ServerLevel level = player.m_284548_();
        // The plate faces the horizontal part of the reflected velocity, or the player's m_20154_
        // direction when that velocity is near zero.
        Vec3 reflectedDirection = horizontalDirection(reflectedVelocity.m_82556_() > 0.0001D ? reflectedVelocity : player.m_20154_());
        spawnReflectiveCrystalPlate(level, impactPoint, reflectedDirection, 2);

        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // The cross product of the flat direction with up gives a sideways axis. Together with up
        // it spans the plane in which the six shards spread as a ring around the impact point.
        Vec3 side = reflectedDirection.m_82537_(up);
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }
        for (int i = 0; i < 6; i++) {
            double angle = (Math.PI * 2.0D * i) / 6.0D;
            // Each shard mixes a sideways part of 0.052 and a vertical part of 0.046 from its
            // angle with a 0.018 drift along the reflected direction, so the ring leans after the
            // projectile.
            Vec3 velocity = side.m_82490_(Math.cos(angle) * 0.052D)
                    .m_82549_(up.m_82490_(Math.sin(angle) * 0.046D))
                    .m_82549_(reflectedDirection.m_82490_(0.018D));
            level.m_8767_(
                    ModParticles.REFLECTIVE_CRYSTAL_SHARD,
                    impactPoint.f_82479_, impactPoint.f_82480_, impactPoint.f_82481_,
                    0,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_,
                    1.0D
            );
        }

        for (int i = 1; i <= 2; i++) {
            // Two trail shards sit 0.18 and 0.36 behind the projectile's position, against its new
            // heading.
            Vec3 trailPoint = projectile.m_20182_().m_82546_(reflectedDirection.m_82490_(i * 0.18D));
            level.m_8767_(
                    ModParticles.REFLECTIVE_CRYSTAL_SHARD,
                    trailPoint.f_82479_, trailPoint.f_82480_, trailPoint.f_82481_,
                    0,
                    reflectedDirection.f_82479_ * 0.003D, 0.0D, reflectedDirection.f_82481_ * 0.003D,
                    1.0D
            );
        }
        }

        private static void spawnReflectiveCrystalPlate(ServerLevel level, Vec3 position, Vec3 facing, int mode) {
        Vec3 normalizedFacing = horizontalDirection(facing);
        level.m_8767_(
            ModParticles.REFLECTIVE_CRYSTAL_PLATE,
            position.f_82479_, position.f_82480_, position.f_82481_,
            0,
            normalizedFacing.f_82479_, mode, normalizedFacing.f_82481_,
            1.0D
        );
        }

        private static Vec3 horizontalDirection(Vec3 direction) {
        // Drops the vertical part and normalizes; a near-vertical or zero input falls back to plus
        // z so callers always get a unit vector.
        Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontal.m_82556_() <= 0.0001D) {
                return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return horizontal.m_82541_();
        }

        private static Vec3 rotateHorizontal(Vec3 direction, double degrees) {
        Vec3 horizontal = horizontalDirection(direction);
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // A standard rotation in the x-z plane: plus z rotated by 90 degrees gives (-1, 0, 0), and
        // by 180 degrees gives (0, 0, -1).
        return new Vec3(horizontal.f_82479_ * cos - horizontal.f_82481_ * sin, 0.0D, horizontal.f_82479_ * sin + horizontal.f_82481_ * cos).m_82541_();
        }

        private static void playProjectileReflectionSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_12346_,
            SoundSource.PLAYERS,
            0.56F,
            1.34F
        );
        level.m_5594_(
            null,
            player.m_20183_(),
            SoundEvents.f_144050_,
            SoundSource.PLAYERS,
            0.72F,
            1.62F
        );
        }

    private static boolean isEnemyAttack(ServerPlayer player, LivingHurtEvent event) {
        // Only a living causing entity counts. Environmental damage and damage with no causing
        // entity never queue Shatter Crystal.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return false;
        }
        if (attacker == player) {
            return false;
        }
        // Self-damage is excluded above, and here any attacker for which m_7307_ returns true
        // against the player is excluded as well.
        return !attacker.m_7307_(player);
    }

    /**
     * The same two-layer check as resonanceReady: both the persisted and the local cooldown must
     * have passed.
     */
    private static boolean shatterCrystalReady(ServerPlayer player) {
        if (SkillCooldownPersistence.isOnCooldown(player, "shatter_crystal")) {
            return false;
        }
        Long cooldownEnd = SHATTER_CRYSTAL_COOLDOWN_END.get(player.m_20148_());
        return cooldownEnd == null || player.m_9236_().m_46467_() >= cooldownEnd;
    }

    private static void startShatterCrystalCooldown(ServerPlayer player) {
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, SHATTER_CRYSTAL_COOLDOWN);
        // The cooldown is local and keyed by player; the client is told the effective duration for
        // display.
        SHATTER_CRYSTAL_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "shatter_crystal", effectiveCooldown);
    }

    private static void spawnShatterCrystalVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double centerY = player.m_20186_() + player.m_20206_() * 0.52D;
        double groundY = player.m_20186_() + 0.10D;

        // Radial shard burst from the player's center.
        for (int i = 0; i < 18; i++) {
            // 18 radial shards with speed cycling 0.200 to 0.275 by i mod 4, and vertical motion
            // cycling -0.015 to 0.113 by i mod 5, so neighbouring shards differ.
            double angle = (Math.PI * 2.0D * i) / 18.0D;
            double speed = 0.20D + (i % 4) * 0.025D;
            double vertical = -0.015D + (i % 5) * 0.032D;
            level.m_8767_(
                    ModParticles.CRYSTALLIZATION_SHARD,
                    player.m_20185_(), centerY, player.m_20189_(),
                    0,
                    Math.cos(angle) * speed, vertical, Math.sin(angle) * speed,
                    1.0D
            );
        }

        // An inner ring of 20 vanilla particles at radius 1.2, just above the player's feet.
        int shockRingPoints = 20;
        double shockRingRadius = 1.20D;
        for (int i = 0; i < shockRingPoints; i++) {
            double angle = (Math.PI * 2.0D * i) / shockRingPoints;
            level.m_8767_(
                    ParticleTypes.f_175830_,
                    player.m_20185_() + Math.cos(angle) * shockRingRadius,
                    groundY,
                    player.m_20189_() + Math.sin(angle) * shockRingRadius,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
        }

        int outerRingPoints = 24;
        // The outer ring sits at 0.92 of the damage radius, 3.68 blocks, so it marks the reach
        // just inside the edge.
        double outerRadius = SHATTER_RADIUS * 0.92D;
        for (int i = 0; i < outerRingPoints; i++) {
            double angle = (Math.PI * 2.0D * i) / outerRingPoints;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            level.m_8767_(
                    ModParticles.CRYSTALLIZATION_SHARD,
                    player.m_20185_() + cos * outerRadius,
                    groundY + 0.12D,
                    player.m_20189_() + sin * outerRadius,
                    0,
                    cos * 0.035D, 0.018D, sin * 0.035D,
                    1.0D
            );
        }
    }

    private static void playShatterCrystalSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Two low-pitched layers for a heavy crystal shatter.
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_144242_,
                SoundSource.PLAYERS,
                0.95F,
                0.92F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12514_,
                SoundSource.PLAYERS,
                0.65F,
                0.80F
        );
    }

    private static void explode(ServerPlayer player, double radius, float damage) {
        // The search area is the player's bounding box grown by the radius on every side. It is a
        // box, so enemies near its corners can be farther than 4 blocks.
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                entity -> entity != player && entity.m_6084_() && entity instanceof Enemy);
        for (LivingEntity target : targets) {
                LegacyEchoEffectManager.dealSkillDamage(player, target, damage);
        }
    }

    /**
     * Crystallization uses the same two-layer readiness rule as the other reactive skills.
     */
    private static boolean crystallizationReady(ServerPlayer player) {
        if (SkillCooldownPersistence.isOnCooldown(player, "crystallization")) {
            return false;
        }
        Long cooldownEnd = CRYSTALLIZATION_COOLDOWN_END.get(player.m_20148_());
        return cooldownEnd == null || player.m_9236_().m_46467_() >= cooldownEnd;
    }

    private static void startCrystallizationCooldown(ServerPlayer player) {
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, CRYSTALLIZATION_COOLDOWN);
        CRYSTALLIZATION_COOLDOWN_END.put(player.m_20148_(), player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "crystallization", effectiveCooldown);
    }

    private static WeaponData getData(Player player) {
        // Returns null when the weapon slot is m_41619_ or holds a non-weapon; every caller treats
        // null as having no skills equipped.
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return null;
        }
        return WeaponManager.getWeaponData(weapon);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears all eight maps so nothing carries into the next session. The local cooldown ends
        // are lost here, leaving only SkillCooldownPersistence to say whether a skill is still
        // cooling down.
        UUID id = event.getEntity().m_20148_();
        PROJECTILE_REFLECT_END.remove(id);
        CRYSTALLIZATION_COOLDOWN_END.remove(id);
        CRYSTALLIZATION_PENDING.remove(id);
        CRYSTALLIZATION_ABSORPTION.remove(id);
        RESONANCE_PRIMED.remove(id);
        RESONANCE_COOLDOWN_END.remove(id);
        SHATTER_PENDING_ENEMY_HIT.remove(id);
        SHATTER_CRYSTAL_COOLDOWN_END.remove(id);
    }

    /**
     * Tracks how much of a player's absorption came from Crystallization. remainingAmount falls
     * only by observed drops in absorption, and lastObservedAbsorption is the reading each
     * comparison is measured against.
     */
    private static final class AbsorptionGrant {
        private float remainingAmount;
        private float lastObservedAbsorption;

        private AbsorptionGrant(float remainingAmount, float lastObservedAbsorption) {
            this.remainingAmount = remainingAmount;
            this.lastObservedAbsorption = lastObservedAbsorption;
        }

    }

    /**
     * The absorption amount queued by onPlayerHurt, already scaled and clamped to zero or more.
     */
    private record PendingCrystallization(float amount) {
    }
}
