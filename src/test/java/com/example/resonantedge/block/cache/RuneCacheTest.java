/*
 * Places a rune cache, gives it a loot table and seed, and right-clicks it first with an ordinary
 * item and then with a stack of two keys. The first use opens nothing; the second unlocks the
 * cache, consumes one key and opens a chest menu backed by the cache, whose 27 slots may hold only
 * items from CACHE_LOOT. After closing, the OPEN property clears and a later use reopens the menu
 * without spending the remaining key.
 */
package com.example.resonantedge.block.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A rune cache opens only with a rune_cache_key, which it uses up, and shows a chest menu over its loot table. */
class RuneCacheTest {
    /**
     * Item paths allowed in the cache; the namespace is dropped when comparing.
     */
    private static final Set<String> CACHE_LOOT = Set.of("rune_fragment", "blank_rune", "wooden_rune_fragment", "stone_rune_fragment",
            "iron_rune_fragment", "golden_rune_fragment", "diamond_rune_fragment", "wooden_uncarved_rune", "stone_uncarved_rune",
            "iron_uncarved_rune", "golden_uncarved_rune", "diamond_uncarved_rune", "reengraving_catalyst");

    private static void use(ServerPlayer player, BlockPos pos) {
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void keyUnlocksCacheAndOpensChestMenuOverItsLoot() {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = new BlockPos(51900, 64, 0);
        TestWorld.level().m_46597_(pos, RuneCaches.BLOCK.get().m_49966_());
        RuneCacheBlockEntity cache = (RuneCacheBlockEntity) TestWorld.level().m_7702_(pos);
        // Seed 7 fixes the roll for this table, so repeated runs fill the same slots.
        cache.m_59626_(new ResourceLocation("resonantedge", "chests/rune_cache_overworld"), 7L);
        player.m_6021_(51901.5, 64, 0.5);

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        use(player, pos);
        // The open menu is still the inventory menu, meaning no container opened for a non-key
        // item.
        assertSame(player.f_36095_, player.f_36096_);
        assertFalse(cache.isUnlocked());

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RuneCaches.KEY.get(), 2));
        use(player, pos);
        assertTrue(cache.isUnlocked());
        assertEquals(1, player.m_21205_().m_41613_());
        ChestMenu menu = (ChestMenu) player.f_36096_;
        assertSame(cache, menu.m_39261_());
        assertTrue(TestWorld.level().m_8055_(pos).m_61143_(RuneCacheBlock.OPEN));
        List<String> loot = new ArrayList<>();
        // Only the first 27 menu slots belong to the cache; later slots are the player's
        // inventory.
        for (int slot = 0; slot < 27; slot++) {
            ItemStack stack = menu.m_38853_(slot).m_7993_();
            if (!stack.m_41619_()) loot.add(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_());
        }
        assertFalse(loot.isEmpty());
        assertTrue(CACHE_LOOT.containsAll(loot), loot.toString());

        player.m_6915_();
        assertFalse(TestWorld.level().m_8055_(pos).m_61143_(RuneCacheBlock.OPEN));
        use(player, pos);
        // Still 1: an unlocked cache opens without consuming another key.
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(player.f_36096_ instanceof ChestMenu);
    }
}
