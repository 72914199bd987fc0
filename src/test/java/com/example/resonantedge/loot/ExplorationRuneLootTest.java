/*
 * Rolls vanilla loot tables many times at a fixed origin and sorts each resulting stack into blank
 * rune, rune fragment or anything else. The test first requires an `ExplorationRuneLoot` instance
 * among the loaded loot modifiers. It then checks that the simple dungeon chest yields only runes
 * and fragments, at rates inside wide bounds. Finally it checks that the zombie entity table
 * yields no stacks at all.
 */
package com.example.resonantedge.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.LootModifierManager;
import org.junit.jupiter.api.Test;

/** The exploration_runes global loot modifier, read from its JSON, adds a blank rune or rune fragment to chest loot by chance. */
class ExplorationRuneLootTest {
    private static int[] roll(String table, int times) {
        ServerLevel level = TestWorld.level();
        // In `found`, slot 0 counts blank runes, slot 1 counts fragments and slot 2 counts
        // everything else. Each stack counts once, whatever its size.
        int[] found = new int[3];
        for (int i = 0; i < times; i++) {
            LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, new Vec3(52300.5, 64, 0.5)).m_287235_(LootContextParamSets.f_81411_);
            ObjectArrayList<ItemStack> loot = level.m_7654_().m_278653_().m_278676_(new ResourceLocation(table)).m_287195_(params);
            for (ItemStack stack : loot) {
                Item item = stack.m_41720_();
                found[item == ResonantEdge.BLANK_RUNE.get() ? 0 : item == ResonantEdge.RUNE_FRAGMENT.get() ? 1 : 2]++;
            }
        }
        return found;
    }

    @Test
    void modifierFromJsonAddsRunesToChestLootByChance() {
        // The world is started only for its setup, so that loot modifiers are loaded before the
        // check below.
        TestWorld.world();
        assertTrue(LootModifierManager.getAllLootMods().stream().anyMatch(modifier -> modifier instanceof ExplorationRuneLoot));
        int[] found = roll("minecraft:chests/simple_dungeon", 1000);
        // Every stack this table yields in the test world must be a blank rune or a fragment.
        assertEquals(0, found[2]);
        // Over 1000 rolls, blank runes must appear in 2% to 9% of them and fragments in 10% to
        // 20%. The ranges are wide so that random variation does not fail the test.
        assertTrue(found[0] >= 20 && found[0] <= 90, "blank runes: " + found[0]);
        assertTrue(found[1] >= 100 && found[1] <= 200, "fragments: " + found[1]);

        // The entity table must yield nothing at all, neither rune stacks nor any other drop.
        int[] other = roll("minecraft:entities/zombie", 300);
        assertEquals(0, other[0] + other[1] + other[2]);
    }
}
