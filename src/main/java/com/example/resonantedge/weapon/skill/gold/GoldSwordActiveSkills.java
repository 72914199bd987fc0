/*
 * Server-side logic for five gold weapon skills: Golden Law, Wealth Strike, Foresight Investment,
 * Jackpot and Taxation. Each public activate method first checks that the skill is equipped and
 * off cooldown, and only then spends spirit. It records any timed effect in a static map keyed by
 * player UUID, plays particles and sounds, and returns true only after startCooldown has run.
 * Forge drives everything after activation: LivingHurtEvent handlers rescale damage from those
 * maps, the END phase of each player tick expires or advances the timed states, and logout removes
 * every entry for the player.
 */
package com.example.resonantedge.weapon.skill.gold;

import com.example.resonantedge.particle.ModParticles;
import com.example.resonantedge.particle.gold.GoldSkillParticles;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.effect.LegacyEchoEffectManager;
import com.example.resonantedge.weapon.network.cooldown.SkillCooldownNetwork;
import com.example.resonantedge.weapon.network.gold.GoldenLawNetwork;
import com.example.resonantedge.weapon.network.gold.JackpotNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownHelper;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GoldSwordActiveSkills {
    /**
     * Per player UUID, maps a skill id to the game time at which its cooldown ends, not the time
     * of last use: startCooldown writes now plus the effective cooldown, and ready compares the
     * current time against it. Entries are created lazily and removed only on logout.
     */
    private static final Map<UUID, Map<String, Long>> LAST_USE = new HashMap<>();
    /**
     * Base cooldown in ticks; startCooldown passes it through SkillCooldownHelper, so the stored
     * wait may differ from 600.
     */
    private static final long GOLDEN_LAW_COOLDOWN = 600L;
    /**
     * Scaled by effectMultiplier at activation and rounded, with a floor of one tick: a multiplier
     * of 1.5 gives 300 ticks.
     */
    private static final long GOLDEN_LAW_BASE_DURATION = 200L; // 10 seconds
    private static final double GOLDEN_LAW_SPIRIT_COST = 40.0;
    /**
     * Active Golden Law buffs per player, each holding its end time and the single multiplier
     * rolled at activation. An entry is removed by whichever of the tick update, the damage
     * handler or logout reaches it first.
     */
    private static final Map<UUID, GoldenLawState> GOLDEN_LAW_STATES = new HashMap<>();
    private static final long WEALTH_STRIKE_COOLDOWN = 900L;
    private static final double WEALTH_STRIKE_SPIRIT_COST = 10.0;
    private static final int WEALTH_STRIKE_LEVEL_COST = 1;
    /**
     * Wealth Strike measures this range on the horizontal plane only; findFrontTarget also allows
     * 2.5 units of vertical reach in its search box.
     */
    private static final double WEALTH_STRIKE_RANGE = 4.0;
    /**
     * Half the cone's opening: targets within 50 degrees either side of the horizontal look
     * qualify, a 100 degree wedge whose dot-product threshold is cos 50° ≈ 0.643.
     */
    private static final double WEALTH_STRIKE_HALF_ANGLE_DEGREES = 50.0;
    /**
     * Base damage, multiplied by the activation's effectMultiplier: 1.5 gives 18.
     */
    private static final float WEALTH_STRIKE_DAMAGE = 12.0F;
    private static final double WEALTH_STRIKE_KNOCKBACK = 0.45;
    private static final long FORESIGHT_COOLDOWN = 1_500L;
    private static final double FORESIGHT_SPIRIT_COST = 50.0;
    /**
     * The investment phase has a constant length that effectMultiplier does not scale; only the
     * return phase is scaled.
     */
    private static final long FORESIGHT_INVESTMENT_DURATION = 200L;
    private static final long FORESIGHT_RETURN_BASE_DURATION = 400L;
    /**
     * Applied in onForesightDamage: outgoing damage drops to 80% while investing, then during the
     * return phase it rises to 125% outgoing and incoming damage drops to 80%.
     */
    private static final float FORESIGHT_INVESTMENT_DAMAGE_MULTIPLIER = 0.8F;
    /**
     * The movement modifiers use MULTIPLY_TOTAL, so -0.1 scales the final attribute value by 0.9
     * and +0.1 scales it by 1.1.
     */
    private static final double FORESIGHT_INVESTMENT_MOVE_MODIFIER = -0.1;
    private static final float FORESIGHT_RETURN_DAMAGE_MULTIPLIER = 1.25F;
    private static final float FORESIGHT_RETURN_INCOMING_MULTIPLIER = 0.8F;
    private static final double FORESIGHT_RETURN_MOVE_MODIFIER = 0.1;
    /**
     * Constant modifier ids let applyForesightMovementModifier and clearForesightMovementModifier
     * remove exactly the modifiers they added, across activations and phases.
     */
    private static final UUID FORESIGHT_INVESTMENT_MOVE_UUID =
        UUID.fromString("704ea053-a6e1-4f82-a6df-001000000001");
    private static final UUID FORESIGHT_RETURN_MOVE_UUID =
        UUID.fromString("704ea053-a6e1-4f82-a6df-001000000002");
    private static final long JACKPOT_COOLDOWN = 1_540L;
    private static final double JACKPOT_SPIRIT_COST = 30.0;
    /**
     * Probability of a winning roll per activation; a losing roll still costs spirit and starts
     * the cooldown.
     */
    private static final double JACKPOT_CHANCE = 0.10;
    private static final float JACKPOT_NEXT_ATTACK_DAMAGE = 25.0F;
    /**
     * Ticks between a winning roll and the moment the bonus hit becomes usable and the client is
     * told of the win.
     */
    private static final long JACKPOT_RESULT_READY_DELAY = 13L;
    /**
     * Duration handed to JackpotNetwork.sendJackpot for the client display.
     */
    private static final long JACKPOT_HUD_DURATION = 30L;
    /**
     * Holds only winning, not yet used Jackpot rolls. While an entry exists the player cannot
     * activate Jackpot again, and the next qualifying hit consumes it.
     */
    private static final Map<UUID, JackpotNextHitState> JACKPOT_NEXT_HITS = new HashMap<>();
    private static final long TAXATION_COOLDOWN = 500L;
    private static final double TAXATION_SPIRIT_COST = 40.0;
    /**
     * Taxation searches a box inflated by this radius, then keeps only entities inside the true
     * sphere of the same radius, nearest first, up to TAXATION_MAX_TARGETS.
     */
    private static final double TAXATION_RADIUS = 5.0;
    private static final int TAXATION_MAX_TARGETS = 6;
    private static final float TAXATION_BASE_DAMAGE = 5.0F;
    /**
     * Paid for each successfully damaged target, as is TAXATION_SPIRIT_PER_TARGET, so six hits
     * return 60 spirit against a cost of 40.
     */
    private static final float TAXATION_HEAL_PER_TARGET = 1.0F;
    private static final double TAXATION_SPIRIT_PER_TARGET = 10.0;
    /**
     * Delay before the collection effect plays; spawnTaxationDrainVfx scales coin velocities by
     * 1/12 so they match this many ticks.
     */
    private static final long TAXATION_COLLECTION_DELAY = 12L;
    /**
     * Pending collection effects, at most one per player; a new Taxation overwrites an unfinished
     * one.
     */
    private static final Map<UUID, TaxationCollectionState> TAXATION_COLLECTIONS = new HashMap<>();
    /**
     * Foresight state per player: the current phase, when that phase ends, and the return length
     * set at activation.
     */
    private static final Map<UUID, InvestmentState> INVESTMENTS = new HashMap<>();

    /**
     * Static-only holder; never instantiated.
     */
    private GoldSwordActiveSkills() {
    }

    /**
     * Golden Law: rolls one damage multiplier and applies it to all damage the player deals until
     * the end time. When the equip or cooldown check fails, neither spirit nor cooldown is
     * touched.
     */
    public static boolean activateGoldenLaw(ServerPlayer player, double effectMultiplier) {
        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("golden_law")
            || !ready(player, data, "golden_law", GOLDEN_LAW_COOLDOWN)) {
            return false;
        }
        // Spirit is spent only once the skill is known to be usable, so an attempt during cooldown
        // costs nothing.
        if (!SpiritSystem.consumeSpirit(player, GOLDEN_LAW_SPIRIT_COST)) {
            return false;
        }
        // Math.round of a tiny multiplier can give 0, so the one-tick floor keeps the end time
        // strictly after now: 0.001 × 200 rounds to 0 and becomes 1.
        long durationTicks = Math.max(1L, Math.round(GOLDEN_LAW_BASE_DURATION * effectMultiplier));
        // Rolled once here rather than per hit, so every hit during this cast uses the same
        // multiplier.
        double fixedMultiplier = rollGoldenLawMultiplier();
        long endGameTime = player.m_9236_().m_46467_() + durationTicks;

        // put replaces any earlier state, so a second cast before expiry restarts the timer with a
        // fresh roll.
        GOLDEN_LAW_STATES.put(player.m_20148_(), new GoldenLawState(endGameTime, fixedMultiplier));
        // The client receives the rolled multiplier and the duration in ticks, not the end time.
        com.example.resonantedge.weapon.network.gold.GoldenLawNetwork.sendState(
            player,
            fixedMultiplier,
            durationTicks
        );
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.75F, 1.28F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.55F);
        // The cooldown starts only after the effect is live, so a failed activation leaves it
        // untouched.
        startCooldown(player, data, "golden_law", GOLDEN_LAW_COOLDOWN);
        return true;
    }

    /**
     * Maps one uniform roll onto five multipliers: 40% give 1.0, 30% give 0.75, 20% give 1.25, 8%
     * give 1.5 and 2% give 2.0. The expected value is 0.4 + 0.225 + 0.25 + 0.12 + 0.04 = 1.035,
     * and a 0.75 result weakens the player's hits for the whole duration.
     */
    private static double rollGoldenLawMultiplier() {
        double roll = ThreadLocalRandom.current().nextDouble();
        if (roll < 0.40) {
            return 1.0;
        }
        if (roll < 0.70) {
            return 0.75;
        }
        if (roll < 0.90) {
            return 1.25;
        }
        if (roll < 0.98) {
            return 1.50;
        }
        return 2.0;
    }

    /**
     * Multiplies damage from a player with an active Golden Law, identified through the source's
     * m_7639_ entity. It runs at default priority, after the HIGHEST-priority Jackpot handler has
     * set its amount, so a 25 damage Jackpot hit under a 1.5 law becomes 37.5.
     */
    @SubscribeEvent
    public static void onGoldenLawDamage(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        GoldenLawState state = GOLDEN_LAW_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Checked here as well as in the tick update, because that update runs only at the end of
        // the player's tick; without this check, a hit landing on the expiry tick before that
        // update would still be boosted.
        if (now >= state.endGameTime) {
            stopGoldenLaw(player);
            return;
        }

        // Scales rather than replaces the amount, so it composes multiplicatively with the
        // Foresight factors.
        event.setAmount(event.getAmount() * (float) state.multiplier);
    }

    /**
     * Tick-side expiry, so the client state is cleared even when the player stops attacking and
     * the damage handler never sees the end.
     */
    private static void updateGoldenLaw(ServerPlayer player) {
        GoldenLawState state = GOLDEN_LAW_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (now >= state.endGameTime) {
            stopGoldenLaw(player);
            return;
        }

    }

    /**
     * Sends the clear packet only when an entry was actually removed, so the tick path and the
     * damage path never both send it.
     */
    private static void stopGoldenLaw(ServerPlayer player) {
        if (GOLDEN_LAW_STATES.remove(player.m_20148_()) == null) {
            return;
        }
        com.example.resonantedge.weapon.network.gold.GoldenLawNetwork.clear(player);
    }

    /**
     * Wealth Strike: one hit on the nearest enemy in a horizontal cone in front of the player,
     * paid with spirit plus WEALTH_STRIKE_LEVEL_COST. Every refusal check, including finding a
     * target, comes before any cost is taken, so a strike with no target costs nothing.
     */
    public static boolean activateWealthStrike(ServerPlayer player, double effectMultiplier) {
        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("wealth_strike")
            || !ready(player, data, "wealth_strike", WEALTH_STRIKE_COOLDOWN)) {
            return false;
        }

        // The player's f_36078_ must cover the level cost before anything else is checked or
        // spent.
        if (player.f_36078_ < WEALTH_STRIKE_LEVEL_COST) {
            return false;
        }

        // A null target means no enemy qualified; returning here leaves spirit and cooldown
        // untouched.
        LivingEntity target = findFrontTarget(player, WEALTH_STRIKE_RANGE, WEALTH_STRIKE_HALF_ANGLE_DEGREES);
        if (target == null) {
            return false;
        }

        if (!SpiritSystem.consumeSpirit(player, WEALTH_STRIKE_SPIRIT_COST)) {
            return false;
        }

        // The level cost is passed negated to m_6749_, and only after the spirit payment
        // succeeded, so it is taken only when the strike goes ahead.
        player.m_6749_(-WEALTH_STRIKE_LEVEL_COST);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnWealthStrikeChargeVfx(player);
        spawnWealthStrikeSlashVfx(player, target);

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.85F, 1.18F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9F, 0.86F);

        // Damage scales linearly with effectMultiplier, e.g. 12 × 0.8 = 9.6.
        LegacyEchoEffectManager.dealSkillDamage(player, target, WEALTH_STRIKE_DAMAGE * (float) effectMultiplier);
        // Knockback strength is the constant 0.45; the x and z arguments are the player's position
        // minus the target's, so the direction follows their horizontal offset.
        target.m_147240_(WEALTH_STRIKE_KNOCKBACK, player.m_20185_() - target.m_20185_(),
            player.m_20189_() - target.m_20189_());
        spawnWealthStrikeImpactVfx(player, target);

        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11667_, SoundSource.PLAYERS, 0.7F, 1.42F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.9F, 1.72F);
        startCooldown(player, data, "wealth_strike", WEALTH_STRIKE_COOLDOWN);
        return true;
    }

    /**
     * Gathers 16 particles onto a point 0.72 along the look, 0.82 to the side and 0.32 below the
     * eye position, then marks that point with a small sparkle burst.
     */
    private static void spawnWealthStrikeChargeVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves the horizontal look with almost no length, so +z is
        // used to keep the side vector defined.
        if (horizontalLook.m_82556_() < 1.0E-4) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalLook = horizontalLook.m_82541_();
        // A quarter turn of the horizontal look in the XZ plane: (x, 0, z) becomes (-z, 0, x), so
        // (0, 0, 1) gives (-1, 0, 0).
        Vec3 right = new Vec3(-horizontalLook.f_82481_, 0.0, horizontalLook.f_82479_);
        Vec3 tip = player.m_20299_(1.0F)
            .m_82549_(look.m_82490_(0.72))
            .m_82549_(right.m_82490_(0.82))
            .m_82520_(0.0, -0.32, 0.0);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        int count = 16;
        for (int i = 0; i < count; i++) {
            // Evenly spaced angles with ±0.18 radian jitter, so the ring looks irregular without
            // clumping.
            double angle = i * Math.PI * 2.0 / count + random.nextDouble(-0.18, 0.18);
            double radius = random.nextDouble(0.24, 0.48);
            double vertical = random.nextDouble(-0.24, 0.24);
            Vec3 spawn = tip
                .m_82549_(right.m_82490_(Math.cos(angle) * radius))
                .m_82520_(0.0, vertical, 0.0)
                .m_82549_(horizontalLook.m_82490_(Math.sin(angle) * radius * 0.72));
            // Each particle moves toward the tip at 0.06 to 0.10; the length guard avoids
            // normalising a near-zero vector.
            Vec3 towardCenter = tip.m_82546_(spawn);
            if (towardCenter.m_82556_() > 1.0E-4) {
                towardCenter = towardCenter.m_82541_().m_82490_(random.nextDouble(0.06, 0.10));
            }
            level.m_8767_(
                GoldSkillParticles.WEALTH_STRIKE_XP_LIGHT,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                towardCenter.f_82479_,
                towardCenter.f_82480_,
                towardCenter.f_82481_,
                1.0
            );
        }
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            tip.f_82479_,
            tip.f_82480_,
            tip.f_82481_,
            4,
            0.045,
            0.045,
            0.045,
            0.01
        );
    }

    /**
     * Places one slash particle 64% of the way from the player's eye to a point 56% up the
     * target's height, so it appears between them, nearer the target.
     */
    private static void spawnWealthStrikeSlashVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();

        Vec3 start = player.m_20299_(1.0F);
        Vec3 hitCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.56, 0.0);
        Vec3 slashCenter = start.m_165921_(hitCenter, 0.64);
        level.m_8767_(
            GoldSkillParticles.WEALTH_STRIKE_SLASH,
            slashCenter.f_82479_,
            slashCenter.f_82480_,
            slashCenter.f_82481_,
            0,
            0.0,
            0.0,
            0.0,
            1.0
        );
    }

    /**
     * Sprays 18 shard particles outward from the target's 56% height point at evenly spaced,
     * jittered angles. Each has a random horizontal speed of 0.045 to 0.095 and an upward speed of
     * 0.020 to 0.105, and a small sparkle burst follows.
     */
    private static void spawnWealthStrikeImpactVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.56;
        double centerZ = target.m_20189_();

        int shardCount = 18;
        for (int i = 0; i < shardCount; i++) {
            double angle = i * Math.PI * 2.0 / shardCount + random.nextDouble(-0.2, 0.2);
            double horizontalSpeed = random.nextDouble(0.045, 0.095);
            double velocityX = Math.cos(angle) * horizontalSpeed;
            double velocityZ = Math.sin(angle) * horizontalSpeed;
            double velocityY = random.nextDouble(0.020, 0.105);
            level.m_8767_(
                GoldSkillParticles.WEALTH_STRIKE_XP_SHARD,
                centerX,
                centerY,
                centerZ,
                0,
                velocityX,
                velocityY,
                velocityZ,
                1.0
            );
        }
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            centerX,
            centerY,
            centerZ,
            6,
            0.10,
            0.12,
            0.10,
            0.018
        );
    }

    /**
     * Foresight Investment runs in two timed phases. The investment phase lowers damage dealt and
     * applies a -0.1 movement modifier; the return phase raises damage dealt, lowers damage taken
     * and applies +0.1. This method stores the first phase, and onPlayerTick advances it.
     */
    public static boolean activateForesightInvestment(ServerPlayer player, double effectMultiplier) {
        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("foresight_investment")
            || !ready(player, data, "foresight_investment", FORESIGHT_COOLDOWN)) {
            return false;
        }
        if (!SpiritSystem.consumeSpirit(player, FORESIGHT_SPIRIT_COST)) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        // Only the return phase is scaled, with the same one-tick floor as Golden Law: a
        // multiplier of 0.5 gives 200 return ticks after the constant 200 of investment.
        long returnDurationTicks = Math.max(1L, Math.round(FORESIGHT_RETURN_BASE_DURATION * effectMultiplier));
        // put replaces any existing state, so activating again during either phase restarts at the
        // investment phase.
        INVESTMENTS.put(player.m_20148_(), new InvestmentState(
            InvestmentPhase.INVESTMENT,
            now + FORESIGHT_INVESTMENT_DURATION,
            returnDurationTicks
        ));
        // Installs the investment modifier now; beginForesightReturn later swaps it for the return
        // modifier.
        applyForesightMovementModifier(player, FORESIGHT_INVESTMENT_MOVE_MODIFIER, true);
        spawnForesightInvestmentStartVfx(player);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 0.82F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.62F, 1.08F);
        startCooldown(player, data, "foresight_investment", FORESIGHT_COOLDOWN);
        return true;
    }

    /**
     * Scales any hurt event by the attacker's and the defender's Foresight phases, with the
     * attacker found through the source's m_7639_ entity and the time taken from the hurt entity's
     * level. For 10 damage: an investing attacker makes it 8 and a returning attacker makes it
     * 12.5. A returning defender takes 8, and between two returning players it is 10 × 1.25 × 0.8
     * = 10.
     */
    @SubscribeEvent
    public static void onForesightDamage(LivingHurtEvent event) {
        long now = event.getEntity().m_9236_().m_46467_();
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            InvestmentState attackerState = INVESTMENTS.get(attacker.m_20148_());
            // The end-time check keeps a finished phase from applying between its end and the next
            // tick update, which performs the actual transition.
            if (attackerState != null && now < attackerState.phaseEndGameTime()) {
                if (attackerState.phase() == InvestmentPhase.INVESTMENT) {
                    event.setAmount(event.getAmount() * FORESIGHT_INVESTMENT_DAMAGE_MULTIPLIER);
                } else {
                    event.setAmount(event.getAmount() * FORESIGHT_RETURN_DAMAGE_MULTIPLIER);
                }
            }
        }

        // Only the return phase reduces incoming damage; an investing player takes damage
        // unchanged.
        if (event.getEntity() instanceof ServerPlayer defender) {
            InvestmentState defenderState = INVESTMENTS.get(defender.m_20148_());
            if (defenderState != null && defenderState.phase() == InvestmentPhase.RETURN
                && now < defenderState.phaseEndGameTime()) {
                event.setAmount(event.getAmount() * FORESIGHT_RETURN_INCOMING_MULTIPLIER);
            }
        }
    }

    /**
     * Pulls 16 sparkles from a ring around the player (0.42 to 0.78 out, 0.35 to 1.55 up) toward
     * the absorb center, then marks the center with a small burst.
     */
    private static void spawnForesightInvestmentStartVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vec3 absorbCenter = getForesightAbsorbCenter(player);
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0 * i / 16.0 + random.nextDouble(-0.22, 0.22);
            double radius = random.nextDouble(0.42, 0.78);
            Vec3 spawn = player.m_20182_().m_82520_(
                Math.cos(angle) * radius,
                random.nextDouble(0.35, 1.55),
                Math.sin(angle) * radius
            );
            Vec3 towardCenter = absorbCenter.m_82546_(spawn);
            if (towardCenter.m_82556_() > 1.0E-4) {
                // Normalised to a speed of 0.055 to 0.085 with a slight downward bias; the guard
                // avoids normalising a near-zero vector.
                towardCenter = towardCenter.m_82541_()
                    .m_82490_(random.nextDouble(0.055, 0.085))
                    .m_82520_(0.0, -0.006, 0.0);
            }
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                towardCenter.f_82479_,
                towardCenter.f_82480_,
                towardCenter.f_82481_,
                1.0
            );
        }
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            absorbCenter.f_82479_,
            absorbCenter.f_82480_,
            absorbCenter.f_82481_,
            4,
            0.10,
            0.12,
            0.10,
            0.012
        );
    }

    /**
     * Two sparkles per call, drifting into the absorb center; onPlayerTick calls this on every
     * ninth tick of the investment phase.
     */
    private static void spawnForesightInvestmentIdleVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vec3 absorbCenter = getForesightAbsorbCenter(player);
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble(0.0, Math.PI * 2.0);
            double radius = random.nextDouble(0.38, 0.66);
            Vec3 spawn = player.m_20182_().m_82520_(
                Math.cos(angle) * radius,
                random.nextDouble(0.45, 1.45),
                Math.sin(angle) * radius
            );
            Vec3 towardCenter = absorbCenter.m_82546_(spawn);
            if (towardCenter.m_82556_() > 1.0E-4) {
                towardCenter = towardCenter.m_82541_()
                    .m_82490_(random.nextDouble(0.045, 0.070))
                    .m_82520_(0.0, -0.004, 0.0);
            }
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                towardCenter.f_82479_,
                towardCenter.f_82480_,
                towardCenter.f_82481_,
                1.0
            );
        }
    }

    /**
     * Plays when the return phase begins: 28 sparkles close around the player rise at 0.05 to 0.10
     * with only slight outward drift, followed by a 10-sparkle burst at the absorb center.
     */
    private static void spawnForesightReturnBurstVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 28; i++) {
            double angle = Math.PI * 2.0 * i / 28.0 + random.nextDouble(-0.20, 0.20);
            double radius = random.nextDouble(0.05, 0.34);
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                player.m_20185_() + Math.cos(angle) * radius,
                player.m_20186_() + random.nextDouble(0.06, 1.55),
                player.m_20189_() + Math.sin(angle) * radius,
                0,
                Math.cos(angle) * random.nextDouble(0.001, 0.010),
                random.nextDouble(0.050, 0.100),
                Math.sin(angle) * random.nextDouble(0.001, 0.010),
                1.0
            );
        }
        Vec3 burstCenter = getForesightAbsorbCenter(player);
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            burstCenter.f_82479_,
            burstCenter.f_82480_,
            burstCenter.f_82481_,
            10,
            0.12,
            0.24,
            0.12,
            0.024
        );
    }

    /**
     * Two slow rising sparkles per call, on every seventh tick of the return phase.
     */
    private static void spawnForesightReturnIdleVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble(0.0, Math.PI * 2.0);
            double radius = random.nextDouble(0.18, 0.42);
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                player.m_20185_() + Math.cos(angle) * radius,
                player.m_20186_() + random.nextDouble(0.25, 1.40),
                player.m_20189_() + Math.sin(angle) * radius,
                0,
                random.nextDouble(-0.004, 0.004),
                random.nextDouble(0.020, 0.036),
                random.nextDouble(-0.004, 0.004),
                1.0
            );
        }
    }

    /**
     * Shared anchor for the Foresight effects: 1.02 above the player's position, 0.12 along the
     * horizontal look and 0.20 to the side. It uses the same +z fallback as the Wealth Strike
     * charge when the look is vertical.
     */
    private static Vec3 getForesightAbsorbCenter(ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() < 1.0E-4) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalLook = horizontalLook.m_82541_();
        Vec3 right = new Vec3(-horizontalLook.f_82481_, 0.0, horizontalLook.f_82479_);
        return player.m_20182_()
            .m_82520_(0.0, 1.02, 0.0)
            .m_82549_(horizontalLook.m_82490_(0.12))
            .m_82549_(right.m_82490_(0.20));
    }

    /**
     * Both ids are removed first, so the player carries at most one Foresight movement modifier,
     * and a phase switch or a new activation replaces the previous one. Does nothing when the
     * attribute instance is missing.
     */
    private static void applyForesightMovementModifier(ServerPlayer player, double amount, boolean investmentPhase) {
        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        movementSpeed.m_22120_(FORESIGHT_INVESTMENT_MOVE_UUID);
        movementSpeed.m_22120_(FORESIGHT_RETURN_MOVE_UUID);
        UUID uuid = investmentPhase ? FORESIGHT_INVESTMENT_MOVE_UUID : FORESIGHT_RETURN_MOVE_UUID;
        movementSpeed.m_22118_(new AttributeModifier(
            uuid,
            investmentPhase
                ? "resonantedge.foresight_investment_penalty"
                : "resonantedge.foresight_investment_return",
            amount,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Removes both phase modifiers. Used when Foresight ends, when the tick finds m_6084_ false
     * during it, and on logout.
     */
    private static void clearForesightMovementModifier(ServerPlayer player) {
        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        movementSpeed.m_22120_(FORESIGHT_INVESTMENT_MOVE_UUID);
        movementSpeed.m_22120_(FORESIGHT_RETURN_MOVE_UUID);
    }

    /**
     * Replaces the state with the return phase, timed from the current tick rather than from the
     * old end time, and keeps the stored return length. The modifier swap, the burst effect and
     * the sounds happen in the same call.
     */
    private static void beginForesightReturn(ServerPlayer player, InvestmentState previousState) {
        long now = player.m_9236_().m_46467_();
        INVESTMENTS.put(player.m_20148_(), new InvestmentState(
            InvestmentPhase.RETURN,
            now + previousState.returnDurationTicks(),
            previousState.returnDurationTicks()
        ));
        applyForesightMovementModifier(player, FORESIGHT_RETURN_MOVE_MODIFIER, false);
        spawnForesightReturnBurstVfx(player);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.95F, 1.08F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.65F);
    }

    /**
     * Ends Foresight entirely: forgets the state and removes whichever movement modifier is
     * present.
     */
    private static void stopForesightInvestment(ServerPlayer player) {
        INVESTMENTS.remove(player.m_20148_());
        clearForesightMovementModifier(player);
    }

    /**
     * Per-tick driver for every timed skill, run only in the END phase and only for server
     * players. The Golden Law, Jackpot and Taxation updates come before the Foresight lookup
     * because the early returns below concern Foresight alone.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        updateGoldenLaw(player);
        updateJackpotResult(player);
        updateTaxationCollection(player);

        InvestmentState state = INVESTMENTS.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // A player whose m_6084_ is false loses Foresight and its movement modifier at once.
        if (!player.m_6084_()) {
            stopForesightInvestment(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        if (state.phase() == InvestmentPhase.INVESTMENT) {
            // The transition happens on the first tick at or after the end time, and no idle
            // particles spawn on that tick.
            if (now >= state.phaseEndGameTime()) {
                beginForesightReturn(player, state);
            } else if (player.f_19797_ % 9 == 0) {
                spawnForesightInvestmentIdleVfx(player);
            }
            return;
        }
        // The return phase is over, so both the state and the return modifier are removed.
        if (now >= state.phaseEndGameTime()) {
            stopForesightInvestment(player);
            return;
        }
        if (player.f_19797_ % 7 == 0) {
            spawnForesightReturnIdleVfx(player);
        }
    }

    /**
     * Jackpot: spends spirit on a roll with a 10% chance that the player's next qualifying hit
     * deals a set amount. The roll result is sent to the client either way; only a win leaves
     * state behind.
     */
    public static boolean activateJackpot(ServerPlayer player, double effectMultiplier) {
        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("jackpot")
            || !ready(player, data, "jackpot", JACKPOT_COOLDOWN)) {
            return false;
        }
        UUID id = player.m_20148_();
        // A pending, unused win blocks another activation before any spirit is spent.
        if (JACKPOT_NEXT_HITS.containsKey(id)) {
            return false;
        }
        if (!SpiritSystem.consumeSpirit(player, JACKPOT_SPIRIT_COST)) {
            return false;
        }

        boolean jackpot = ThreadLocalRandom.current().nextDouble() < JACKPOT_CHANCE;
        long now = player.m_9236_().m_46467_();
        // A win stores when it becomes usable, the effectMultiplier that scales the set damage,
        // and that the client has not been told yet.
        if (jackpot) {
            JACKPOT_NEXT_HITS.put(id, new JackpotNextHitState(
                now + JACKPOT_RESULT_READY_DELAY,
                effectMultiplier,
                false
            ));
        }
        JackpotNetwork.sendSlotRoll(player, jackpot);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5F, 0.92F);
        // The cooldown starts on a loss as well.
        startCooldown(player, data, "jackpot", JACKPOT_COOLDOWN);
        return true;
    }

    /**
     * Runs at HIGHEST priority so the Jackpot amount is set before the normal-priority Golden Law
     * and Foresight handlers multiply it. Canceled events, zero amounts and skill damage from
     * LegacyEchoEffectManager never consume the win.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onJackpotNextNormalAttack(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || LegacyEchoEffectManager.isSkillDamageContext()) {
            return;
        }
        // The player must be both the source's m_7639_ and m_7640_ entity, and the hit must not be
        // against the player, so damage whose m_7640_ entity is anything else is ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
            || event.getEntity() == player
            || event.getSource().m_7640_() != player) {
            return;
        }
        UUID id = player.m_20148_();
        JackpotNextHitState state = JACKPOT_NEXT_HITS.get(id);
        if (state == null) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // A hit before readyGameTime leaves the win pending instead of discarding it.
        if (now < state.readyGameTime()) {
            return;
        }
        WeaponData data = getGoldData(player);
        // If the skill is no longer equipped, the win stays stored for a later hit.
        if (data == null || !data.hasEquippedUsableSkill("jackpot")) {
            return;
        }
        // Replaces the hit's amount instead of multiplying it: with effectMultiplier 1.2, any
        // qualifying hit becomes 30, whatever its own damage was.
        event.setAmount(JACKPOT_NEXT_ATTACK_DAMAGE * (float) state.effectMultiplier());
        LivingEntity target = event.getEntity();
        spawnJackpotHitVfx(player, target);
        playJackpotHitSound(player, target);
        // Covers a hit on the ready tick that arrives before the end-of-tick update has sent the
        // message, so the client is told exactly once either way.
        if (!state.resultNotified()) {
            JackpotNetwork.sendJackpot(player, JACKPOT_HUD_DURATION);
        }
        // Removing the entry consumes the win and lets Jackpot be activated again.
        JACKPOT_NEXT_HITS.remove(id);
    }

    /**
     * Called each tick. It drops a pending win when m_6084_ is false, and on the first tick at or
     * after readyGameTime it announces the win with the client message and sounds. The record is
     * immutable, so it is replaced by a copy with resultNotified true, which keeps the
     * announcement from repeating.
     */
    private static void updateJackpotResult(ServerPlayer player) {
        UUID id = player.m_20148_();
        JackpotNextHitState state = JACKPOT_NEXT_HITS.get(id);
        if (state == null) {
            return;
        }
        if (!player.m_6084_()) {
            JACKPOT_NEXT_HITS.remove(id);
            return;
        }
        if (!state.resultNotified() && player.m_9236_().m_46467_() >= state.readyGameTime()) {
            JackpotNetwork.sendJackpot(player, JACKPOT_HUD_DURATION);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.9F, 1.12F);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.80F, 1.72F);
            JACKPOT_NEXT_HITS.put(id, new JackpotNextHitState(
                state.readyGameTime(),
                state.effectMultiplier(),
                true
            ));
        }
    }

    private static void spawnNormalJackpotVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        double centerZ = target.m_20189_();
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            centerX,
            centerY,
            centerZ,
            7,
            0.12,
            0.16,
            0.12,
            0.018
        );
    }

    /**
     * A wider, denser 18-particle burst at 58% of the target's height marks the Jackpot hit.
     */
    private static void spawnJackpotHitVfx(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        double centerZ = target.m_20189_();
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            centerX,
            centerY,
            centerZ,
            18,
            0.24,
            0.28,
            0.24,
            0.035
        );
    }

    private static void playNormalJackpotSound(ServerPlayer player, LivingEntity target) {
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_12316_, SoundSource.PLAYERS, 0.82F, 1.04F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.55F, 1.22F);
    }

    /**
     * Four layered sounds at the target's position for the Jackpot hit.
     */
    private static void playJackpotHitSound(ServerPlayer player, LivingEntity target) {
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.10F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.72F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_11667_, SoundSource.PLAYERS, 0.78F, 1.46F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.82F);
    }

    /**
     * Taxation damages up to six nearby enemies, nearest first, and pays the caster for each hit
     * that lands. Targets are found before spirit is spent. If none of the hits land, the spirit
     * cost is refunded and no cooldown starts.
     */
    public static boolean activateTaxation(ServerPlayer player, double effectMultiplier) {
        WeaponData data = getGoldData(player);
        if (data == null || !data.hasEquippedUsableSkill("taxation")
            || !ready(player, data, "taxation", TAXATION_COOLDOWN)) {
            return false;
        }

        // With no enemies in the area, the activation ends with nothing spent.
        List<LivingEntity> targets = findTaxationTargets(player);
        if (targets.isEmpty()) {
            return false;
        }
        if (!SpiritSystem.consumeSpirit(player, TAXATION_SPIRIT_COST)) {
            return false;
        }

        player.m_21011_(InteractionHand.MAIN_HAND, true);
        spawnTaxationActivationVfx(player);
        playTaxationActivationSound(player);

        int hitCount = 0;
        for (LivingEntity target : targets) {
            // Each target is re-checked with m_6084_ at its turn and skipped without being counted
            // if that fails.
            if (target == null || !target.m_6084_()) {
                continue;
            }
            boolean damageSucceeded;
            damageSucceeded = LegacyEchoEffectManager.dealSkillDamage(
                player,
                target,
                TAXATION_BASE_DAMAGE * (float) effectMultiplier
            );
            // Only a successful damage call earns the payout and effects; a failed one does not
            // advance hitCount, so effect indexes stay contiguous.
            if (!damageSucceeded) {
                continue;
            }
            // Six successful hits mean six m_5634_ calls of 1 and 60 spirit, a net gain of 20 over
            // the 40 cost.
            player.m_5634_(TAXATION_HEAL_PER_TARGET);
            SpiritSystem.addSpirit(player, TAXATION_SPIRIT_PER_TARGET);
            spawnTaxationDrainVfx(player, target, hitCount);
            playTaxationDrainSound(player, target, hitCount);
            hitCount++;
        }
        // No hit landed, so the spirit cost is handed back through addSpirit and the cooldown is
        // not started.
        if (hitCount <= 0) {
            SpiritSystem.addSpirit(player, TAXATION_SPIRIT_COST);
            return false;
        }
        // Schedules the delayed collection effect, sized by hitCount: 6 hits give 8 inward and 9
        // flash particles.
        scheduleTaxationCollection(player, hitCount);
        startCooldown(player, data, "taxation", TAXATION_COOLDOWN);
        return true;
    }

    /**
     * Collects living Enemy instances other than the player in a box inflated by the radius. It
     * keeps those within the radius by squared distance (25 for a radius of 5), because the box
     * corners reach farther, then sorts them nearest first. With nine enemies in range, the six
     * nearest come back as an unmodifiable copy; with six or fewer, the sorted search result
     * itself is returned.
     */
    private static List<LivingEntity> findTaxationTargets(ServerPlayer player) {
        double radiusSqr = TAXATION_RADIUS * TAXATION_RADIUS;
        List<LivingEntity> targets = player.m_9236_().m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82400_(TAXATION_RADIUS),
            entity -> entity != player
                && entity.m_6084_()
                && entity instanceof Enemy
                && player.m_20280_(entity) <= radiusSqr
        );
        targets.sort((first, second) -> Double.compare(player.m_20280_(first), player.m_20280_(second)));
        if (targets.size() > TAXATION_MAX_TARGETS) {
            return List.copyOf(targets.subList(0, TAXATION_MAX_TARGETS));
        }
        return targets;
    }

    /**
     * Twenty sparkles spaced 18 degrees apart on a 0.72 ring, 0.20 above the player's position,
     * each drifting inward and upward at 0.016, then a small burst 1.05 up.
     */
    private static void spawnTaxationActivationVfx(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        int ringPoints = 20;
        for (int i = 0; i < ringPoints; i++) {
            double angle = Math.PI * 2.0 * i / ringPoints;
            double radius = 0.72;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                player.m_20185_() + cos * radius,
                player.m_20186_() + 0.20,
                player.m_20189_() + sin * radius,
                0,
                -cos * 0.016,
                0.016,
                -sin * 0.016,
                1.0
            );
        }
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            player.m_20185_(),
            player.m_20186_() + 1.05,
            player.m_20189_(),
            6,
            0.12,
            0.18,
            0.12,
            0.012
        );
    }

    /**
     * Per-target drain effect: a four-point seal around the target's 55% height point, a burst
     * that grows with targetIndex, and three coins sent toward a point 1.05 above the player.
     */
    private static void spawnTaxationDrainVfx(ServerPlayer player, LivingEntity target, int targetIndex) {
        ServerLevel level = player.m_284548_();
        Vec3 targetCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
            target.m_20189_());
        Vec3 playerCenter = new Vec3(player.m_20185_(), player.m_20186_() + 1.05, player.m_20189_());
        Vec3 targetToPlayer = playerCenter.m_82546_(targetCenter);
        // The side vector comes from the horizontal direction toward the player, so the seal and
        // coins spread across the line of flight; a target directly above or below falls back to
        // +z.
        Vec3 horizontalDirection = new Vec3(targetToPlayer.f_82479_, 0.0, targetToPlayer.f_82481_);
        if (horizontalDirection.m_82556_() < 1.0E-4) {
            horizontalDirection = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontalDirection = horizontalDirection.m_82541_();
        }
        Vec3 side = new Vec3(-horizontalDirection.f_82481_, 0.0, horizontalDirection.f_82479_);
        double sealHalfWidth = 0.17;
        double sealHalfHeight = 0.15;
        // Seal corners sit ±0.17 sideways and ±0.15 vertically, each rising at 0.008.
        for (int sideSign : new int[] {-1, 1}) {
            for (int heightSign : new int[] {-1, 1}) {
                Vec3 sealPoint = targetCenter
                    .m_82549_(side.m_82490_(sealHalfWidth * sideSign))
                    .m_82520_(0.0, sealHalfHeight * heightSign, 0.0);
                level.m_8767_(
                    ModParticles.GOLD_SPARKLE,
                    sealPoint.f_82479_,
                    sealPoint.f_82480_,
                    sealPoint.f_82481_,
                    0,
                    0.0,
                    0.008,
                    0.0,
                    1.0
                );
            }
        }
        // Burst size is 4 + min(2, targetIndex): the first target gets 4, the second gets 5, and
        // every later one gets 6.
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            targetCenter.f_82479_,
            targetCenter.f_82480_,
            targetCenter.f_82481_,
            4 + Math.min(2, targetIndex),
            0.10,
            0.13,
            0.10,
            0.014
        );
        // Three coins (left, center, right) at slightly different heights so they do not overlap.
        double[] lateralOffsets = {-0.13, 0.0, 0.13};
        double[] verticalOffsets = {0.03, 0.13, -0.05};
        for (int i = 0; i < lateralOffsets.length; i++) {
            Vec3 spawn = targetCenter
                .m_82549_(side.m_82490_(lateralOffsets[i]))
                .m_82520_(0.0, verticalOffsets[i], 0.0);
            // One twelfth of the gap to the player, so at that constant speed a coin would cross
            // it in 12 ticks, matching TAXATION_COLLECTION_DELAY.
            Vec3 velocity = playerCenter.m_82546_(spawn).m_82490_(1.0 / 12.0);
            level.m_8767_(
                GoldSkillParticles.TAXATION_COIN,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                1.0
            );
        }
    }

    /**
     * Stores a collection time 12 ticks from now along with the hit count; any pending collection
     * is overwritten.
     */
    private static void scheduleTaxationCollection(ServerPlayer player, int hitCount) {
        TAXATION_COLLECTIONS.put(
            player.m_20148_(),
            new TaxationCollectionState(player.m_9236_().m_46467_() + TAXATION_COLLECTION_DELAY, hitCount)
        );
    }

    /**
     * Tick update for the delayed collection. A cast at game time 100 sets 112: pull particles
     * appear while 1 to 6 ticks remain (106 to 111), and the first update at 112 or later removes
     * the entry and plays the collection effect and sound.
     */
    private static void updateTaxationCollection(ServerPlayer player) {
        TaxationCollectionState state = TAXATION_COLLECTIONS.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // A player whose m_6084_ is false loses the pending collection without any effect.
        if (!player.m_6084_()) {
            TAXATION_COLLECTIONS.remove(player.m_20148_());
            return;
        }
        long remainingTicks = state.executeGameTime() - player.m_9236_().m_46467_();
        if (remainingTicks > 0L) {
            if (remainingTicks <= 6L) {
                spawnTaxationAbsorptionPullVfx(player, state.hitCount(), remainingTicks);
            }
            return;
        }
        TAXATION_COLLECTIONS.remove(player.m_20148_());
        spawnTaxationCollectionVfx(player, state.hitCount());
        playTaxationCollectionSound(player, state.hitCount());
    }

    /**
     * Orbiting pull particles around the collection point, numbering 2 + min(2, hitCount / 3): 1
     * or 2 hits give 2, 3 to 5 give 3, and 6 give 4. The ring turns 0.82 radians per game tick,
     * shifted further by the remainingTicks term, and each particle moves back toward the center
     * at 30% of its offset.
     */
    private static void spawnTaxationAbsorptionPullVfx(
        ServerPlayer player,
        int hitCount,
        long remainingTicks
    ) {
        ServerLevel level = player.m_284548_();
        Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 1.05, player.m_20189_());
        int particleCount = 2 + Math.min(2, hitCount / 3);
        double timeAngle = player.m_9236_().m_46467_() * 0.82;
        for (int i = 0; i < particleCount; i++) {
            double angle = timeAngle + Math.PI * 2.0 * i / particleCount + remainingTicks * 0.17;
            // Alternating radius and height make the ring two-tiered.
            double radius = 0.28 + 0.035 * (i % 2);
            double yOffset = i % 2 == 0 ? 0.11 : -0.09;
            Vec3 spawn = center.m_82520_(Math.cos(angle) * radius, yOffset, Math.sin(angle) * radius);
            Vec3 velocity = center.m_82546_(spawn).m_82490_(0.30);
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                1.0
            );
        }
    }

    /**
     * Final collection effect: 4 + min(4, hitCount) particles on a 0.24 ring moving inward at 42%
     * of their offset, then a burst of 4 + min(5, hitCount). For example, 3 hits give 7 and 7.
     */
    private static void spawnTaxationCollectionVfx(ServerPlayer player, int hitCount) {
        ServerLevel level = player.m_284548_();
        Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 1.05, player.m_20189_());
        int inwardCount = 4 + Math.min(4, hitCount);
        for (int i = 0; i < inwardCount; i++) {
            double angle = Math.PI * 2.0 * i / inwardCount;
            double radius = 0.24;
            Vec3 spawn = center.m_82520_(
                Math.cos(angle) * radius,
                i % 2 == 0 ? 0.08 : -0.08,
                Math.sin(angle) * radius
            );
            Vec3 velocity = center.m_82546_(spawn).m_82490_(0.42);
            level.m_8767_(
                ModParticles.GOLD_SPARKLE,
                spawn.f_82479_,
                spawn.f_82480_,
                spawn.f_82481_,
                0,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                1.0
            );
        }
        int flashCount = 4 + Math.min(5, hitCount);
        level.m_8767_(
            ModParticles.GOLD_SPARKLE,
            center.f_82479_,
            center.f_82480_,
            center.f_82481_,
            flashCount,
            0.08,
            0.10,
            0.08,
            0.010
        );
    }

    /**
     * Two quiet, high-pitched sounds at the caster when Taxation starts.
     */
    private static void playTaxationActivationSound(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11667_, SoundSource.PLAYERS, 0.18F, 1.72F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.48F, 1.28F);
    }

    /**
     * Pitch rises 0.055 per target index from 1.54, with a ceiling of 1.92, so indexes 0 to 5 play
     * from 1.54 to 1.815 in ascending steps.
     */
    private static void playTaxationDrainSound(ServerPlayer player, LivingEntity target, int targetIndex) {
        float pitch = Math.min(1.92F, 1.54F + targetIndex * 0.055F);
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            SoundEvents.f_144050_, SoundSource.PLAYERS, 0.24F, pitch);
    }

    /**
     * Pitch is 1.30 + 0.045 per hit, capped at 1.72 (6 hits give 1.57); the second sound plays
     * 0.18 higher, capped at 1.90.
     */
    private static void playTaxationCollectionSound(ServerPlayer player, int hitCount) {
        float pitch = Math.min(1.72F, 1.30F + hitCount * 0.045F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144050_, SoundSource.PLAYERS, 0.42F, pitch);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.58F, Math.min(1.90F, pitch + 0.18F));
    }

    /**
     * True when no cooldown end is stored for this player and skill, or when the current game time
     * has reached it; a skill that has never been used is always ready.
     */
    private static boolean ready(ServerPlayer player, WeaponData data, String skillId, long baseCooldown) {
        Map<String, Long> map = LAST_USE.get(player.m_20148_());
        if (map == null) {
            return true;
        }
        Long cooldownEnd = map.get(skillId);
        if (cooldownEnd == null) {
            return true;
        }
        return player.m_9236_().m_46467_() >= cooldownEnd;
    }

    /**
     * Gets the effective cooldown from SkillCooldownHelper using data and the base value, stores
     * now plus that as the end time, and sends the same length to the client, so the server check
     * and the client display use one number.
     */
    private static void startCooldown(ServerPlayer player, WeaponData data, String skillId, long baseCooldown) {
        long effectiveCooldown = SkillCooldownHelper.getEffectiveCooldown(data, baseCooldown);
        LAST_USE.computeIfAbsent(player.m_20148_(), id -> new HashMap<>())
            .put(skillId, player.m_9236_().m_46467_() + effectiveCooldown);
        SkillCooldownNetwork.sendCooldown(player, skillId, effectiveCooldown);
    }

    /**
     * Picks the nearest living Enemy by horizontal distance inside the cone. With range 4 and 50
     * degrees, a target 3 ahead and 2 to the side is 3.61 away with a dot product of 3 / 3.61 ≈
     * 0.83, above cos 50° ≈ 0.64, so it qualifies. One 2 ahead and 3 to the side gives ≈ 0.55 and
     * is skipped.
     */
    private static LivingEntity findFrontTarget(ServerPlayer player, double range, double halfAngleDegrees) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A vertical look has no horizontal direction, so no cone can be formed and no target is
        // returned.
        if (forward.m_82556_() < 1.0E-4) {
            return null;
        }
        forward = forward.m_82541_();
        double minDot = Math.cos(Math.toRadians(halfAngleDegrees));
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        // The box reaches range horizontally and 2.5 vertically; height is limited only by this
        // box, since the cone and distance tests use X and Z alone.
        List<LivingEntity> targets = player.m_9236_().m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82377_(range, 2.5, range),
            entity -> entity != player && entity.m_6084_() && entity instanceof Enemy
        );
        for (LivingEntity target : targets) {
            Vec3 to = new Vec3(target.m_20185_() - player.m_20185_(), 0.0, target.m_20189_() - player.m_20189_());
            double distance = to.m_82553_();
            // Targets at nearly the same X and Z as the player are skipped because their direction
            // cannot be normalised.
            if (distance <= 0.001 || distance > range || forward.m_82526_(to.m_82541_()) < minDot) {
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
     * Every skill and handler here treats a null result as no usable weapon and stops.
     */
    private static WeaponData getGoldData(ServerPlayer player) {
        return WeaponSlotManager.getWeaponData(player);
    }

    /**
     * Drops every per-player entry, so no cooldown, buff or pending effect outlives the session;
     * the Foresight movement modifiers are removed from the player as well, not just forgotten.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        LAST_USE.remove(id);
        GOLDEN_LAW_STATES.remove(id);
        if (event.getEntity() instanceof ServerPlayer player) {
            clearForesightMovementModifier(player);
        }
        INVESTMENTS.remove(id);
        JACKPOT_NEXT_HITS.remove(id);
        TAXATION_COLLECTIONS.remove(id);
    }

    /**
     * executeGameTime is when the collection effect fires; hitCount sizes its particles and pitch.
     */
    private record TaxationCollectionState(long executeGameTime, int hitCount) {
    }

    private record GoldenLawState(long endGameTime, double multiplier) {
    }

    private enum InvestmentPhase {
        INVESTMENT,
        RETURN
    }

    /**
     * returnDurationTicks is carried through the investment phase so beginForesightReturn can
     * reuse the length scaled at activation; phaseEndGameTime always refers to the current phase.
     */
    private record InvestmentState(
        InvestmentPhase phase,
        long phaseEndGameTime,
        long returnDurationTicks
    ) {
    }

    /**
     * resultNotified records whether the client has been told of the win, so it is announced once,
     * by either the tick update or the hit itself.
     */
    private record JackpotNextHitState(long readyGameTime, double effectMultiplier, boolean resultNotified) {
    }

}
