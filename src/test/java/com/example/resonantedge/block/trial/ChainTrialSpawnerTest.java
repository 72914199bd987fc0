/*
 * Runs chain trial spawners with the helpers from RuneTrialSpawnerTest. The full test clears five
 * stages in order, checking each wave's single mob type, that the block opens without dropping
 * anything, and that a plain use starts the next stage; only after stage five does the bank pay
 * out 15 items. The second test claims after one stage by using while sneaking, and shows that
 * walking away from a running stage ends it with nothing paid.
 */
package com.example.resonantedge.block.trial;

import static com.example.resonantedge.block.trial.RuneTrialSpawnerTest.defeatWave;
import static com.example.resonantedge.block.trial.RuneTrialSpawnerTest.placeSpawner;
import static com.example.resonantedge.block.trial.RuneTrialSpawnerTest.trialMobs;
import static com.example.resonantedge.block.trial.RuneTrialSpawnerTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The chain trial spawner runs five stage waves, banks each stage's rewards and pays a vault key after stage 5. */
class ChainTrialSpawnerTest {
    private static List<Item> drops(BlockPos pos) {
        return TestWorld.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3)).stream()
                .map(e -> e.m_32055_().m_41720_()).collect(Collectors.toList());
    }

    private static Set<EntityType<?>> nextWaveTypes(BlockPos pos) {
        // Waits up to 200 ticks for the next wave to appear, then returns the set of its mob
        // types.
        for (int t = 0; t < 200 && trialMobs(pos).isEmpty(); t++) TestWorld.tick(1);
        return trialMobs(pos).stream().map(m -> m.m_6095_()).collect(Collectors.toSet());
    }

    @Test
    void fiveStagesBankRewardsAndTheLastPaysTheVaultKey() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = placeSpawner(RuneTrials.CHAIN_BLOCK.get().m_49966_(), 9100);
        player.m_6021_(9103.5, 64, 0.5);
        // Not sneaking, so each use advances to the next stage instead of claiming the bank.
        player.m_20260_(false);
        // Expected mob type for stage n sits at index n - 1; stages 3 and 5 share one type.
        List<EntityType<?>> firstKinds = List.of(EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20458_, EntityType.f_20481_, EntityType.f_20458_);
        for (int stage = 1; stage <= 5; stage++) {
            assertEquals(Set.of(firstKinds.get(stage - 1)), nextWaveTypes(pos), "stage " + stage);
            int defeated = defeatWave(player, pos, 3000);
            // Stages 1–4 need at least 6 kills, stage 5 at least 10.
            assertTrue(defeated >= (stage == 5 ? 10 : 6), "stage " + stage + " defeated " + defeated);
            assertTrue(TestWorld.level().m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.OPEN));
            assertTrue(drops(pos).isEmpty());
            use(player, pos);
        }
        List<Item> paid = drops(pos);
        // 15 items in all, among them exactly one vault key and five of one other item.
        assertEquals(15, paid.size());
        assertEquals(1, paid.stream().filter(i -> i == RuneTrials.VAULT_KEY.get()).count());
        assertEquals(5, paid.stream().filter(i -> i == Items.f_42616_).count());
        assertFalse(TestWorld.level().m_8055_(pos).m_61143_(RuneTrialSpawnerBlock.LIT));
    }

    @Test
    void sneakClaimPaysOnlyCompletedStagesAndAnAbortLosesTheBank() {
        ServerPlayer player = TestWorld.player();
        BlockPos claimed = placeSpawner(RuneTrials.CHAIN_BLOCK.get().m_49966_(), 9300);
        player.m_6021_(9303.5, 64, 0.5);
        defeatWave(player, claimed, 3000);
        player.m_20260_(true);
        // Sneaking is reset in finally so a failing use cannot leave the player crouched for the
        // next part.
        try {
            use(player, claimed);
        } finally {
            player.m_20260_(false);
        }
        // One completed stage banks exactly one item, the same item that appeared five times after
        // five stages.
        assertEquals(List.of(Items.f_42616_), drops(claimed));

        BlockPos aborted = placeSpawner(RuneTrials.CHAIN_BLOCK.get().m_49966_(), 9500);
        player.m_6021_(9503.5, 64, 0.5);
        defeatWave(player, aborted, 3000);
        use(player, aborted);
        assertEquals(Set.of(EntityType.f_20524_), nextWaveTypes(aborted));
        // 27 blocks from the spawner; 620 ticks later the stage-2 wave is gone, the block unlit
        // and the banked stage-1 reward never dropped.
        player.m_6021_(9530.5, 64, 0.5);
        TestWorld.tick(620);
        assertTrue(trialMobs(aborted).isEmpty());
        assertFalse(TestWorld.level().m_8055_(aborted).m_61143_(RuneTrialSpawnerBlock.LIT));
        assertTrue(drops(aborted).isEmpty());
    }
}
