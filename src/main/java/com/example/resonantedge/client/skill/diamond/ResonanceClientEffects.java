/*
 * Turns the per-entity resonance data held by ResonanceClientState into client particles and
 * sounds, once per client tick in the END phase. For each active living entity it compares this
 * tick's accumulated damage and build stage with the values remembered from the previous tick, so
 * effects fire on changes rather than every tick. The first sighting of an id gets a seed burst,
 * and a climb in stage gets a pulse and a rising-pitch sound. Growing damage gets shard streams,
 * and the last DROP_TICKS ticks get a warning plus a falling trail. Pending impacts are drained
 * from the state class every tick and drawn as a larger burst. The four private collections are
 * pruned when an id leaves the active set and emptied on logout.
 */
package com.example.resonantedge.client.skill.diamond;

import com.example.resonantedge.particle.ModParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client only, so both handlers below run without an
 * explicit registration call.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResonanceClientEffects {
    /**
     * Accumulated damage that counts as a full build; damage is divided by this and clamped to
     * 0..1 before being split into five stages, so 40 or more always maps to stage 5.
     */
    private static final float BUILD_DAMAGE_FULL = 40.0F;

    /** 이만큼 남으면 착탄 예고 */
    private static final int DROP_TICKS = 8;
    /**
     * Added to target.m_20186_() + target.m_20206_() to place the sword point; the pulse, seed and
     * transfer effects aim 0.3 below it, the warning 0.18 below, and the drop trail starts exactly
     * at it.
     */
    private static final double HOVER_HEIGHT = 1.1;

    /**
     * Stage seen last tick per entity id; only an increase over this fires the pulse and sound.
     */
    private static final Map<Integer, Integer> LAST_STAGE = new HashMap<>();
    /**
     * Accumulated damage seen last tick per id, used to size the damage-transfer effect from the
     * difference.
     */
    private static final Map<Integer, Float> LAST_DAMAGE = new HashMap<>();
    /**
     * Ids that already got their activation seed; Set.add returning true marks the first tick an
     * id is processed.
     */
    private static final Set<Integer> SEEN_ACTIVE = new HashSet<>();
    /**
     * Ids whose drop warning already fired, so the warning ring and sound play once per resonance
     * while the trail repeats every tick.
     */
    private static final Set<Integer> DROP_WARNING_PLAYED = new HashSet<>();

    private ResonanceClientEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases, so this filter makes the remembered
        // values advance exactly one step per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Returning here happens before consumePendingImpacts, so impacts stay queued in
        // ResonanceClientState until the level and both particle types are available.
        if (level == null || ModParticles.RESONANCE_SHARD == null || ModParticles.RESONANCE_RING == null) {
            return;
        }

        // A fresh set already filtered to unexpired states, so getState below removing entries
        // cannot disturb this loop.
        Set<Integer> activeIds = ResonanceClientState.getActiveEntityIds();
        for (Integer entityId : activeIds) {
            Entity entity = level.m_6815_(entityId);
            // Ids whose entity is missing, not living or fails m_6084_ are skipped without
            // touching the maps, so their remembered values stay until the id leaves the active
            // set.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                continue;
            }

            ResonanceClientState.State state = ResonanceClientState.getState(entityId);
            if (state == null) {
                continue;
            }

            if (SEEN_ACTIVE.add(entityId)) {
                spawnActivationSeed(level, target);
            }

            float accumulatedDamage = state.getAccumulatedDamage();
            // Example: 10 damage gives 10 / 40 = 0.25, which getBuildStage maps to stage 2;
            // negative or over-40 values clamp to 0 and 1.
            float ratio = Math.max(0.0F, Math.min(1.0F, accumulatedDamage / BUILD_DAMAGE_FULL));
            int stage = getBuildStage(ratio);
            // Defaulting to the current stage means an id's first tick never counts as a stage-up,
            // even if it arrives already at stage 4; a drop in stage fires nothing.
            int lastStage = LAST_STAGE.getOrDefault(entityId, stage);
            if (stage > lastStage) {
                boolean completed = stage >= 5;
                spawnStagePulse(level, target, completed);
                playStageUpSound(level, target, stage);
            }
            // Stored every tick, so the next comparison is against last tick rather than the
            // highest stage ever reached.
            LAST_STAGE.put(entityId, stage);

            Float lastDamage = LAST_DAMAGE.get(entityId);
            // No transfer on an id's first tick because there is no previous value; the 0.01
            // margin ignores tiny float increases, and decreases are ignored.
            if (lastDamage != null && accumulatedDamage > lastDamage + 0.01F) {
                spawnDamageTransfer(level, target, accumulatedDamage - lastDamage);
            }
            LAST_DAMAGE.put(entityId, accumulatedDamage);

            float remaining = state.getRemainingTicks(0.0F);
            // The window covers the last 8 ticks; remaining 0 means the state has run out and is
            // left out.
            if (remaining > 0.0F && remaining <= DROP_TICKS) {
                if (DROP_WARNING_PLAYED.add(entityId)) {
                    spawnPreDropWarning(level, target);
                    playPreDropSound(level, target);
                }
                spawnDropTrail(level, target, remaining);
            }
        }

        // Pruning by LAST_STAGE keys reaches all four collections, because every id added to the
        // others in a tick also gets a LAST_STAGE entry in that same iteration.
        Set<Integer> stale = new HashSet<>(LAST_STAGE.keySet());
        stale.removeAll(activeIds);
        for (Integer id : stale) {
            LAST_STAGE.remove(id);
            LAST_DAMAGE.remove(id);
            SEEN_ACTIVE.remove(id);
            DROP_WARNING_PLAYED.remove(id);
        }

        // Draining empties the queue, so an impact whose entity is not a living entity in this
        // level is dropped rather than retried next tick.
        Map<Integer, Float> impacts = ResonanceClientState.consumePendingImpacts();
        for (Map.Entry<Integer, Float> entry : impacts.entrySet()) {
            Entity entity = level.m_6815_(entry.getKey());
            if (entity instanceof LivingEntity target) {
                spawnImpact(level, target, entry.getValue());
            }
        }
    }

    /**
     * Streams shards from random points on the target's body toward the sword point, plus one
     * particle at the sword point itself.
     */
    private static void spawnDamageTransfer(ClientLevel level, LivingEntity target, float damageDelta) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vec3 swordCenter = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() + HOVER_HEIGHT - 0.3, target.m_20189_());
        // Example: a delta of 5 gives 2 + ceil(5 / 6) = 3 shards and a delta of 7 gives 2 + 2 = 4;
        // the clamp keeps any delta at 3 or 4.
        int count = Math.max(3, Math.min(4, 2 + (int) Math.ceil(damageDelta / 6.0F)));
        for (int i = 0; i < count; i++) {
            Vec3 spawn = new Vec3(
                    target.m_20185_() + random.nextDouble(-0.22, 0.22),
                    target.m_20186_() + target.m_20206_() * random.nextDouble(0.38, 0.72),
                    target.m_20189_() + random.nextDouble(-0.22, 0.22)
            );
            Vec3 towardSword = swordCenter.m_82546_(spawn);
            // A spawn point almost on the sword point would normalise a near-zero vector, so it
            // falls back to a straight upward velocity.
            Vec3 velocity = towardSword.m_82556_() > 0.0001
                    ? towardSword.m_82541_().m_82490_(random.nextDouble(0.135, 0.175))
                    : new Vec3(0.0, 0.14, 0.0);
            level.m_7106_(ModParticles.RESONANCE_SHARD, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
        level.m_7106_(ParticleTypes.f_123810_, swordCenter.f_82479_, swordCenter.f_82480_, swordCenter.f_82481_, 0.0, 0.018, 0.0);
    }

    /**
     * Fires rings at body and sword height, a shard burst and stacked flashes at the sword;
     * completed puts 1.0 instead of 0.0 in both rings' first velocity slot and enlarges the burst
     * from 7 shards at 0.062 to 16 at 0.105.
     */
    private static void spawnStagePulse(ClientLevel level, LivingEntity target, boolean completed) {
        double bodyY = target.m_20186_() + target.m_20206_() * 0.58;
        double swordY = target.m_20186_() + target.m_20206_() + HOVER_HEIGHT - 0.3;
        level.m_7106_(ModParticles.RESONANCE_RING, target.m_20185_(), bodyY, target.m_20189_(), completed ? 1.0 : 0.0, 0.0, 0.0);
        level.m_7106_(ModParticles.RESONANCE_RING, target.m_20185_(), swordY, target.m_20189_(), completed ? 1.0 : 0.0, 0.0, 0.0);

        int count = completed ? 16 : 7;
        spawnShardBurst(level, target.m_20185_(), swordY, target.m_20189_(), count, completed ? 0.105 : 0.062);

        int flashes = completed ? 4 : 2;
        for (int i = 0; i < flashes; i++) {
            // Each flash sits 0.045 higher and rises 0.006 faster than the one before, e.g. the
            // second at +0.045 with speed 0.021.
            level.m_7106_(ParticleTypes.f_123810_, target.m_20185_(), swordY + i * 0.045, target.m_20189_(), 0.0, 0.015 + i * 0.006, 0.0);
        }
    }

    /**
     * Marks the start of a resonance: one ring at body height, four shards aimed from around the
     * body up to the sword point at speed 0.145, and three small particles at the sword point.
     */
    private static void spawnActivationSeed(ClientLevel level, LivingEntity target) {
        double bodyY = target.m_20186_() + target.m_20206_() * 0.58;
        double swordY = target.m_20186_() + target.m_20206_() + HOVER_HEIGHT - 0.3;
        level.m_7106_(ModParticles.RESONANCE_RING, target.m_20185_(), bodyY, target.m_20189_(), 0.0, 0.0, 0.0);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 4; i++) {
            Vec3 spawn = new Vec3(
                    target.m_20185_() + random.nextDouble(-0.18, 0.18),
                    bodyY + random.nextDouble(-0.10, 0.16),
                    target.m_20189_() + random.nextDouble(-0.18, 0.18)
            );
            Vec3 goal = new Vec3(target.m_20185_(), swordY, target.m_20189_());
            Vec3 direction = goal.m_82546_(spawn);
            // When the spawn point coincides with the goal, the near-zero difference is used
            // unscaled instead of being normalised.
            if (direction.m_82556_() > 0.0001) {
                direction = direction.m_82541_().m_82490_(0.145);
            }
            level.m_7106_(ModParticles.RESONANCE_SHARD, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, direction.f_82479_, direction.f_82480_, direction.f_82481_);
        }

        for (int i = 0; i < 3; i++) {
            level.m_7106_(ParticleTypes.f_123810_, target.m_20185_() + random.nextDouble(-0.07, 0.07), swordY + random.nextDouble(-0.06, 0.08), target.m_20189_() + random.nextDouble(-0.07, 0.07), 0.0, 0.018, 0.0);
        }
    }

    /**
     * Draws two rings and ten shards spread around a circle of radius about 0.48 at the sword
     * point, each aimed inward at speed 0.115 so they converge before the drop.
     */
    private static void spawnPreDropWarning(ClientLevel level, LivingEntity target) {
        double swordY = target.m_20186_() + target.m_20206_() + HOVER_HEIGHT - 0.18;
        level.m_7106_(ModParticles.RESONANCE_RING, target.m_20185_(), swordY, target.m_20189_(), 1.0, 0.0, 0.0);
        level.m_7106_(ModParticles.RESONANCE_RING, target.m_20185_(), swordY - 0.18, target.m_20189_(), 0.0, 0.0, 0.0);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 10; i++) {
            // Angles step by a tenth of a full turn for i = 0..9, with a small random jitter on
            // the radius.
            double angle = Math.PI * 2.0 * i / 10.0;
            double radius = 0.48 + random.nextDouble(-0.06, 0.06);
            Vec3 spawn = new Vec3(
                    target.m_20185_() + Math.cos(angle) * radius,
                    swordY + random.nextDouble(-0.10, 0.10),
                    target.m_20189_() + Math.sin(angle) * radius
            );
            Vec3 goal = new Vec3(target.m_20185_(), swordY, target.m_20189_());
            Vec3 direction = goal.m_82546_(spawn);
            if (direction.m_82556_() > 0.0001) {
                direction = direction.m_82541_().m_82490_(0.115);
            }
            level.m_7106_(ModParticles.RESONANCE_SHARD, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, direction.f_82479_, direction.f_82480_, direction.f_82481_);
        }
    }

    private static void playStageUpSound(ClientLevel level, LivingEntity target, int stage) {
        // Pitch climbs 0.13 per stage from 1.1 and is capped at 1.82: stage 2 gives 1.36 and stage
        // 5 gives 1.75, so stages 1 to 5 stay under the cap; stage 5 is also louder.
        float pitch = Math.min(1.82F, 1.1F + stage * 0.13F);
        float volume = stage >= 5 ? 0.62F : 0.34F;
        level.m_7785_(target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_(),
                SoundEvents.f_144054_, SoundSource.PLAYERS, volume, pitch, false);
    }

    /**
     * Fixed high-pitched cue, reached only through the one-shot check in onClientTick.
     */
    private static void playPreDropSound(ClientLevel level, LivingEntity target) {
        level.m_7785_(target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.64F, 1.68F, false);
    }

    /**
     * Places two shards at a height that moves from the hover point toward the impact height as
     * the remaining ticks run out.
     */
    private static void spawnDropTrail(ClientLevel level, LivingEntity target, float remaining) {
        float dropProgress = 1.0F - (remaining / (float) DROP_TICKS);
        // Squaring eases the fall: remaining 4 gives 1 - 4 / 8 = 0.5, squared 0.25, so the trail
        // is a quarter of the way down; remaining 8 keeps it at the hover point.
        dropProgress = dropProgress * dropProgress;
        double hoverY = target.m_20186_() + target.m_20206_() + HOVER_HEIGHT;
        double impactY = target.m_20186_() + target.m_20206_() * 0.55;
        double currentY = hoverY + (impactY - hoverY) * dropProgress;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 2; i++) {
            level.m_7106_(
                    ModParticles.RESONANCE_SHARD,
                    target.m_20185_() + random.nextDouble(-0.10, 0.10),
                    currentY + random.nextDouble(0.05, 0.22),
                    target.m_20189_() + random.nextDouble(-0.10, 0.10),
                    random.nextDouble(-0.018, 0.018),
                    random.nextDouble(0.015, 0.045),
                    random.nextDouble(-0.018, 0.018)
            );
        }
    }

    /**
     * Draws a stored impact on its target: two rings, a vertical column of particles, a radial
     * burst and an upward fountain of eight shards.
     */
    private static void spawnImpact(ClientLevel level, LivingEntity target, float accumulatedDamage) {
        double centerX = target.m_20185_();
        double centerY = target.m_20186_() + target.m_20206_() * 0.55;
        double centerZ = target.m_20189_();

        level.m_7106_(ModParticles.RESONANCE_RING, centerX, centerY, centerZ, 1.0, 0.0, 0.0);
        level.m_7106_(ModParticles.RESONANCE_RING, centerX, target.m_20186_() + 0.08, centerZ, 0.0, 0.0, 0.0);

        double topY = target.m_20186_() + target.m_20206_() + 0.55;
        // The column steps 0.16 at a time from just above the base up to topY, so taller targets
        // get more particles.
        for (double y = target.m_20186_() + 0.16; y <= topY; y += 0.16) {
            level.m_7106_(ParticleTypes.f_123810_, centerX, y, centerZ, 0.0, 0.018, 0.0);
            if (((int) Math.round(y * 100.0)) % 32 == 0) {
                level.m_7106_(ParticleTypes.f_175830_, centerX, y, centerZ, 0.0, 0.025, 0.0);
            }
        }

        // Burst size grows with the impact's damage: 40 damage gives 22 + (int) 7.2 = 29 shards;
        // it stays at 22 for small values and caps at 36 from about 78 damage.
        int count = Math.max(22, Math.min(36, 22 + (int) (accumulatedDamage * 0.18F)));
        spawnShardBurst(level, centerX, centerY, centerZ, count, 0.145);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < 8; i++) {
            level.m_7106_(
                    ModParticles.RESONANCE_SHARD,
                    centerX + random.nextDouble(-0.12, 0.12),
                    centerY + random.nextDouble(-0.08, 0.10),
                    centerZ + random.nextDouble(-0.12, 0.12),
                    random.nextDouble(-0.045, 0.045),
                    random.nextDouble(0.10, 0.18),
                    random.nextDouble(-0.045, 0.045)
            );
        }
    }

    /**
     * Scatters count shards in random horizontal directions with a vertical part between -0.55 and
     * 0.75, normalised and scaled to 70%–125% of speed, so bursts lean slightly upward.
     */
    private static void spawnShardBurst(ClientLevel level, double centerX, double centerY, double centerZ, int count, double speed) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble(0.0, Math.PI * 2.0);
            double vertical = random.nextDouble(-0.55, 0.75);
            Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle));
            if (direction.m_82556_() <= 0.0001) {
                direction = new Vec3(1, 0, 0);
            }
            direction = direction.m_82541_().m_82490_(speed * random.nextDouble(0.70, 1.25));
            level.m_7106_(
                    ModParticles.RESONANCE_SHARD,
                    centerX + random.nextDouble(-0.12, 0.12),
                    centerY + random.nextDouble(-0.18, 0.18),
                    centerZ + random.nextDouble(-0.12, 0.12),
                    direction.f_82479_,
                    direction.f_82480_,
                    direction.f_82481_
            );
        }
    }

    /**
     * Splits the clamped ratio into five bands of 0.2; each band's lower bound belongs to the
     * higher stage, so exactly 0.20 is stage 2 and 0.80 or above is stage 5.
     */
    private static int getBuildStage(float ratio) {
        if (ratio < 0.20F) return 1;
        if (ratio < 0.40F) return 2;
        if (ratio < 0.60F) return 3;
        if (ratio < 0.80F) return 4;
        return 5;
    }

    /**
     * Empties every remembered per-id value on logout so nothing carries into the next session;
     * ResonanceClientState clears its own maps on the same event.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        LAST_STAGE.clear();
        LAST_DAMAGE.clear();
        SEEN_ACTIVE.clear();
        DROP_WARNING_PLAYED.clear();
    }
}
