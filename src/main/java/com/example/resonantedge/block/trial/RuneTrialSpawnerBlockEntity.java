/*
 * Runs the server side of a rune trial spawner block as a phase machine: IDLE, then CHARGING and
 * ACTIVE waves, then REWARD, then COOLDOWN and back to IDLE. serverTick acts once every 20 game
 * ticks. It detects nearby players, spawns tagged mobs up to a target count, and counts kills
 * reported through defeated. On a regular spawner it then hands out loot one stack per pass. On a
 * chain spawner the players instead pick, during REWARD, whether to continue to the next of five
 * stages or claim the rewards banked so far. All progress, banked rewards and tracked ids are
 * saved to and loaded from NBT, and the same tag is sent to clients for the display.
 */
package com.example.resonantedge.block.trial;

import com.example.resonantedge.advancement.ResonantAdvancements;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.skill.RuneAcquisition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-side state of a rune trial spawner: waves, chain stages and rewards. */
public final class RuneTrialSpawnerBlockEntity extends BlockEntity {
    /**
     * Key under which each spawned mob's persistent data stores its origin position and round id,
     * so a kill can be matched back to this spawner and round.
     */
    static final String MOB_TAG = "ResonantEdgeRuneTrial";
    /**
     * Cycled by cycleFamily and saved by name rather than by index, so the saved value does not
     * depend on the array order.
     */
    static final String[] FAMILIES = { "wooden", "stone", "iron", "golden", "diamond", "netherite" };
    /**
     * Cooldown after a finished trial, in game ticks; at 20 ticks per second this is 30 minutes.
     */
    static final long COOLDOWN_TICKS = 36_000L;
    private Phase phase = Phase.IDLE;
    private int family;
    /**
     * Identifies the current round; startRound replaces it, so mobs and choice requests carrying
     * an older id no longer match.
     */
    private UUID round = UUID.randomUUID();
    /**
     * participants holds the player ids of the run, at most four, and mobs holds the ids of
     * spawned mobs still counted as alive.
     */
    private final Set<UUID> participants = new LinkedHashSet<>(), mobs = new LinkedHashSet<>();
    /**
     * Wave size for the current round; ACTIVE ends once defeated reaches it and no tracked mob
     * remains.
     */
    private int target;
    private int spawned;
    private int defeated;
    /**
     * Grows by 20 on each serverTick pass with no participant nearby and resets to 0 when one
     * returns.
     */
    private int absentTicks;
    /**
     * Game time before which CHARGING and ACTIVE make no progress; it paces both the charge-up and
     * the spawns.
     */
    private long nextAction;
    private long startedAt;
    private long cooldownUntil;
    /**
     * Regular-spawner mob variant for the next spawn, kept ahead of time so the displayed mob
     * matches what spawns; -1 means none has been chosen yet.
     */
    private int nextMobVariant = -1;
    /**
     * Both trial flags are set only from the saved tag here; the first narrows the regular
     * variants to two, the second changes chain waves, rewards and equipment.
     */
    private boolean netherStructureSkeletonTrial;
    private boolean netherStructure02ChainTrial;
    /**
     * chainStage runs from 1 to 5. nextChainTarget is the wave size already rolled for the next
     * stage, with 0 meaning it has not been rolled yet.
     */
    private int chainStage = 1, nextChainTarget;
    private boolean chainKeyGranted;
    /**
     * Highest chain stage whose rewards have already been added to bankedRewards;
     * prepareChainRewards banks only the stages above it.
     */
    private int rewardStage;
    /**
     * Per-participant chain rewards, collected stage by stage and dropped all at once by
     * claimChainReward.
     */
    private final Map<UUID, List<ItemStack>> bankedRewards = new LinkedHashMap<>();
    /**
     * Queue of regular-trial loot, drained front first by one stack per serverTick pass during
     * COOLDOWN.
     */
    private final List<PendingTrialReward> pendingTrialRewards = new ArrayList<>();
    private Entity displayEntity;
    /**
     * Cached preview entities for the next chain wave, indexed by the ordinal of
     * ChainTrialWaves.Kind.
     */
    private final Entity[] nextWavePreview = new Entity[ChainTrialWaves.Kind.values().length];

    public RuneTrialSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(RuneTrials.ENTITY.get(), pos, state);
    }

    /**
     * Called every tick but does work only when game time is a multiple of 20, so every tick count
     * used below, such as 600 absent ticks or 12,000 ticks of run time, is reached in steps of 20.
     */
    public void serverTick() {
        if (!(f_58857_ instanceof ServerLevel server) || server.m_46467_() % 20L != 0L)
            return;
        long now = server.m_46467_();
        // Cooldown is handled first: queued rewards are ejected one per pass, and the timer is
        // checked only once the queue is empty. This is why reward() stretches cooldownUntil by
        // the queue length.
        if (phase == Phase.COOLDOWN) {
            if (!pendingTrialRewards.isEmpty()) {
                ejectNextTrialReward(server);
                return;
            }
            if (now >= cooldownUntil)
                changePhase(Phase.IDLE);
            else {
                // The lid can still be open when the phase went to COOLDOWN from REWARD, so it is
                // closed here with a sound.
                if (m_58900_().m_61143_(RuneTrialSpawnerBlock.OPEN)) {
                    server.m_7731_(f_58858_, m_58900_().m_61124_(RuneTrialSpawnerBlock.OPEN, false), 3);
                    sound(server, ModSounds.TRIAL_CLOSE.get(), 1F, 1F);
                }
                particles(server, false);
            }
            return;
        }
        // On peaceful difficulty any running trial is aborted; an idle spawner just waits.
        if (server.m_46791_() == Difficulty.PEACEFUL) {
            if (phase != Phase.IDLE)
                abort(server);
            return;
        }
        if (phase == Phase.IDLE) {
            // Starting a trial needs a living player within 14 blocks who is neither in creative
            // nor a spectator and has a clear line from the block. At most four such players are
            // taken.
            List<ServerPlayer> found = server.m_6907_().stream().filter(player -> eligible(player, 14D) && visible(player)).limit(4).toList();
            if (!found.isEmpty()) {
                if (isChainSpawner()) {
                    // A new chain run always starts at stage 1 with the key flag cleared. It calls
                    // startRound directly, since begin adds only the phase and difficulty guard.
                    chainStage = 1;
                    chainKeyGranted = false;
                    startRound(server, found, true);
                } else
                    begin(server, found);
            }
            return;
        }
        // Once running, players stay in the trial while they are within the larger 24-block range;
        // line of sight is no longer required.
        List<ServerPlayer> active = currentParticipants(server);
        // Banks chain rewards on each pass in REWARD; the guard inside prepareChainRewards makes
        // repeated calls do nothing.
        if (phase == Phase.REWARD && isChainSpawner())
            prepareChainRewards(server);
        absentTicks = active.isEmpty() ? absentTicks + 20 : 0;
        // Aborts after 30 passes without a participant in range (600 ticks), or after 12,000 ticks
        // since the round started, whatever the phase.
        if (absentTicks >= 600 || now - startedAt >= 12_000L) {
            abort(server);
            return;
        }
        m_6596_();
        particles(server, true);
        if (phase == Phase.ACTIVE && now % 100L == 0L)
            sound(server, ModSounds.TRIAL_AMBIENT.get(), 0.35F, 1F);
        if (active.isEmpty())
            return;
        if (phase == Phase.CHARGING && now >= nextAction)
            changePhase(Phase.ACTIVE);
        if (phase == Phase.ACTIVE && now >= nextAction) {
            nextAction = now + 40L;
            // Caps the mobs alive at once at one more than the participant count. For example, 2
            // participants allow 3 mobs, and at most one spawn is attempted every 40 ticks.
            if (spawned < target && mobs.size() < 2 + participants.size() - 1)
                spawnOne(server, active);
            // A wave is cleared only when the kill count reaches the target and every tracked mob
            // is gone, including mobs removed outside a kill.
            if (defeated >= target && mobs.isEmpty()) {
                changePhase(Phase.REWARD);
                if (isChainSpawner())
                    prepareChainRewards(server);
                sound(server, ModSounds.TRIAL_OPEN.get(), 1F, 1F);
                if (isChainSpawner()) {
                    nextAction = now + 40L;
                    if (chainStage < 5) {
                        // Rolls the next stage's wave size now, so the preview from nextEnemies
                        // and the later startRound use the same number.
                        nextChainTarget = ChainTrialWaves.count(chainStage + 1, participants.size(), server.f_46441_, netherStructure02ChainTrial);
                        m_6596_();
                    }
                    // Finishing the fifth stage awards the chain advancements once; the player
                    // still has to claim the rewards.
                    if (chainStage == 5)
                        grantChainKeys(server);
                } else
                    nextAction = now + 20L;
            }
        } else if (phase == Phase.REWARD && !isChainSpawner() && now >= nextAction)
            reward(server, active);
    }

    /**
     * Compares squared distances, so maxDistance 14 means within 14 blocks of the block centre.
     */
    private boolean eligible(Player player, double maxDistance) {
        return player.m_6084_() && !player.m_7500_() && !player.m_5833_() && player.m_20238_(Vec3.m_82512_(f_58858_)) <= maxDistance * maxDistance;
    }

    /**
     * Traces from 0.6 above the block centre to the player's eye against block colliders, ignoring
     * fluids; any block hit counts as not visible.
     */
    private boolean visible(Player player) {
        var hit = f_58857_.m_45547_(new ClipContext(Vec3.m_82512_(f_58858_).m_82520_(0D, 0.6D, 0D), player.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private List<ServerPlayer> currentParticipants(ServerLevel server) {
        return server.m_6907_().stream().filter(player -> participants.contains(player.m_20148_()) && eligible(player, 24D)).toList();
    }

    /**
     * Entry point for starting a regular trial; it does nothing unless the spawner is idle,
     * players were found and the difficulty is not peaceful.
     */
    void begin(ServerLevel server, List<ServerPlayer> found) {
        if (phase != Phase.IDLE || found.isEmpty() || server.m_46791_() == Difficulty.PEACEFUL)
            return;
        startRound(server, found, true);
    }

    /**
     * newRun false is used by continueChain: participants and banked rewards carry over and only
     * the wave state resets. newRun true starts fresh with at most four players from the list.
     */
    private void startRound(ServerLevel server, List<ServerPlayer> found, boolean newRun) {
        round = UUID.randomUUID();
        if (newRun) {
            bankedRewards.clear();
            rewardStage = 0;
            participants.clear();
            found.stream().limit(4).forEach(player -> participants.add(player.m_20148_()));
            if (isChainSpawner())
                nextChainTarget = 0;
        }
        mobs.clear();
        // Regular spawners pick their first variant now; chain spawners take their mob kinds from
        // ChainTrialWaves instead.
        nextMobVariant = isChainSpawner() ? -1 : server.f_46441_.m_188503_(regularMobVariantCount());
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        // Chain waves reuse the pre-rolled next-stage count when there is one. Regular waves are 6
        // to 10 plus 2 per extra participant; for example, 3 participants give 10 to 14.
        target = isChainSpawner()
                ? (nextChainTarget > 0 ? nextChainTarget : ChainTrialWaves.count(chainStage, participants.size(), server.f_46441_, netherStructure02ChainTrial))
                : 6 + server.f_46441_.m_188503_(5) + 2 * (participants.size() - 1);
        // Cleared after use so a later new run cannot pick up a stale count.
        nextChainTarget = 0;
        absentTicks = 0;
        defeated = 0;
        spawned = 0;
        startedAt = server.m_46467_();
        // The first spawn can happen no earlier than 40 ticks after the start, when CHARGING turns
        // into ACTIVE.
        nextAction = startedAt + 40L;
        changePhase(Phase.CHARGING);
        if (isChainSpawner()) {
        }
        sound(server, ModSounds.TRIAL_DETECT.get(), 1F, 1F);
        for (ServerPlayer player : found) {
            Vec3 start = player.m_20182_().m_82520_(0D, 0.7D, 0D), end = Vec3.m_82512_(f_58858_);
            for (int i = 0; i < 12; i++) {
                // Each detected player gets 12 detection particles from a jittered point near the
                // body. The particle's motion is the full vector to the block centre, so the
                // particles travel toward the spawner.
                Vec3 from = start.m_82520_((server.f_46441_.m_188500_() - 0.5D) * 0.5D, server.f_46441_.m_188500_() * 0.5D, (server.f_46441_.m_188500_() - 0.5D) * 0.5D);
                Vec3 delta = end.m_82546_(from);
                server.m_8767_(TrialParticles.DETECTION.get(), from.f_82479_, from.f_82480_, from.f_82481_, 0, delta.f_82479_, delta.f_82480_, delta.f_82481_, 1D);
            }
        }
    }

    /** Returns true when this block consumed the interaction as a chain-stage choice. */
    public boolean handleChainChoice(Player player) {
        // Returns true for any player while a chain spawner is in REWARD, so even a player not
        // taking part has the interaction consumed without effect. A participant who sneaks, or
        // who is at stage 5, claims the rewards; otherwise the chain continues.
        if (!isChainSpawner() || phase != Phase.REWARD)
            return false;
        if (participants.contains(player.m_20148_()) && eligible(player, 24D))
            if (player.m_6144_() || chainStage == 5)
                choose(player, round, chainStage, false);
            else
                choose(player, round, chainStage, true);
        return true;
    }

    public boolean showChainPreview(Player player) {
        return isChainSpawner() && phase == Phase.REWARD && participants.contains(player.m_20148_()) && eligible(player, 24D);
    }

    public int chainStage() {
        return chainStage;
    }

    public int participantCount() {
        return participants.size();
    }

    /**
     * In REWARD the current stage has been cleared; in CHARGING or ACTIVE only the stages before
     * it have.
     */
    public int completedChainStages() {
        if (!isChainSpawner() || phase == Phase.IDLE || phase == Phase.COOLDOWN)
            return 0;
        return phase == Phase.REWARD ? chainStage : chainStage - 1;
    }

    public boolean chainSpawner() {
        return isChainSpawner();
    }

    /**
     * Shows nothing once stage 5 is reached or outside REWARD, since there is no next wave to
     * preview.
     */
    public Entity nextWaveDisplayEntity() {
        if (f_58857_ == null || chainStage >= 5 || phase != Phase.REWARD)
            return null;
        // Cycle through the enemy kinds of the next wave, switching every 60 ticks.
        int[] counts = nextEnemies();
        java.util.List<Integer> visible = new java.util.ArrayList<>();
        for (int i = 0; i < counts.length; i++)
            if (counts[i] > 0)
                visible.add(i);
        if (visible.isEmpty())
            return null;
        // For example, at game time 185 the cycle is 3; with two kinds present, 3 % 2 selects the
        // second one.
        long cycle = f_58857_.m_46467_() / 60L;
        int index = visible.get((int) (cycle % visible.size()));
        // Each kind's preview entity is created once and then reused.
        if (nextWavePreview[index] == null) {
            ChainTrialWaves.Kind kind = ChainTrialWaves.Kind.values()[index];
            var mob = ChainTrialWaves.type(kind).m_20615_(f_58857_);
            // Nether structure 02 previews stay unequipped.
            if (mob != null && !netherStructure02ChainTrial)
                ChainTrialWaves.equip(mob, kind, f_58857_.m_213780_());
            nextWavePreview[index] = mob;
        }
        return nextWavePreview[index];
    }

    public List<ItemStack> previewRewards(Player player) {
        // Returns copies so callers cannot change the banked stacks.
        return bankedRewards.getOrDefault(player.m_20148_(), List.of()).stream().map(ItemStack::m_41777_).toList();
    }

    public int[] nextEnemies() {
        var counts = new int[ChainTrialWaves.Kind.values().length];
        // Counts each kind in the wave of the stage after the current one. It uses the rolled
        // count if there is one, otherwise the minimum count for that stage and party size; at
        // stage 5 every count stays 0.
        int lookahead = chainStage + 1;
        int count = nextChainTarget > 0 ? nextChainTarget : ChainTrialWaves.minimumCount(lookahead, participants.size(), netherStructure02ChainTrial);
        if (chainStage < 5)
            for (int i = 0; i < count; i++)
                counts[ChainTrialWaves.kind(lookahead, i, netherStructure02ChainTrial).ordinal()]++;
        return counts;
    }

    /**
     * Binds a choice to one round and stage, so a request made before the chain moved on, or by a
     * player who left the run or is out of range, is rejected.
     */
    boolean validChoice(Player player, UUID expectedRound, int expectedStage) {
        return isChainSpawner() && phase == Phase.REWARD && round.equals(expectedRound) && chainStage == expectedStage && participants.contains(player.m_20148_()) && eligible(player, 24D);
    }

    boolean choose(Player player, UUID expectedRound, int expectedStage, boolean continueRound) {
        // Continuing is refused at stage 5, so the only choice left there is to claim.
        if (!validChoice(player, expectedRound, expectedStage) || (continueRound && chainStage >= 5))
            return false;
        if (f_58857_ instanceof ServerLevel server)
            prepareChainRewards(server);
        if (continueRound)
            continueChain(player);
        else
            claimChainReward(player);
        return true;
    }

    void prepareChainRewards(ServerLevel server) {
        // Adds every stage between rewardStage and chainStage. For example, with rewardStage 2 and
        // chainStage 4, each participant gets the stage 3 and stage 4 rewards, and rewardStage
        // becomes 4.
        if (rewardStage >= chainStage)
            return;
        for (UUID uuid : participants) {
            List<ItemStack> banked = bankedRewards.computeIfAbsent(uuid, unused -> new ArrayList<>());
            for (int completed = rewardStage; completed < chainStage; completed++)
                banked.addAll(ChainTrialWaves.rewards(completed + 1, server.f_46441_, netherStructure02ChainTrial));
        }
        rewardStage = chainStage;
        m_6596_();
        // Sends the block update so clients see the new banked rewards through the update tag.
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    private void continueChain(Player requester) {
        if (!(f_58857_ instanceof ServerLevel server) || phase != Phase.REWARD || chainStage >= 5)
            return;
        List<ServerPlayer> active = currentParticipants(server);
        if (active.isEmpty())
            return;
        // Increments the stage before startRound, which then uses nextChainTarget, rolled for this
        // stage when the previous wave was cleared.
        chainStage++;
        startRound(server, active, false);
    }

    private void claimChainReward(Player player) {
        if (!(f_58857_ instanceof ServerLevel server) || phase != Phase.REWARD)
            return;
        List<ServerPlayer> active = currentParticipants(server);
        if (active.isEmpty())
            return;
        prepareChainRewards(server);
        // Switching to COOLDOWN from REWARD keeps the lid open; the next serverTick pass in
        // cooldown closes it.
        cooldownUntil = server.m_46467_() + COOLDOWN_TICKS;
        changePhase(Phase.COOLDOWN);
        // Only participants still in range get their banked items. The whole map is cleared
        // afterwards, so banked items of absent participants are not dropped.
        for (ServerPlayer rewarded : active)
            for (ItemStack reward : bankedRewards.getOrDefault(rewarded.m_20148_(), List.of())) {
                ItemEntity item = new ItemEntity(server, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.15D, f_58858_.m_123343_() + 0.5D, reward.m_41777_());
                // Throws each item horizontally toward the receiving player at 0.18 speed with an
                // upward push of 0.30; the vertical difference is removed before normalising.
                Vec3 toward = rewarded.m_20182_().m_82546_(Vec3.m_82512_(f_58858_)).m_82542_(1D, 0D, 1D).m_82541_();
                item.m_20334_(toward.f_82479_ * 0.18D, 0.30D, toward.f_82481_ * 0.18D);
                item.m_32060_();
                server.m_7967_(item);
            }
        // Resets all chain progress so the next IDLE detection starts again from stage 1.
        bankedRewards.clear();
        rewardStage = 0;
        chainStage = 1;
        nextChainTarget = 0;
        chainKeyGranted = false;
        m_6596_();
        particles(server, true);
        sound(server, ModSounds.TRIAL_EJECT.get(), 1F, 1F);
    }

    private void grantChainKeys(ServerLevel server) {
        // The flag keeps a stage-5 clear from awarding more than once, because clearing the wave
        // path can be reached on several passes.
        if (chainKeyGranted)
            return;
        chainKeyGranted = true;
        for (ServerPlayer player : currentParticipants(server)) {
            ResonantAdvancements.award(player, "chain_trial");
            if (netherStructure02ChainTrial)
                ResonantAdvancements.award(player, "nether_chain_trial");
        }
        m_6596_();
    }

    boolean spawnOne(ServerLevel server, List<ServerPlayer> active) {
        if ((phase != Phase.ACTIVE && phase != Phase.CHARGING) || spawned >= target || active.isEmpty())
            return false;
        // Chain spawners take the mob kind from the stage and the index of this spawn, so each
        // stage spawns its kinds in a fixed order.
        ChainTrialWaves.Kind waveKind = isChainSpawner() ? ChainTrialWaves.kind(chainStage, spawned, netherStructure02ChainTrial) : null;
        // Only one piglin brute of a nether structure 02 chain trial may be alive at a time.
        if (netherStructure02ChainTrial && waveKind == ChainTrialWaves.Kind.PIGLIN_BRUTE && hasActiveNetherBrute(server))
            return false;
        EntityType<? extends Mob> type = isChainSpawner() ? ChainTrialWaves.type(waveKind)
                : regularTrialMobType(nextMobVariant < 0 ? (nextMobVariant = server.f_46441_.m_188503_(regularMobVariantCount())) : nextMobVariant, netherStructureSkeletonTrial);
        // Tries up to 24 random positions up to 4 blocks away horizontally and 1 vertically. A
        // position needs a loaded chunk, a sturdy top face below it, and passing the level's
        // checks on the mob and its bounding box.
        for (int attempt = 0; attempt < 24; ++attempt) {
            BlockPos center = f_58858_.m_7918_(server.f_46441_.m_188503_(9) - 4, server.f_46441_.m_188503_(3) - 1, server.f_46441_.m_188503_(9) - 4);
            if (!server.m_46805_(center))
                continue;
            if (server.m_8055_(center.m_7495_()).m_60783_(server, center.m_7495_(), Direction.UP)) {
                Mob mob = type.m_20615_(server);
                // A type that yields no entity ends the whole attempt rather than trying other
                // positions.
                if (mob == null)
                    return false;
                mob.m_7678_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, server.f_46441_.m_188501_() * 360F, 0F);
                if (!server.m_45786_(mob) || server.m_46855_(mob.m_20191_()))
                    continue;
                // Skips positions too close to any active participant.
                if (active.stream().anyMatch(player -> player.m_20280_(mob) < 4D))
                    continue;
                mob.m_6518_(server, server.m_6436_(center), MobSpawnType.SPAWNER, null, null);
                mob.m_21530_();
                mob.m_21553_(false);
                if (!isChainSpawner()) {
                    // Head armor that never drops.
                    mob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
                    mob.m_21409_(EquipmentSlot.HEAD, 0F);
                }
                if (isChainSpawner()) {
                    // Nether structure 02 chain trials spawn unequipped mobs that drop no equipment.
                    if (netherStructure02ChainTrial)
                        for (EquipmentSlot slot : EquipmentSlot.values())
                            mob.m_21409_(slot, 0F);
                    else
                        ChainTrialWaves.equip(mob, waveKind, server.f_46441_);
                } else if (type == EntityType.f_20501_)
                    equipRegularTrialZombie(mob, server);
                mob.m_6710_(active.get(server.f_46441_.m_188503_(active.size())));
                CompoundTag tag = new CompoundTag();
                // Tags the mob with this spawner's packed position and the round id; owns and
                // defeated later match against the round.
                tag.m_128356_("Origin", f_58858_.m_121878_());
                tag.m_128362_("Round", round);
                mob.getPersistentData().m_128365_(MOB_TAG, tag);
                // The id is tracked before adding the mob to the level and removed again if adding
                // fails, so a spawned mob is never left untracked.
                mobs.add(mob.m_20148_());
                if (server.m_7967_(mob)) {
                    spawned++;
                    if (!isChainSpawner()) {
                        // After each regular spawn a new variant is rolled and a block update is
                        // sent, so the client display shows the next mob.
                        nextMobVariant = server.f_46441_.m_188503_(regularMobVariantCount());
                        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
                    }
                    m_6596_();
                    server.m_8767_(ParticleTypes.f_123744_, center.m_123341_() + 0.5D, center.m_123342_() + 0.8D, center.m_123343_() + 0.5D, 16, 0.3D, 0.5D, 0.3D, 0.02D);
                    server.m_8767_(ParticleTypes.f_123759_, center.m_123341_() + 0.5D, center.m_123342_() + 0.8D, center.m_123343_() + 0.5D, 10, 0.3D, 0.5D, 0.3D, 0.02D);
                    sound(server, ModSounds.TRIAL_SPAWN.get(), 1F, 1F);
                    return true;
                }
                mobs.remove(mob.m_20148_());
            }
        }
        return false;
    }

    private boolean hasActiveNetherBrute(ServerLevel server) {
        for (UUID id : mobs)
            if (server.m_8791_(id) instanceof PiglinBrute brute && brute.m_6084_())
                return true;
        return false;
    }

    private static void equipRegularTrialZombie(Mob mob, ServerLevel server) {
        // Usually a sword; sometimes one armor piece that never drops.
        if (server.f_46441_.m_188501_() < 0.85F) {
            ItemStack weapon = switch (server.f_46441_.m_188503_(4)) {
                case 0 -> new ItemStack(Items.f_42420_);
                case 1 -> new ItemStack(Items.f_42425_);
                case 2 -> new ItemStack(Items.f_42383_);
                default -> new ItemStack(Items.f_42386_);
            };
            mob.m_8061_(EquipmentSlot.MAINHAND, weapon);
        }
        if (server.f_46441_.m_188501_() < 0.50F) {
            EquipmentSlot slot = switch (server.f_46441_.m_188503_(3)) {
                case 0 -> EquipmentSlot.CHEST;
                case 1 -> EquipmentSlot.LEGS;
                default -> EquipmentSlot.FEET;
            };
            ItemStack armor = switch (slot) {
                case CHEST -> new ItemStack(Items.f_42469_);
                case LEGS -> new ItemStack(Items.f_42470_);
                default -> new ItemStack(Items.f_42471_);
            };
            mob.m_8061_(slot, armor);
            mob.m_21409_(slot, 0F);
        }
    }

    /**
     * Counts a mob only while waves are running and only for the current round; mobs from an
     * aborted or earlier round never count as kills.
     */
    boolean owns(UUID mob, UUID expectedRound) {
        return (phase == Phase.CHARGING || phase == Phase.ACTIVE) && round.equals(expectedRound) && mobs.contains(mob);
    }

    void defeated(UUID mob, UUID expectedRound) {
        if (!owns(mob, expectedRound))
            return;
        mobs.remove(mob);
        defeated++;
        m_6596_();
    }

    private void reward(ServerLevel server, List<ServerPlayer> active) {
        // Sets the cooldown before changing phase so the lid stays open on the way into COOLDOWN,
        // then closes on the next pass.
        cooldownUntil = server.m_46467_() + COOLDOWN_TICKS;
        changePhase(Phase.COOLDOWN);
        for (ServerPlayer player : active)
            ResonantAdvancements.award(player, "rune_trial");
        queueStandardTrialRewards(server, active);
        // Adds 20 ticks per queued stack, because each pass ejects one stack and the cooldown
        // timer is not checked while the queue has items. For example, 9 queued stacks add 180
        // ticks.
        cooldownUntil += pendingTrialRewards.size() * 20L;
        if (!pendingTrialRewards.isEmpty())
            ejectNextTrialReward(server);
        m_6596_();
        for (ServerPlayer player : active) {
        }
    }

    private void queueStandardTrialRewards(ServerLevel server, List<ServerPlayer> active) {
        // The loot table path depends on the realm reported by RuneAcquisition for this level.
        // Each active player gets three separate rolls, using their own loot parameters.
        LootTable table = server.m_7654_().m_278653_().m_278676_(ResourceLocation.fromNamespaceAndPath(
                "resonantedge", "standard_trial/" + RuneAcquisition.realm(server)));
        for (ServerPlayer player : active) {
            LootParams params = new LootParams.Builder(server).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_))
                    .m_287286_(LootContextParams.f_81455_, player).m_287235_(LootContextParamSets.f_81411_);
            for (int roll = 0; roll < 3; ++roll)
                table.m_287195_(params).forEach(stack -> pendingTrialRewards.add(new PendingTrialReward(player.m_20148_(), stack.m_41777_())));
        }
    }

    private void ejectNextTrialReward(ServerLevel server) {
        // Takes from the front, so stacks leave in the order they were queued. The caller must
        // make sure the queue is not empty.
        PendingTrialReward next = pendingTrialRewards.remove(0);
        ItemEntity item = new ItemEntity(server, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.2D, f_58858_.m_123343_() + 0.5D, next.stack().m_41777_());
        // Pops each item out in a random horizontal direction at a speed between 0.06 and 0.085,
        // with an upward push of 0.40.
        double angle = server.f_46441_.m_188500_() * 2D * Math.PI;
        double speed = 0.06D + server.f_46441_.m_188500_() * 0.025D;
        item.m_20334_(Math.cos(angle) * speed, 0.40D, Math.sin(angle) * speed);
        item.m_32060_();
        server.m_7967_(item);
        sound(server, ModSounds.TRIAL_EJECT.get(), 1F, 1F);
        server.m_8767_(ParticleTypes.f_175834_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.05D, f_58858_.m_123343_() + 0.5D, 12, 0.18D, 0.04D, 0.18D, 0.015D);
        server.m_8767_(ParticleTypes.f_123762_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.05D, f_58858_.m_123343_() + 0.5D, 6, 0.14D, 0.04D, 0.14D, 0.025D);
        m_6596_();
    }

    int pendingTrialRewardCount() {
        return pendingTrialRewards.size();
    }

    /**
     * Drops every mob, queued and banked reward and the banked stage, then enters a short 200-tick
     * cooldown instead of the full one.
     */
    private void abort(ServerLevel server) {
        discardMobs();
        pendingTrialRewards.clear();
        bankedRewards.clear();
        rewardStage = 0;
        bankedRewards.clear();
        rewardStage = 0;
        cooldownUntil = server.m_46467_() + 200L;
        changePhase(Phase.COOLDOWN);
    }

    /**
     * Iterates over a copy of the ids because removing entities and clearing the set must not
     * change the collection being looped over.
     */
    public void discardMobs() {
        if (f_58857_ instanceof ServerLevel server)
            for (UUID id : new ArrayList<>(mobs)) {
                Entity entity = server.m_8791_(id);
                if (entity != null)
                    entity.m_146870_();
            }
        mobs.clear();
        m_6596_();
    }

    /**
     * Updates the block state only while the block is still one of the two spawner blocks. It is
     * lit in CHARGING, ACTIVE and REWARD, and open in REWARD and in a COOLDOWN entered directly
     * from REWARD.
     */
    private void changePhase(Phase next) {
        Phase old = phase;
        phase = next;
        m_6596_();
        if (f_58857_ != null && (m_58900_().m_60713_(RuneTrials.BLOCK.get()) || m_58900_().m_60713_(RuneTrials.CHAIN_BLOCK.get()))) {
            boolean lit = next == Phase.CHARGING || next == Phase.ACTIVE || next == Phase.REWARD;
            boolean open = next == Phase.REWARD || (next == Phase.COOLDOWN && old == Phase.REWARD);
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(RuneTrialSpawnerBlock.LIT, lit).m_61124_(RuneTrialSpawnerBlock.OPEN, open), 3);
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private void particles(ServerLevel server, boolean active) {
        // Regular spawners show no particles while waiting to hand out rewards.
        if (!isChainSpawner() && phase == Phase.REWARD)
            return;
        // Inactive passes use one kind at a rate of 1 per pass. Active passes emit 4 per pass,
        // with the kind chosen by phase: CHARGING, REWARD or COOLDOWN, and everything else.
        SimpleParticleType particle = !active ? ParticleTypes.f_123762_
                : phase == Phase.CHARGING ? ParticleTypes.f_175834_
                : phase == Phase.REWARD || phase == Phase.COOLDOWN ? ParticleTypes.f_123810_ : ParticleTypes.f_123744_;
        server.m_8767_(particle, f_58858_.m_123341_() + .5D, f_58858_.m_123342_() + 1.1D, f_58858_.m_123343_() + .5D, active ? 4 : 1, .22D, .10D, .22D, .01D);
    }

    private void sound(ServerLevel server, SoundEvent sound, float volume, float pitch) {
        server.m_5594_(null, f_58858_, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Only idle spawners can change family, which wraps from the last family back to the first.
     * The cached display entity is cleared so it is rebuilt.
     */
    public void cycleFamily(Player player) {
        if (phase != Phase.IDLE)
            return;
        family = (family + 1) % FAMILIES.length;
        displayEntity = null;
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        showStatus(player);
    }

    public void showStatus(Player player) {
        Component familyName = Component.m_237115_("message.resonantedge.trial_family." + FAMILIES[family]);
        Component phaseName = Component.m_237115_("message.resonantedge.trial_phase." + phase.name().toLowerCase(Locale.ROOT));
        long now = f_58857_ == null ? 0L : f_58857_.m_46467_();
        if (phase == Phase.ACTIVE)
            player.m_5661_(Component.m_237110_("message.resonantedge.trial_status.progress", familyName, phaseName, defeated, target), true);
        else if (phase == Phase.COOLDOWN && cooldownUntil > now) {
            // Remaining ticks shown as minutes and seconds, rounded up to the next second.
            long seconds = (cooldownUntil - now + 19L) / 20L;
            player.m_5661_(Component.m_237110_("message.resonantedge.trial_status.cooldown", familyName, phaseName, seconds / 60L, String.format(Locale.ROOT, "%02d", seconds % 60L)), true);
        } else
            player.m_5661_(Component.m_237110_("message.resonantedge.trial_status", familyName, phaseName), true);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes the full state, including banked and pending rewards and tracked ids, so a trial
        // resumes after a reload.
        super.m_183515_(tag);
        tag.m_128359_("Phase", phase.name());
        tag.m_128359_("RuneFamily", FAMILIES[family]);
        tag.m_128362_("Round", round);
        tag.m_128405_("Target", target);
        tag.m_128405_("Spawned", spawned);
        tag.m_128405_("Defeated", defeated);
        tag.m_128405_("AbsentTicks", absentTicks);
        tag.m_128356_("NextAction", nextAction);
        tag.m_128356_("StartedAt", startedAt);
        tag.m_128356_("CooldownUntil", cooldownUntil);
        tag.m_128405_("NextMobVariant", nextMobVariant);
        tag.m_128379_("NetherStructureSkeletonTrial", netherStructureSkeletonTrial);
        tag.m_128379_("NetherStructure02ChainTrial", netherStructure02ChainTrial);
        tag.m_128405_("ChainStage", chainStage);
        tag.m_128405_("NextChainTarget", nextChainTarget);
        tag.m_128379_("ChainKeyGranted", chainKeyGranted);
        tag.m_128405_("RewardStage", rewardStage);
        ListTag banked = new ListTag();
        bankedRewards.forEach((uuid, items) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", uuid);
            ListTag encoded = new ListTag();
            items.forEach(item -> encoded.add(item.m_41739_(new CompoundTag())));
            entry.m_128365_("Items", encoded);
            banked.add(entry);
        });
        tag.m_128365_("BankedRewards", banked);
        ListTag pending = new ListTag();
        for (PendingTrialReward reward : pendingTrialRewards) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", reward.playerId());
            entry.m_128365_("Item", reward.stack().m_41739_(new CompoundTag()));
            pending.add(entry);
        }
        tag.m_128365_("PendingTrialRewards", pending);
        tag.m_128365_("Participants", saveIds(participants));
        tag.m_128365_("Mobs", saveIds(mobs));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The cached display entity is dropped so it is rebuilt for the loaded state.
        displayEntity = null;
        try {
            // An unknown or missing phase name falls back to IDLE.
            phase = Phase.valueOf(tag.m_128461_("Phase"));
        } catch (IllegalArgumentException ignored) {
            phase = Phase.IDLE;
        }
        // An unknown family name leaves the first family selected.
        family = 0;
        for (int i = 0; i < FAMILIES.length; ++i)
            if (FAMILIES[i].equals(tag.m_128461_("RuneFamily")))
                family = i;
        round = tag.m_128403_("Round") ? tag.m_128342_("Round") : UUID.randomUUID();
        target = tag.m_128451_("Target");
        spawned = tag.m_128451_("Spawned");
        defeated = tag.m_128451_("Defeated");
        absentTicks = tag.m_128451_("AbsentTicks");
        nextAction = tag.m_128454_("NextAction");
        startedAt = tag.m_128454_("StartedAt");
        cooldownUntil = tag.m_128454_("CooldownUntil");
        // Checked for presence, so a missing key gives -1 (no variant chosen) instead of the
        // numeric default, which would be a valid variant. Out-of-range values are reset to -1 as
        // well.
        nextMobVariant = tag.m_128441_("NextMobVariant") ? tag.m_128451_("NextMobVariant") : -1;
        netherStructureSkeletonTrial = tag.m_128471_("NetherStructureSkeletonTrial");
        netherStructure02ChainTrial = tag.m_128471_("NetherStructure02ChainTrial");
        if (nextMobVariant < -1 || nextMobVariant >= regularMobVariantCount())
            nextMobVariant = -1;
        // Clamps the stage into 1 to 5, and rewardStage into 0 to that stage, so
        // prepareChainRewards never banks stages that do not exist.
        chainStage = Math.max(1, Math.min(5, tag.m_128451_("ChainStage")));
        nextChainTarget = Math.max(0, tag.m_128451_("NextChainTarget"));
        chainKeyGranted = tag.m_128471_("ChainKeyGranted");
        rewardStage = Math.max(0, Math.min(chainStage, tag.m_128451_("RewardStage")));
        bankedRewards.clear();
        // Entries without a player id are skipped. Pending rewards also skip stacks that read back
        // as empty.
        for (Tag raw : tag.m_128437_("BankedRewards", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (!entry.m_128403_("Player"))
                continue;
            List<ItemStack> items = new ArrayList<>();
            for (Tag item : entry.m_128437_("Items", 10))
                items.add(ItemStack.m_41712_((CompoundTag) item));
            bankedRewards.put(entry.m_128342_("Player"), items);
        }
        pendingTrialRewards.clear();
        for (Tag raw : tag.m_128437_("PendingTrialRewards", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (!entry.m_128403_("Player"))
                continue;
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Item"));
            if (!stack.m_41619_())
                pendingTrialRewards.add(new PendingTrialReward(entry.m_128342_("Player"), stack));
        }
        // Ids are stored as compound entries with an "Id" key, written by saveIds.
        loadIds(tag.m_128437_("Participants", 10), participants);
        loadIds(tag.m_128437_("Mobs", 10), mobs);
    }

    private record PendingTrialReward(UUID playerId, ItemStack stack) {
    }

    /**
     * For a chain spawner, the displayed type is the kind of the next spawn in the current stage.
     * A regular spawner picks a variant lazily when a level is present and falls back to variant 0
     * otherwise.
     */
    public EntityType<? extends Mob> displayType() {
        if (isChainSpawner())
            return ChainTrialWaves.type(ChainTrialWaves.kind(chainStage, spawned, netherStructure02ChainTrial));
        if (nextMobVariant < 0 && f_58857_ != null)
            nextMobVariant = f_58857_.m_213780_().m_188503_(regularMobVariantCount());
        return regularTrialMobType(nextMobVariant < 0 ? 0 : nextMobVariant, netherStructureSkeletonTrial);
    }

    /**
     * Static helpers that pick any of the four regular variants, or either of the two restricted
     * variants, without a spawner instance.
     */
    static EntityType<? extends Mob> randomRegularMobType(RandomSource random) {
        return regularTrialMobType(random.m_188503_(4), false);
    }

    static EntityType<? extends Mob> randomNetherStructureMobType(RandomSource random) {
        return regularTrialMobType(random.m_188503_(2), true);
    }

    private int regularMobVariantCount() {
        return netherStructureSkeletonTrial ? 2 : 4;
    }

    /**
     * With the restricted set, variant 1 gets its own type and any other value gets the type that
     * variant 1 uses in the regular set; out-of-range regular variants fall to the variant-0 type.
     */
    private static EntityType<? extends Mob> regularTrialMobType(int variant, boolean netherStructureSkeletonTrial) {
        if (netherStructureSkeletonTrial)
            return variant == 1 ? EntityType.f_20497_ : EntityType.f_20524_;
        return switch (variant) {
            case 1 -> EntityType.f_20524_;
            case 2 -> EntityType.f_20479_;
            case 3 -> EntityType.f_20554_;
            default -> EntityType.f_20501_;
        };
    }

    /** Cached entity shown on the spawner, recreated when the displayed type changes. */
    public Entity displayEntity() {
        // Recreated whenever the type from displayType changes, for example after a regular spawn
        // rolls a new variant.
        if (f_58857_ != null && (displayEntity == null || displayEntity.m_6095_() != displayType())) {
            displayEntity = displayType().m_20615_(f_58857_);
            if (isChainSpawner() && !netherStructure02ChainTrial && displayEntity instanceof Mob mob)
                ChainTrialWaves.equip(mob, ChainTrialWaves.kind(chainStage, spawned), f_58857_.m_213780_());
        }
        return displayEntity;
    }

    public boolean showDisplayEntity() {
        return phase == Phase.IDLE || phase == Phase.CHARGING || phase == Phase.ACTIVE;
    }

    public boolean activeDisplay() {
        return phase == Phase.CHARGING || phase == Phase.ACTIVE;
    }

    public AABB getRenderBoundingBox() {
        // Extends the render box past the block outline sideways and upward so the entity drawn
        // above the block is not culled.
        return new AABB(f_58858_).m_82377_(0.15D, 0D, 0.15D).m_82363_(0D, 0.9D, 0D);
    }

    public boolean hasCustomOutlineRendering(Player player) {
        return player != null && showChainPreview(player);
    }

    /**
     * A chain spawner is decided by the current block state, not by a stored flag.
     */
    private boolean isChainSpawner() {
        return m_58900_().m_60713_(RuneTrials.CHAIN_BLOCK.get());
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the same full state as the save, so clients can show the wave
        // preview, banked rewards and display mob.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    private static ListTag saveIds(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            list.add(tag);
        }
        return list;
    }

    private static void loadIds(ListTag list, Set<UUID> target) {
        // Replaces the set's contents; entries without an "Id" key are ignored.
        target.clear();
        for (Tag element : list) {
            CompoundTag tag = (CompoundTag) element;
            if (tag.m_128403_("Id"))
                target.add(tag.m_128342_("Id"));
        }
    }

    enum Phase {
        /**
         * Declaration order is the order a trial moves through, apart from abort and peaceful
         * difficulty, which jump to COOLDOWN.
         */
        IDLE, CHARGING, ACTIVE, REWARD, COOLDOWN
    }
}
