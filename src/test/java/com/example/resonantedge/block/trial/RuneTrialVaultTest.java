/*
 * Places a trial vault and checks two behaviours. A stack of two vault keys opens it once: one key
 * is consumed, the block is marked USED, at least two items from VAULT_LOOT are ejected over 120
 * ticks, and a later use neither consumes a key nor ejects more. A non-key item is refused, and
 * every 20 ticks a player three blocks away gets one detection particle aimed at them, while at
 * five blocks none is sent.
 */
package com.example.resonantedge.block.trial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The trial vault opens with a trial_vault_key, ejects loot from trial/vault, and sends detection particles to near players. */
class RuneTrialVaultTest {
    private static final Set<String> VAULT_LOOT = Set.of("wooden_uncarved_rune", "stone_uncarved_rune", "iron_uncarved_rune",
            "golden_uncarved_rune", "diamond_uncarved_rune", "leaf_tornado_uncarved_rune", "blank_rune", "reengraving_catalyst");

    private static BlockPos placeVault(int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        TestWorld.level().m_46597_(pos, RuneTrials.VAULT_BLOCK.get().m_49966_());
        return pos;
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Six-block radius so ejected items that travel away from the vault are still found.
     */
    private static List<ItemEntity> itemsAround(BlockPos pos) {
        return TestWorld.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(6));
    }

    @Test
    void keyOpensVaultAndEjectsLootFromTrialVault() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = placeVault(10100);
        player.m_6021_(10102.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RuneTrials.VAULT_KEY.get(), 2));
        use(player, pos);
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(TestWorld.level().m_8055_(pos).m_61143_(RuneTrialVaultBlock.USED));
        TestWorld.tick(120);
        List<ItemEntity> drops = itemsAround(pos);
        assertTrue(drops.size() >= 2, "drops: " + drops.size());
        for (ItemEntity drop : drops) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(drop.m_32055_().m_41720_());
            assertTrue(VAULT_LOOT.contains(id.m_135815_()), id.toString());
        }
        assertFalse(TestWorld.level().m_8055_(pos).m_61143_(RuneTrialVaultBlock.OPEN));
        // A second use on a USED vault: the key count stays 1 and no new items appear.
        use(player, pos);
        TestWorld.tick(60);
        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals(drops.size(), itemsAround(pos).size());
    }

    @Test
    void otherItemsAreRefusedAndOnlyNearPlayersGetDetectionParticles() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = placeVault(10300);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_, 3));
        player.m_6021_(10303.5, 64, 0.5);
        use(player, pos);
        assertEquals(3, player.m_21205_().m_41613_());
        assertFalse(TestWorld.level().m_8055_(pos).m_61143_(RuneTrialVaultBlock.USED));

        ServerLevel level = TestWorld.level();
        // Clears the recorded particles so only those sent in the next 20 ticks are counted.
        level.particles.clear();
        TestWorld.tick(20);
        List<ServerLevel.SentParticles> sent = level.particles.stream().filter(p -> p.type() == TrialParticles.DETECTION.get()).collect(Collectors.toList());
        assertEquals(1, sent.size());
        ServerLevel.SentParticles p = sent.get(0);
        // Emitted from the block's centre column at y 65.2, 0.2 above the vault's top face.
        assertEquals(new Vec3(10300.5, 65.2, 0.5), new Vec3(p.x(), p.y(), p.z()));
        // A count of 0 makes the x/y/z spread a motion vector; with the player at x 10303.5 and
        // the vault centre at 10300.5, the x component exceeds 2.5 and z stays 0, pointing at the
        // player.
        assertEquals(0, p.count());
        assertTrue(p.xDist() > 2.5 && Math.abs(p.zDist()) < 1e-9, "toward the player: " + p);
        assertTrue(level.m_8055_(pos).m_61143_(RuneTrialVaultBlock.ACTIVE));

        // Five blocks east: no detection particle and ACTIVE clears, so the detection range lies
        // between three and five blocks.
        player.m_6021_(10305.5, 64, 0.5);
        level.particles.clear();
        TestWorld.tick(20);
        assertTrue(level.particles.stream().noneMatch(q -> q.type() == TrialParticles.DETECTION.get()));
        assertFalse(level.m_8055_(pos).m_61143_(RuneTrialVaultBlock.ACTIVE));
    }
}
