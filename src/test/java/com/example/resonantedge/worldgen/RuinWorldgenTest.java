/*
 * Tests two structure definitions read from the mod's data JSON and the RuinRewardProcessor.
 * structure() decodes a JSON through the codec of the type it names, and find() runs the
 * structure's generation-point search over a generator whose every column has solid bands set by
 * two heights; the first test checks the position and piece type found, and that a column lacking
 * the needed floor or roof gives nothing. The second test places pre-flagged blocks through an
 * UndergroundRuinPiece and a bare vault through a processor directly, then checks reset flags,
 * filled block-entity tags and the item ids openWithKey collects.
 */
package com.example.resonantedge.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.block.cache.RuneCacheBlock;
import com.example.resonantedge.block.cache.RuneCaches;
import com.example.resonantedge.block.trial.RuneTrialSpawnerBlock;
import com.example.resonantedge.block.trial.RuneTrialVaultBlock;
import com.example.resonantedge.block.trial.RuneTrials;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Underground_ruin / hanging_nether_ruin generation points and the ruin_rewards processor. */
class RuinWorldgenTest {
    private static Structure structure(String name) {
        // A missing resource makes getResourceAsStream return null and the InputStreamReader
        // constructor throw.
        JsonObject json = JsonParser.parseReader(new InputStreamReader(
                RuinWorldgenTest.class.getResourceAsStream("/data/resonantedge/worldgen/structure/" + name + ".json"))).getAsJsonObject();
        // The structure type is looked up by the JSON's type field and its codec decodes the whole
        // object; getOrThrow throws when decoding fails, with an error callback that does nothing.
        return BuiltInRegistries.STRUCTURE_TYPE.m_7745_(new ResourceLocation(json.get("type").getAsString()))
                .codec().parse(JsonOps.INSTANCE, json).getOrThrow(false, e -> { });
    }

    private static Optional<Structure.GenerationStub> find(Structure structure, StructureTemplateManager templates, int minY, int solidFrom, int solidTo) {
        // Entry i stands for height i + minY; heights at or below solidFrom or at or above solidTo
        // get f_50069_, the rest f_50016_. With minY -64, solidFrom -41 and solidTo -29, entries 0
        // to 23 and 35 to 191 are f_50069_, leaving -40 to -30 open.
        BlockState[] column = new BlockState[192];
        for (int i = 0; i < column.length; i++)
            column[i] = (i + minY <= solidFrom || i + minY >= solidTo ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
        // The same column is returned for every x and z, so every position the search probes sees
        // the same bands.
        ChunkGenerator generator = new ChunkGenerator(minY, (x, z) -> column);
        // The seed 14 and chunk (875, 0), whose block x starts at 14000, are fixed inputs to the
        // search, so the exact positions asserted below depend on both.
        return structure.m_214086_(new Structure.GenerationContext(generator, new RandomState(), templates,
                RandomSource.m_216335_(14L), new ChunkPos(875, 0), TestWorld.level()));
    }

    @Test
    void generationPointFoundOnCaveFloorAndUnderRoofRefusedWithout() {
        TestWorld.world();
        StructureTemplateManager templates = new StructureTemplateManager();
        templates.put(new ResourceLocation("resonantedge", "ruins/underground_deepslate_ruin_01"), new StructureTemplate()
                .add(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null).add(new BlockPos(11, 4, 11), Blocks.f_50069_.m_49966_(), null));
        templates.put(HangingNetherStructure.TEMPLATE, new StructureTemplate()
                .add(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null).add(new BlockPos(27, 37, 36), Blocks.f_50069_.m_49966_(), null));

        Structure underground = structure("underground_ruin");
        Structure.GenerationStub cave = find(underground, templates, -64, -41, -29).orElseThrow();
        // With the band ending at -41 the stub sits at -40, the lowest open height, 3 blocks into
        // the chunk on x and z.
        assertEquals(new BlockPos(14003, -40, 3), cave.position());
        assertInstanceOf(UndergroundRuinPiece.class, cave.getPiecesBuilder().pieces().get(0));
        // With solidFrom -200 and solidTo 200 the whole column from -64 to 127 is open, so with no
        // floor the search must give nothing.
        assertTrue(find(underground, templates, -64, -200, 200).isEmpty());

        Structure hanging = structure("hanging_nether_ruin");
        // From minY 0, solidFrom -1 leaves no lower band, while solidTo 121 fills 121 to 191 as a
        // roof; the stub is found at 81, 40 below it.
        Structure.GenerationStub hung = find(hanging, templates, 0, -1, 121).orElseThrow();
        assertEquals(new BlockPos(14007, 81, 7), hung.position());
        assertInstanceOf(HangingNetherPiece.class, hung.getPiecesBuilder().pieces().get(0));
        // solidTo 1000 lies above the column's top at 191, so there is no roof and nothing is
        // found.
        assertTrue(find(hanging, templates, 0, -1, 1000).isEmpty());
    }

    @Test
    void ruinRewardsProcessorRewritesVaultSpawnerAndCache() {
        ServerLevel level = TestWorld.level();
        ResourceLocation id = new ResourceLocation("resonantedge", "ruins/test_rewards");
        StructureTemplateManager templates = new StructureTemplateManager();
        // Each block is placed already flagged (vault OPEN and USED, spawner LIT, cache UNLOCKED),
        // so the checks below show the processor resets them.
        templates.put(id, new StructureTemplate()
                .add(new BlockPos(0, 0, 0), RuneTrials.VAULT_BLOCK.get().m_49966_().m_61124_(RuneTrialVaultBlock.OPEN, true).m_61124_(RuneTrialVaultBlock.USED, true), null)
                .add(new BlockPos(2, 0, 0), RuneTrials.BLOCK.get().m_49966_().m_61124_(RuneTrialSpawnerBlock.LIT, true), null)
                .add(new BlockPos(4, 0, 0), RuneCaches.BLOCK.get().m_49966_().m_61124_(RuneCacheBlock.UNLOCKED, true), null)
                .add(new BlockPos(6, 0, 0), Blocks.f_276445_.m_49966_(), null));
        BlockPos origin = new BlockPos(14100, 70, 0);
        UndergroundRuinPiece piece = new UndergroundRuinPiece(templates, id, origin, Rotation.NONE);
        // Rotation.NONE keeps template offsets unchanged, so the four blocks land at origin plus
        // 0, 2, 4 and 6 on x.
        piece.m_213694_(level, new StructureManager(), new ChunkGenerator(), RandomSource.m_216335_(1L), piece.m_73547_(), new ChunkPos(origin), origin);

        BlockState vault = level.m_8055_(origin);
        assertFalse(vault.m_61143_(RuneTrialVaultBlock.OPEN) || vault.m_61143_(RuneTrialVaultBlock.USED) || vault.m_61143_(RuneTrialVaultBlock.NETHER_STYLE));
        assertFalse(level.m_8055_(origin.m_7918_(2, 0, 0)).m_61143_(RuneTrialSpawnerBlock.LIT));
        var spawner = level.m_7702_(origin.m_7918_(2, 0, 0)).m_187480_();
        assertEquals("IDLE", spawner.m_128461_("Phase"));
        // The family is not fixed: it must equal what a fresh overworld processor computes for the
        // same level value and origin, and be one of five names.
        assertEquals(new RuinRewardProcessor("overworld").familyAt(level.m_7328_(), origin), spawner.m_128461_("RuneFamily"));
        assertTrue(Arrays.asList("wooden", "stone", "iron", "golden", "diamond").contains(spawner.m_128461_("RuneFamily")));
        assertFalse(level.m_8055_(origin.m_7918_(4, 0, 0)).m_61143_(RuneCacheBlock.UNLOCKED));
        assertEquals("resonantedge:chests/rune_cache_overworld", level.m_7702_(origin.m_7918_(4, 0, 0)).m_187480_().m_128461_("LootTable"));
        // The f_276445_ block at offset 6 gets a loot table tag it did not carry in the template.
        assertEquals("resonantedge:archaeology/rune_cache_key", level.m_7702_(origin.m_7918_(6, 0, 0)).m_187480_().m_128461_("LootTable"));
        Set<String> drops = openWithKey(origin);
        // The non-empty check is needed because an empty set would pass containsAll; the drops may
        // be any mix of the listed ids.
        assertTrue(!drops.isEmpty() && Set.of("wooden_uncarved_rune", "stone_uncarved_rune", "iron_uncarved_rune", "golden_uncarved_rune",
                "diamond_uncarved_rune", "leaf_tornado_uncarved_rune", "blank_rune", "reengraving_catalyst").containsAll(drops), "trial/vault: " + drops);

        // The second vault sits 100 blocks away on x, so the 6-block search box around it cannot
        // include items ejected from the first.
        BlockPos nether = new BlockPos(14200, 70, 0);
        // This vault comes from a bare one-block template whose settings carry the processor
        // directly, with no piece involved.
        new StructureTemplate().add(BlockPos.f_121853_, RuneTrials.VAULT_BLOCK.get().m_49966_(), null).m_230328_(level, nether, nether,
                new StructurePlaceSettings().m_74383_(new RuinRewardProcessor("netherite", false, false, false, true)), RandomSource.m_216335_(1L), 2);
        drops = openWithKey(nether);
        assertTrue(!drops.isEmpty() && Set.of("netherite_uncarved_rune", "nether_blank_rune", "netherite_rune_fragment", "reengraving_catalyst")
                .containsAll(drops), "trial/vault_nether_structure_02: " + drops);
    }

    /** Opens the vault at the position with a trial_vault_key held by a player beside it; the ids of the items it ejects. */
    private static Set<String> openWithKey(BlockPos pos) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RuneTrials.VAULT_KEY.get()));
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        // Items are gathered only after 120 ticks, so anything ejected later is not counted.
        TestWorld.tick(120);
        // Each item is reduced to the path of its registry key, dropping the namespace; as a set,
        // repeats collapse, so counts are not checked.
        return TestWorld.level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(6)).stream()
                .map(item -> BuiltInRegistries.f_257033_.m_7981_(item.m_32055_().m_41720_()).m_135815_()).collect(Collectors.toSet());
    }
}
