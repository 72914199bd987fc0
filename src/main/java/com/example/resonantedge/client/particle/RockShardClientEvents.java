/*
 * Registers RockShardParticle's factory for RockShardParticles.ROCK_SHARD on the mod event bus, on
 * the client side only.
 */
package com.example.resonantedge.client.particle;

import com.example.resonantedge.particle.RockShardParticles;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RockShardClientEvents {
    /**
     * Only the static handler is used, so no instance is made.
     */
    private RockShardClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Provider::new serves as the factory taking the SpriteSet, so each Provider holds the
        // sprites its particles pass to m_108339_.
        event.registerSpriteSet((ParticleType) RockShardParticles.ROCK_SHARD, RockShardParticle.Provider::new);
    }
}
