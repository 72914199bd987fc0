/*
 * Tests the basic rune trial spawner and provides the static helpers ChainTrialSpawnerTest
 * imports. placeSpawner lays a floor and places the block, use right-clicks it, trialMobs finds
 * mobs the spawner tagged, and defeatWave kills them in 20-tick steps until the block reports
 * OPEN. The tests cover a full run ending in three rewards and a cooldown, aborts when the player
 * leaves or difficulty turns peaceful, an ability flag keeping a trial from starting, and the
 * status text shown on use.
 */
package com.example.resonantedge.block.trial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rune trial spawner runs waves for near players, rewards from standard_trial/<realm>, aborts, and shows its status. */
class RuneTrialSpawnerTest {
    /**
     * Item paths accepted as overworld rewards; namespaces are ignored.
     */
    private static final Set<String> OVERWORLD_REWARDS = Set.of("rune_fragment", "blank_rune", "wooden_rune_fragment", "stone_rune_fragment",
            "iron_rune_fragment", "golden_rune_fragment", "diamond_rune_fragment", "reengraving_catalyst");

    /**
     * Lays an 11 by 11 floor one level below the spawner, covering x ± 5 and z -5 to 5, before
     * placing the given state at (x, 64, 0).
     */
    static BlockPos placeSpawner(BlockState state, int x) {
        ServerLevel level = TestWorld.level();
        for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++) level.m_46597_(new BlockPos(x + dx, 63, dz), Blocks.f_50069_.m_49966_());
        BlockPos pos = new BlockPos(x, 64, 0);
        level.m_46597_(pos, state);
        return pos;
    }

    static void use(ServerPlayer player, BlockPos pos) {
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Live mobs within 8 blocks whose persistent data has the spawner's MOB_TAG key, so unrelated
     * mobs are not counted.
     */
    static List<Mob> trialMobs(BlockPos pos) {
        return TestWorld.level().m_6443_(Mob.class, new AABB(pos).m_82400_(8),
                m -> m.m_6084_() && m.getPersistentData().m_128441_(RuneTrialSpawnerBlockEntity.MOB_TAG));
    }

    /**
     * Steps 20 ticks at a time until OPEN is set or maxTicks passes; 3000 allows up to 150 steps.
     * Each step hits every trial mob for 1000 damage credited to the player, and defeated counts
     * hits, so a mob surviving a hit would be counted again next step.
     */
    static int defeatWave(ServerPlayer player, BlockPos pos, int maxTicks) {
        int defeated = 0;
        for (int t = 0; t < maxTicks && !TestWorld.level().m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.OPEN); t += 20) {
            TestWorld.tick(20);
            for (Mob mob : trialMobs(pos)) {
                mob.m_6469_(player.m_269291_().m_269075_(player), 1000F);
                defeated++;
            }
        }
        return defeated;
    }

    /**
     * At least one action bar message must have been sent, since get(size - 1) needs a non-empty
     * list.
     */
    private static String status(ServerPlayer player) {
        return player.actionBarMessages.get(player.actionBarMessages.size() - 1).getString();
    }

    @Test
    void wavesForANearPlayerEndInRewardsFromTheRealmTableAndCooldown() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = placeSpawner(RuneTrials.BLOCK.get().m_49966_(), 8100);
        player.m_6021_(8103.5, 64, 0.5);
        int defeated = defeatWave(player, pos, 2000);
        // A completed wave takes between 6 and 10 kills.
        assertTrue(defeated >= 6 && defeated <= 10, "defeated " + defeated);
        TestWorld.tick(100);
        List<ItemEntity> rewards = TestWorld.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3));
        // After 100 more ticks exactly three reward items lie within three blocks.
        assertEquals(3, rewards.size());
        for (ItemEntity item : rewards)
            assertTrue(OVERWORLD_REWARDS.contains(BuiltInRegistries.f_257033_.m_7981_(item.m_32055_().m_41720_()).m_135815_()));
        BlockState state = TestWorld.level().m_8055_(pos);
        assertFalse(state.m_61143_(RuneTrialSpawnerBlock.LIT) || state.m_61143_(RuneTrialSpawnerBlock.OPEN));
        use(player, pos);
        // The check stops at the minutes so any seconds value passes.
        assertTrue(status(player).startsWith("Rune Trial (Wooden): cooling down, ready again in 29:"), status(player));
    }

    @Test
    void trialAbortsWhenParticipantsLeaveOrOnPeacefulAndNeverStartsForCreative() {
        ServerPlayer player = TestWorld.player();
        ServerLevel level = TestWorld.level();
        BlockPos pos = placeSpawner(RuneTrials.BLOCK.get().m_49966_(), 8300);
        // With this ability flag set the spawner stays unlit for 40 ticks; clearing it lets a
        // trial start within the next 100.
        player.m_150110_().f_35937_ = true;
        player.m_6021_(8303.5, 64, 0.5);
        TestWorld.tick(40);
        assertFalse(level.m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
        player.m_150110_().f_35937_ = false;
        TestWorld.tick(100);
        assertTrue(level.m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
        assertFalse(trialMobs(pos).isEmpty());
        // Moving 27 blocks away and waiting 620 ticks aborts the trial: mobs gone, block unlit, no
        // rewards dropped.
        player.m_6021_(8330.5, 64, 0.5);
        TestWorld.tick(620);
        assertTrue(trialMobs(pos).isEmpty());
        assertFalse(level.m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
        assertTrue(level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3)).isEmpty());
        player.m_6021_(8303.5, 64, 0.5);
        // Back in range, a new trial is lit within 220 ticks.
        TestWorld.tick(220);
        assertTrue(level.m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
        try {
            level.setDifficulty(Difficulty.PEACEFUL);
            TestWorld.tick(20);
            assertFalse(level.m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
            assertTrue(trialMobs(pos).isEmpty());
        } finally {
            // Difficulty is restored in finally so the level returns to NORMAL even when an
            // assertion fails.
            level.setDifficulty(Difficulty.NORMAL);
        }
    }

    @Test
    void useShowsFamilyAndPhaseAndCreativeSneakUseCyclesTheFamily() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = placeSpawner(RuneTrials.BLOCK.get().m_49966_(), 8500);
        // 30 blocks away, so no trial starts and the status reads waiting.
        player.m_6021_(8530.5, 64, 0.5);
        use(player, pos);
        assertEquals("Rune Trial (Wooden): waiting for challengers", status(player));
        player.m_150110_().f_35937_ = true;
        player.m_20260_(true);
        try {
            // A sneak use with the ability flag moves the family from Wooden to Stone; without the
            // flag it stays on Stone.
            use(player, pos);
            assertEquals("Rune Trial (Stone): waiting for challengers", status(player));
            player.m_150110_().f_35937_ = false;
            use(player, pos);
            assertEquals("Rune Trial (Stone): waiting for challengers", status(player));
        } finally {
            player.m_20260_(false);
        }
    }
}
