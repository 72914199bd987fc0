/*
 * Smoke test of mod loading. It loads the shared test world, then checks sample ids in ten
 * registries. It also checks that looking up an id returns the very block held by ResonantEdge,
 * and that two handler classes are among the world's subscribers.
 */
package com.example.resonantedge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.spirit.SpiritTickHandler;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The loader constructs the mod, every DeferredRegister is filled and the subscribers are registered. */
class ModLoadTest {
    /**
     * Each path is turned into an id in the mod's namespace and m_7804_ must return true for it.
     * The path is the failure message, so a failure names the missing id; calling this with no
     * paths asserts nothing.
     */
    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths) {
            assertTrue(registry.m_7804_(new ResourceLocation(ResonantEdge.MODID, path)), path);
        }
    }

    @Test
    void loaderFillsEveryRegistryAndRegistersTheSubscribers() {
        // This is called first to force the load; TestWorld loads once per JVM, so later tests
        // reuse the same state.
        TestWorld.world();
        assertRegistered(BuiltInRegistries.BLOCK, "skill_altar", "rune_trial_spawner", "rune_cache", "suspicious_soul_sand");
        assertRegistered(BuiltInRegistries.ITEM, "rune_fragment", "blank_rune", "trial_vault_key", "skill_altar");
        assertRegistered(BuiltInRegistries.MENU, "skill_altar", "inheritance_altar", "skill_tuning_altar");
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "skill_altar", "rune_trial_spawner", "trial_treasure_vault");
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "ruin_blood_dagger", "ruin_mark");
        assertRegistered(BuiltInRegistries.ENCHANTMENT, "mind_steal", "divination");
        assertRegistered(BuiltInRegistries.MOB_EFFECT, "parasitic_spore", "resonance");
        // trial_detection is the particle type that TrialParticles registers.
        assertRegistered(BuiltInRegistries.PARTICLE_TYPE, "trial_detection", "leaf", "netherite_terminus");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, "parry", "just_parry");
        assertRegistered(BuiltInRegistries.RECIPE_TYPE, "altar_unlock");
        // This compares the held object with the one fetched by id, so a block registered under a
        // different id would fail here even though the earlier checks passed.
        assertEquals(ResonantEdge.SKILL_ALTAR.get(), BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation(ResonantEdge.MODID, "skill_altar")));
        assertTrue(TestWorld.world().subscribers().contains(SpiritTickHandler.class));
        assertTrue(TestWorld.world().subscribers().contains(ResonantEdge.ClientModEvents.class));
    }
}
