/*
 * Client-side checks run in the same test world. The first test checks that every particle type in
 * the mod's namespace has a provider and spawns one of each through the client level, then equips
 * leaf_tornado on a sword, sets spirit and activates the skill over the network channel, expecting
 * more LeafParticle instances on the client. The second test looks up the registered block entity
 * and entity renderers and evaluates the remnant_material item property for remnants of three
 * weapon ids.
 */
package com.example.resonantedge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import com.example.resonantedge.block.ModBlockEntities;
import com.example.resonantedge.block.cache.RuneCaches;
import com.example.resonantedge.block.trial.RuneTrials;
import com.example.resonantedge.client.particle.LeafParticle;
import com.example.resonantedge.client.renderer.InheritanceAltarBlockEntityRenderer;
import com.example.resonantedge.client.renderer.RuneCacheRenderer;
import com.example.resonantedge.client.renderer.RuneTrialSpawnerRenderer;
import com.example.resonantedge.client.renderer.RuneTrialVaultRenderer;
import com.example.resonantedge.client.renderer.netherite.RuinBloodDaggerRenderer;
import com.example.resonantedge.client.renderer.netherite.RuinMarkRenderer;
import com.example.resonantedge.entity.ModEntities;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Particle providers for every mod particle type, skill particles reaching the client, renderers and the remnant item property. */
class ClientVisualsTest {
    @Test
    void everyModParticleTypeHasAProviderAndSkillParticlesAreCreatedThroughIt() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(31000.5, 64, 0.5);
        TestWorld.clientPlayer().m_6021_(31000.5, 64, 0.5);
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        for (Map.Entry<ResourceLocation, ParticleType<?>> e : BuiltInRegistries.PARTICLE_TYPE.entries()) {
            // Vanilla and other namespaces are skipped; only types under ResonantEdge.MODID are
            // checked.
            if (!e.getKey().m_135827_().equals(ResonantEdge.MODID)) continue;
            assertNotNull(engine.getProvider(e.getValue()), e.getKey().toString());
            int before = engine.particles().size();
            // The cast assumes each mod particle type is its own ParticleOptions; a type that is
            // not would throw ClassCastException here.
            Minecraft.m_91087_().f_91073_.m_7106_((ParticleOptions) e.getValue(), 31000.5, 65, 0.5, 0, 0.05, 0);
            // Exactly one new particle per type, with the type's id as the failure message.
            assertEquals(before + 1, engine.particles().size(), e.getKey().toString());
        }
        TestWorld.tick(2);

        ItemStack sword = new ItemStack(Items.f_42420_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        // leaf_tornado is unlocked with quality 3 and equipped in skill slot 0, then saved onto
        // the stack.
        data.loadSkillData("leaf_tornado", true, false, 3);
        assertTrue(data.equipSkill("leaf_tornado", 0));
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(0, sword);
        // The stack is sent to the server for inventory slot 0, and spirit is set to 100 before
        // activation.
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, sword));
        SpiritSystem.setSpirit(player, 100.0);
        long leaves = engine.particles().stream().filter(p -> p instanceof LeafParticle).count();
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        // Compared right after sending, with no tick in between, against the LeafParticle count
        // taken just before.
        assertTrue(engine.particles().stream().filter(p -> p instanceof LeafParticle).count() > leaves);
    }

    @Test
    void renderersAndRemnantMaterialPropertyAreRegistered() {
        TestWorld.world();
        assertInstanceOf(InheritanceAltarBlockEntityRenderer.class, BlockEntityRenderers.createRenderer(ModBlockEntities.INHERITANCE_ALTAR.get()));
        assertInstanceOf(RuneTrialSpawnerRenderer.class, BlockEntityRenderers.createRenderer(RuneTrials.ENTITY.get()));
        assertInstanceOf(RuneCacheRenderer.class, BlockEntityRenderers.createRenderer(RuneCaches.ENTITY.get()));
        assertInstanceOf(RuneTrialVaultRenderer.class, BlockEntityRenderers.createRenderer(RuneTrials.VAULT_ENTITY.get()));
        // Entity renderers come from the client's entity render dispatcher rather than
        // BlockEntityRenderers.
        var dispatcher = Minecraft.m_91087_().m_91290_();
        assertInstanceOf(RuinBloodDaggerRenderer.class, dispatcher.rendererFor(ModEntities.RUIN_BLOOD_DAGGER.get()));
        assertInstanceOf(RuinMarkRenderer.class, dispatcher.rendererFor(ModEntities.RUIN_MARK.get()));

        ClampedItemPropertyFunction material = ItemProperties.propertiesOf(ResonantEdge.LOST_WEAPON_REMNANT.get())
                .get(new ResourceLocation(ResonantEdge.MODID, "remnant_material"));
        // The property reads the id inside RecoveredWeapon: the three ids give 0, 1 and 5.
        assertEquals(0.0F, material.m_141951_(remnant("minecraft:wooden_sword"), null, null, 0));
        assertEquals(1.0F, material.m_141951_(remnant("minecraft:stone_sword"), null, null, 0));
        assertEquals(5.0F, material.m_141951_(remnant("minecraft:netherite_sword"), null, null, 0));
    }

    private static ItemStack remnant(String weapon) {
        // A remnant stack whose tag holds only a RecoveredWeapon compound with the weapon id, the
        // only data these property checks set.
        ItemStack stack = new ItemStack(ResonantEdge.LOST_WEAPON_REMNANT.get());
        CompoundTag recovered = new CompoundTag();
        recovered.m_128359_("id", weapon);
        stack.m_41784_().m_128365_("RecoveredWeapon", recovered);
        return stack;
    }
}
