/*
 * Implements two reactive skills for the netherite sword on the server through Forge events. For
 * death refusal, a LivingDamageEvent handler cuts a hit that would empty effectiveHealth so one
 * point is left. It then queues a heal for the next tick and opens an invulnerability window,
 * which a HIGHEST-priority LivingHurtEvent handler enforces by cancelling hits. For wrath, a large
 * incoming hit starts a timed state whose multiplier scales the player's outgoing damage in
 * another LivingHurtEvent handler. Per-player state lives in static UUID-keyed maps shared by all
 * handlers; the tick handler applies heals, expires windows and spawns ambient particles, and the
 * death and logout handlers clear entries.
 */
package com.example.resonantedge.weapon.skill.netherite;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.netherite.DeathRefusalVisualPacket;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NetheriteSwordReactiveSkills {
    /**
     * Base cooldown in the same time units as now, which is read from m_9236_().m_46467_(). Before
     * it is stored, applyInfernoReleaseCooldown and then SkillCooldownHelper.getEffectiveCooldown
     * adjust it.
     */
    private static final long DEATH_REFUSAL_COOLDOWN = 12000L;
    /**
     * Length of the window after a trigger: a trigger at now = 1000 cancels non-forced hits until
     * now reaches 1040.
     */
    private static final long DEATH_REFUSAL_INVULNERABLE_DURATION = 40L;
    /**
     * Fraction of m_21233_ restored, before effect multipliers: with m_21233_ at 20 and a product
     * of 1.0, the heal is 3.
     */
    private static final double DEATH_REFUSAL_HEAL_RATIO = 0.15D;
    /**
     * Local cooldown end per player. Death does not clear it, so the cooldown carries across
     * respawn; only logout removes it.
     */
    private static final Map<UUID, Long> DEATH_REFUSAL_COOLDOWN_END = new HashMap<>();
    /**
     * Window end per player. It is removed lazily by whichever of the hurt handler or the tick
     * handler first sees now at or past it.
     */
    private static final Map<UUID, Long> DEATH_REFUSAL_INVULNERABLE_END = new HashMap<>();
    /**
     * Heal written by onDeathRefusal and applied and removed by onPlayerTick once its healAt time
     * arrives.
     */
    private static final Map<UUID, PendingHeal> DEATH_REFUSAL_PENDING_HEAL = new HashMap<>();

    /**
     * Base wrath cooldown, counted from the trigger, so it runs alongside the 200-long active
     * window rather than after it.
     */
    private static final long WRATH_COOLDOWN = 1200L;
    private static final long WRATH_DURATION = 200L;
    /**
     * An incoming hit must be at least this fraction of m_21233_; with 20 the threshold is 5.
     */
    private static final float WRATH_TRIGGER_RATIO = 0.25F;
    /**
     * Bonus scaled by three effect multipliers; if all three are 1.0 the stored damage multiplier
     * is 1.2.
     */
    private static final float WRATH_BASE_DAMAGE_BONUS = 0.20F;
    /**
     * Active wrath windows, written by onWrathTrigger and read by onWrathOutgoingDamage and
     * onPlayerTick.
     */
    private static final Map<UUID, WrathState> WRATH_STATES = new HashMap<>();
    private static final Map<UUID, Long> WRATH_COOLDOWN_END = new HashMap<>();

    /**
     * No instances; all state and handlers are static.
     */
    private NetheriteSwordReactiveSkills() {
    }

    /**
     * HIGHEST priority cancels the hit before the other handlers act on it, so cancelled hits
     * never reach onDeathRefusal or onWrathTrigger, which skip cancelled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeathRefusalInvulnerability(LivingHurtEvent event) {
        // Only server players and positive amounts are considered.
        if (event.getEntity() instanceof ServerPlayer player && !(event.getAmount() <= 0.0F)) {
            // Forced sources go through even inside the window.
            if (isForcedDeathSource(event.getSource())) {
                return;
            }

            // No entry means no active window.
            Long invulnerableEnd = DEATH_REFUSAL_INVULNERABLE_END.get(player.m_20148_());
            if (invulnerableEnd == null) {
                return;
            }

            long now = player.m_9236_().m_46467_();
            // An expired entry is dropped here so later hits are not cancelled.
            if (now >= invulnerableEnd) {
                DEATH_REFUSAL_INVULNERABLE_END.remove(player.m_20148_());
                return;
            }

            event.setCanceled(true);
        }
    }

    /**
     * Runs on the damage left after armour, enchantments and absorption, at LOWEST so the amount
     * already reflects every other handler's changes. Hits cancelled by the invulnerability
     * handler never reach the trigger check.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathRefusal(LivingDamageEvent event) {
        // Skips cancelled events, which include every hit cancelled in the invulnerability window,
        // as well as non-server players and non-positive amounts.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player && !(event.getAmount() <= 0.0F)) {
            if (isForcedDeathSource(event.getSource())) {
                return;
            }

            // The skill must be equipped and usable; a null WeaponData also ends the check.
            WeaponData data = getData(player);
            if (data == null || !data.hasEquippedUsableSkill("death_refusal")) {
                return;
            }

            long now = player.m_9236_().m_46467_();
            // Both the persisted cooldown and the local end time must be clear before the skill
            // can fire.
            if (SkillCooldownPersistence.isOnCooldown(player, "death_refusal")) {
                return;
            }

            Long cooldownEnd = DEATH_REFUSAL_COOLDOWN_END.get(player.m_20148_());
            if (cooldownEnd != null && now < cooldownEnd) {
                return;
            }

            // Absorption has already taken its share of the hit and is empty whenever damage is
            // left, so health alone is what the hit would empty.
            float effectiveHealth = player.m_21223_();
            // Fires only when the amount reaches effectiveHealth: with 6 health, a hit of 6
            // triggers and is cut to 5, leaving 1, while 5.9 passes untouched. With 0.5 health the
            // amount is clamped to 0.
            if (event.getAmount() < effectiveHealth) {
                return;
            }

            // Leave the player at one effective health point instead of dying
            event.setAmount(Math.max(0.0F, effectiveHealth - 1.0F));

            // Product of the skill, inferno release and heat multipliers; it scales only the heal,
            // not the invulnerability or cooldown.
            double effectMultiplier = data.getUsableSkillEffectMultiplier("death_refusal")
                    * NetheriteSwordState.getInfernoReleaseEffectMultiplier(player)
                    * NetheriteSwordState.getHeatEffectMultiplier(player, data);
            // Example: m_21233_ 20 × 0.15 × 1.2 gives a heal of 3.6. The clamp when queuing keeps
            // a negative product from queuing a harmful amount.
            float healAmount = (float) (player.m_21233_() * DEATH_REFUSAL_HEAL_RATIO * effectMultiplier);
            // Heal is applied on the next tick, after the reduced damage has landed
            DEATH_REFUSAL_PENDING_HEAL.put(
                    player.m_20148_(),
                    new PendingHeal(now + 1L, Math.max(0.0F, healAmount))
            );
            // From this point, non-forced hits are cancelled for 40 time units by
            // onDeathRefusalInvulnerability.
            DEATH_REFUSAL_INVULNERABLE_END.put(player.m_20148_(), now + DEATH_REFUSAL_INVULNERABLE_DURATION);

            // The same adjusted duration is stored as the local end time and sent to the client,
            // so both agree on when it expires.
            long netheriteAdjustedCooldown = NetheriteSwordState.applyInfernoReleaseCooldown(player, DEATH_REFUSAL_COOLDOWN);
            long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, netheriteAdjustedCooldown);
            DEATH_REFUSAL_COOLDOWN_END.put(player.m_20148_(), now + effectiveCooldown);
            SkillCooldownNetwork.sendCooldown(player, "death_refusal", effectiveCooldown);

            // One flag picks the enhanced or plain look for the server particles, the client
            // packet and the sound alike.
            boolean infernoReleaseActive = NetheriteSwordState.isInfernoReleaseActive(player);
            spawnDeathRefusalVfx(player, infernoReleaseActive);
            // The visual packet goes only to the saved player.
            WeaponNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new DeathRefusalVisualPacket(infernoReleaseActive)
            );
            playDeathRefusalSound(player, infernoReleaseActive);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server is handled, so each effect runs once per tick per
        // player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();
        PendingHeal pending = DEATH_REFUSAL_PENDING_HEAL.get(id);
        if (pending != null) {
            long now = player.m_9236_().m_46467_();
            // healAt is the trigger time plus one, so the heal lands on a later tick than the
            // damage that was cut.
            if (now >= pending.healAt) {
                DEATH_REFUSAL_PENDING_HEAL.remove(id);
                // The entry is removed even when the heal is skipped because m_6084_ is false or
                // the amount is zero, so a queued heal is never kept.
                if (player.m_6084_() && pending.amount > 0.0F) {
                    player.m_5634_(pending.amount);
                }
            }
        }

        Long invulnerableEnd = DEATH_REFUSAL_INVULNERABLE_END.get(id);
        if (invulnerableEnd != null) {
            long now = player.m_9236_().m_46467_();
            // Expires the window even if no hit arrives; while it lasts, particles appear on ticks
            // where now is a multiple of 4.
            if (now >= invulnerableEnd) {
                DEATH_REFUSAL_INVULNERABLE_END.remove(id);
            } else if (now % 4L == 0L) {
                spawnDeathRefusalInvulnerabilityVfx(player);
            }
        }

        WrathState wrathState = WRATH_STATES.get(id);
        if (wrathState != null) {
            long now = player.m_9236_().m_46467_();
            // Wrath ends early when m_6084_ is false. While active, aura particles show every 4
            // units and a ring pulse every 20; at multiples of 20 both fire.
            if (!player.m_6084_() || now >= wrathState.endTime) {
                WRATH_STATES.remove(id);
            } else {
                if (now % 4L == 0L) {
                    spawnWrathActiveVfx(player);
                }
                if (now % 20L == 0L) {
                    spawnWrathPulseVfx(player);
                }
            }
        }
    }

    // Void and /kill damage must always go through
    private static boolean isForcedDeathSource(DamageSource source) {
        // Exact string equality against two fixed ids; a null id matches neither, so it returns
        // false.
        String msgId = source.m_19385_();
        return "outOfWorld".equals(msgId) || "genericKill".equals(msgId);
    }

    /**
     * Three fixed crack points sit around centerY, at 56% of m_20206_. Their first offset
     * component is 1.0 or 0.0 depending on enhanced, then come the ground ring and the ash, flame
     * and dust bursts.
     */
    private static void spawnDeathRefusalVfx(ServerPlayer player, boolean enhanced) {
        ServerLevel level = player.m_284548_();
        double centerY = player.m_20186_() + player.m_20206_() * 0.56D;
        double[][] crackOffsets = {
                {0.00D, 0.06D, 0.00D},
                {0.24D, -0.18D, 0.08D},
                {-0.22D, 0.22D, -0.06D}
        };
        for (double[] offset : crackOffsets) {
            level.m_8767_(
                    ModParticles.NETHERITE_DEATH_REFUSAL,
                    player.m_20185_() + offset[0],
                    centerY + offset[1],
                    player.m_20189_() + offset[2],
                    0,
                    enhanced ? 1.0D : 0.0D, 0.0D, 0.0D,
                    1.0D
            );
        }

        DustParticleOptions ringDust = new DustParticleOptions(
                new org.joml.Vector3f(
                        enhanced ? 0.98F : 0.76F,
                        enhanced ? 0.10F : 0.025F,
                        enhanced ? 0.025F : 0.035F
                ),
                enhanced ? 0.88F : 0.74F
        );
        // Ring points alternate between radii 0.72 and 0.80; with 20 points, i = 1 sits at 18
        // degrees and radius 0.80.
        int ringPoints = enhanced ? 24 : 20;
        for (int i = 0; i < ringPoints; i++) {
            double angle = Math.PI * 2.0 * i / ringPoints;
            double radius = 0.72D + (i % 2) * 0.08D;
            level.m_8767_(
                    ringDust,
                    player.m_20185_() + Math.cos(angle) * radius,
                    player.m_20186_() + 0.08D,
                    player.m_20189_() + Math.sin(angle) * radius,
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
            );
        }

        // Each burst uses a larger count when enhanced, for example 22 instead of 16 for the
        // first.
        int ashCount = enhanced ? 22 : 16;
        level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), centerY, player.m_20189_(),
                ashCount, 0.42D, 0.55D, 0.42D, 0.035D);
        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), centerY, player.m_20189_(),
                enhanced ? 8 : 5, 0.30D, 0.42D, 0.30D, 0.018D);
        DustParticleOptions bloodSpark = new DustParticleOptions(new org.joml.Vector3f(0.92F, 0.018F, 0.028F), 0.72F);
        level.m_8767_(bloodSpark, player.m_20185_(), centerY, player.m_20189_(),
                enhanced ? 18 : 12, 0.36D, 0.48D, 0.36D, 0.024D);
    }

    /**
     * One particle at a random angle, radius 0.28 to 0.46, and height from 0.20 up to 0.20 plus
     * 0.78 of m_20206_. Extra dust appears when f_19797_ is a multiple of 8, which combines with
     * the caller's every-4 gate.
     */
    private static void spawnDeathRefusalInvulnerabilityVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double y = player.m_20186_() + 0.20D + level.f_46441_.m_188500_() * player.m_20206_() * 0.78D;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double radius = 0.28D + level.f_46441_.m_188500_() * 0.18D;
        double x = player.m_20185_() + Math.cos(angle) * radius;
        double z = player.m_20189_() + Math.sin(angle) * radius;

        level.m_8767_(ParticleTypes.f_123783_, x, y, z, 1, 0.025D, 0.04D, 0.025D, 0.004D);
        if (player.f_19797_ % 8 == 0) {
            DustParticleOptions residual = new DustParticleOptions(new org.joml.Vector3f(0.56F, 0.015F, 0.025F), 0.48F);
            level.m_8767_(residual, x, y, z, 1, 0.02D, 0.03D, 0.02D, 0.0D);
        }
    }

    /**
     * Two sounds at the player's position; only the first changes volume and pitch with enhanced.
     */
    private static void playDeathRefusalSound(ServerPlayer player, boolean enhanced) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12513_,
                SoundSource.PLAYERS,
                enhanced ? 0.92F : 0.76F,
                enhanced ? 0.62F : 0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12555_,
                SoundSource.PLAYERS,
                0.58F,
                0.62F
        );
    }

    /**
     * LOWEST priority sees the amount after other hurt handlers have changed it. Hits cancelled at
     * HIGHEST inside a death-refusal window never start wrath.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWrathTrigger(LivingHurtEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }

        WeaponData data = getData(player);
        if (data == null || !data.hasEquippedUsableSkill("netherite_wrath")) {
            return;
        }

        UUID id = player.m_20148_();
        long now = player.m_9236_().m_46467_();

        // An active window blocks re-triggering; an expired entry is removed here so the checks
        // below can start a new one.
        WrathState currentState = WRATH_STATES.get(id);
        if (currentState != null) {
            if (now < currentState.endTime) {
                return;
            }
            WRATH_STATES.remove(id);
        }

        // Persisted and local cooldowns are both checked, as for death refusal.
        if (SkillCooldownPersistence.isOnCooldown(player, "netherite_wrath")) {
            return;
        }

        Long cooldownEnd = WRATH_COOLDOWN_END.get(id);
        if (cooldownEnd != null && now < cooldownEnd) {
            return;
        }

        // Example: m_21233_ 20 gives a threshold of 5, so a hit of 4.9 is ignored and one of 5
        // starts wrath.
        float triggerDamage = player.m_21233_() * WRATH_TRIGGER_RATIO;
        if (event.getAmount() < triggerDamage) {
            return;
        }

        double skillEffectMultiplier = data.getUsableSkillEffectMultiplier("netherite_wrath");
        double infernoReleaseMultiplier = NetheriteSwordState.getInfernoReleaseEffectMultiplier(player);
        double heatEffectMultiplier = NetheriteSwordState.getHeatEffectMultiplier(player, data);
        // Example: with a skill multiplier of 1.5 and the other two at 1.0, the result is 1 + 0.20
        // × 1.5 = 1.3.
        float damageMultiplier = 1.0F
                + WRATH_BASE_DAMAGE_BONUS
                * (float) skillEffectMultiplier
                * (float) infernoReleaseMultiplier
                * (float) heatEffectMultiplier;

        // The multiplier is fixed at trigger time and lasts 200 units from now, even if the inputs
        // change later.
        WRATH_STATES.put(id, new WrathState(now + WRATH_DURATION, damageMultiplier));

        // Same cooldown pipeline as death refusal: inferno adjustment, then the general helper,
        // then storage and the client message.
        long netheriteAdjustedCooldown = NetheriteSwordState.applyInfernoReleaseCooldown(player, WRATH_COOLDOWN);
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(player, netheriteAdjustedCooldown);
        WRATH_COOLDOWN_END.put(id, now + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, "netherite_wrath", effectiveCooldown);
        // The 1.0001 margin treats multipliers at or just above 1.0 from floating-point rounding
        // as not enhanced.
        spawnWrathActivationVfx(player, infernoReleaseMultiplier > 1.0001D);
        playWrathActivationSound(player, infernoReleaseMultiplier > 1.0001D);
    }

    /**
     * Scales damage dealt by a player with an active wrath window; events with a zero amount,
     * cancelled events and targets whose level has f_46443_ set are skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWrathOutgoingDamage(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Applies only when m_7639_ of the source is a ServerPlayer other than the target, so
        // self-inflicted damage is never scaled.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || event.getEntity() == attacker) {
            return;
        }

        WrathState state = WRATH_STATES.get(attacker.m_20148_());
        if (state == null) {
            return;
        }

        long now = attacker.m_9236_().m_46467_();
        // An expired window is removed here as well as in the tick handler.
        if (now >= state.endTime) {
            WRATH_STATES.remove(attacker.m_20148_());
            return;
        }

        // Example: an 8-point hit with a 1.2 multiplier becomes 9.6.
        event.setAmount(event.getAmount() * state.damageMultiplier);
        spawnWrathAttackVfx(attacker, event.getEntity());
    }

    /**
     * Draws an alternating-radius dust ring at the feet and, on every even point, launches an
     * ember outward along that point's angle; enhanced raises the counts and the dust size.
     */
    private static void spawnWrathActivationVfx(ServerPlayer player, boolean enhanced) {
        ServerLevel level = player.m_284548_();
        int ringCount = enhanced ? 22 : 18;
        double baseY = player.m_20186_() + 0.18D;
        DustParticleOptions pressureDust = new DustParticleOptions(
                new org.joml.Vector3f(0.72F, 0.018F, 0.025F),
                enhanced ? 0.96F : 0.82F
        );

        for (int i = 0; i < ringCount; i++) {
            double angle = Math.PI * 2.0 * i / ringCount;
            double radius = 0.34D + (i % 2) * 0.08D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            level.m_8767_(pressureDust, x, baseY, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

            if (i % 2 == 0) {
                double speed = 0.10D + level.f_46441_.m_188500_() * 0.08D;
                level.m_8767_(
                        ModParticles.NETHERITE_WRATH_EMBER,
                        player.m_20185_(),
                        player.m_20186_() + player.m_20206_() * 0.55D,
                        player.m_20189_(),
                        0,
                        Math.cos(angle) * speed,
                        0.045D + level.f_46441_.m_188500_() * 0.10D,
                        Math.sin(angle) * speed,
                        1.0D
                );
            }
        }

        level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.52D,
                player.m_20189_(), enhanced ? 12 : 9, 0.28D, 0.48D, 0.28D, 0.045D);
        DustParticleOptions coreDust = new DustParticleOptions(new org.joml.Vector3f(0.95F, 0.045F, 0.025F), 0.72F);
        level.m_8767_(coreDust, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.58D, player.m_20189_(),
                enhanced ? 14 : 10, 0.22D, 0.52D, 0.22D, 0.015D);
    }

    /**
     * Scatters one small aura cluster at a random spot around the body; an ember is added with
     * about 58% chance.
     */
    private static void spawnWrathActiveVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double radius = 0.26D + level.f_46441_.m_188500_() * 0.22D;
        double x = player.m_20185_() + Math.cos(angle) * radius;
        double y = player.m_20186_() + 0.20D + level.f_46441_.m_188500_() * 1.25D;
        double z = player.m_20189_() + Math.sin(angle) * radius;

        DustParticleOptions auraDust = new DustParticleOptions(new org.joml.Vector3f(0.58F, 0.012F, 0.020F), 0.58F);
        level.m_8767_(auraDust, x, y, z, 2, 0.05D, 0.08D, 0.05D, 0.008D);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 1, 0.035D, 0.065D, 0.035D, 0.008D);
        if (level.f_46441_.m_188501_() < 0.58F) {
            level.m_8767_(
                    ModParticles.NETHERITE_WRATH_EMBER,
                    x,
                    y,
                    z,
                    0,
                    0.0D,
                    0.028D + level.f_46441_.m_188500_() * 0.025D,
                    0.0D,
                    1.0D
            );
        }
    }

    /**
     * Draws 12 dust points 30 degrees apart at radius 0.46, level with 48% of m_20206_.
     */
    private static void spawnWrathPulseVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        DustParticleOptions pulseDust = new DustParticleOptions(new org.joml.Vector3f(0.66F, 0.016F, 0.022F), 0.66F);
        int points = 12;
        double y = player.m_20186_() + player.m_20206_() * 0.48D;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double radius = 0.46D;
            level.m_8767_(
                    pulseDust,
                    player.m_20185_() + Math.cos(angle) * radius,
                    y,
                    player.m_20189_() + Math.sin(angle) * radius,
                    1,
                    0.0D, 0.0D, 0.0D,
                    0.0D
            );
        }
    }

    /**
     * Bursts at the target's middle, then sends an ember from attacker toward target horizontally;
     * the squared-length check avoids normalising a near-zero vector when both stand at the same
     * spot.
     */
    private static void spawnWrathAttackVfx(ServerPlayer attacker, LivingEntity target) {
        ServerLevel level = attacker.m_284548_();
        double targetY = target.m_20186_() + target.m_20206_() * 0.55D;
        DustParticleOptions impactDust = new DustParticleOptions(new org.joml.Vector3f(0.90F, 0.025F, 0.018F), 0.68F);
        level.m_8767_(impactDust, target.m_20185_(), targetY, target.m_20189_(),
                5, 0.18D, 0.22D, 0.18D, 0.022D);
        level.m_8767_(ParticleTypes.f_123762_, target.m_20185_(), targetY, target.m_20189_(),
                2, 0.10D, 0.12D, 0.10D, 0.015D);

        Vec3 direction = target.m_20182_().m_82546_(attacker.m_20182_());
        if (direction.m_82556_() > 0.000001D) {
            direction = direction.m_82541_();
            level.m_8767_(
                    ModParticles.NETHERITE_WRATH_EMBER,
                    attacker.m_20185_(),
                    attacker.m_20186_() + attacker.m_20206_() * 0.56D,
                    attacker.m_20189_(),
                    0,
                    direction.f_82479_ * 0.15D,
                    0.045D,
                    direction.f_82481_ * 0.15D,
                    1.0D
            );
        }
    }

    /**
     * Two activation sounds at the player's position; the first changes volume and pitch with
     * enhanced.
     */
    private static void playWrathActivationSound(ServerPlayer player, boolean enhanced) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11704_,
                SoundSource.PLAYERS,
                enhanced ? 0.82F : 0.68F,
                enhanced ? 0.60F : 0.72F
        );
        level.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11874_,
                SoundSource.PLAYERS,
                0.48F,
                0.78F
        );
    }

    /**
     * Death clears the window, the queued heal and wrath but leaves both cooldown-end maps, so
     * cooldowns carry on after respawn.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.m_20148_();
        DEATH_REFUSAL_INVULNERABLE_END.remove(id);
        DEATH_REFUSAL_PENDING_HEAL.remove(id);
        WRATH_STATES.remove(id);
    }

    /**
     * Single lookup used by both trigger handlers; a null result makes them return without action.
     */
    private static WeaponData getData(ServerPlayer player) {
        return WeaponSlotManager.getWeaponData(player);
    }

    /**
     * Logout clears all five maps, including the local cooldowns; persisted cooldowns are still
     * checked through SkillCooldownPersistence.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        DEATH_REFUSAL_COOLDOWN_END.remove(id);
        DEATH_REFUSAL_INVULNERABLE_END.remove(id);
        DEATH_REFUSAL_PENDING_HEAL.remove(id);
        WRATH_COOLDOWN_END.remove(id);
        WRATH_STATES.remove(id);
    }

    /**
     * endTime is compared with now; damageMultiplier is applied to each outgoing hit until then.
     */
    private record WrathState(long endTime, float damageMultiplier) {
    }

    /**
     * healAt is the earliest time for the heal; amount has already been clamped to be
     * non-negative.
     */
    private record PendingHeal(long healAt, float amount) {
    }
}
