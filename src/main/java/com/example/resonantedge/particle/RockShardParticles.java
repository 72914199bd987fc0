/*
 * Registers one more particle type, ROCK_SHARD, as "resonantedge:rock_shard" in the same
 * Registries.f_256890_ registry and with the same MOD-bus RegisterEvent pattern as ModParticles.
 */
package com.example.resonantedge.particle;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RockShardParticles {
    /**
     * Passing false keeps the client's normal particle limits in force for this type.
     */
    public static final SimpleParticleType ROCK_SHARD = new SimpleParticleType(false);

    private RockShardParticles() {
    }

    @SubscribeEvent
    public static void onRegister(final RegisterEvent event) {
        event.register(Registries.f_256890_, helper ->
                helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "rock_shard"), ROCK_SHARD)
        );
    }
}
