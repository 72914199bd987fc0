package com.example.resonantedge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.block.ModBlockEntities;
import com.example.resonantedge.block.trial.TrialParticles;
import com.example.resonantedge.enchantment.ModEnchantments;
import com.example.resonantedge.entity.ModEntities;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.spirit.SpiritTickHandler;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Job 1: the loader constructs the mod, every DeferredRegister is filled and the subscribers are registered. */
class ModLoadTest {
    private static ResourceLocation id(String path) {
        return new ResourceLocation(ResonantEdge.MODID, path);
    }

    @Test
    void loaderFillsEveryRegistryAndRegistersTheSubscribers() {
        TestWorld.world();
        assertTrue(ForgeRegistries.BLOCKS.containsKey(id("skill_altar")));
        assertTrue(ForgeRegistries.ITEMS.containsKey(id("rune_fragment")));
        assertEquals(ResonantEdge.SKILL_ALTAR.get(), BuiltInRegistries.f_256975_.m_7745_(id("skill_altar")));
        for (String menu : new String[] {"skill_altar", "inheritance_altar", "skill_tuning_altar"}) {
            assertNotNull(BuiltInRegistries.f_256818_.m_7745_(id(menu)), menu);
        }
        assertTrue(ModBlockEntities.BLOCK_ENTITIES.getEntries().stream().allMatch(o -> o.isPresent()));
        assertTrue(ModEntities.ENTITY_TYPES.getEntries().stream().allMatch(o -> o.isPresent()));
        assertTrue(ModEnchantments.ENCHANTMENTS.getEntries().stream().allMatch(o -> o.isPresent()));
        assertTrue(ModSounds.SOUNDS.getEntries().stream().allMatch(o -> o.isPresent()));
        assertTrue(BuiltInRegistries.f_256974_.m_7804_(id("resonance")));
        assertTrue(TrialParticles.DETECTION.isPresent());
        assertTrue(BuiltInRegistries.f_256990_.m_7804_(id("altar_unlock")));
        assertTrue(TestWorld.world().subscribers().contains(SpiritTickHandler.class));
        assertTrue(TestWorld.world().subscribers().contains(ResonantEdge.ClientModEvents.class));
    }
}
