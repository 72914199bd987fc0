package com.example.resonantedge.block.trial;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Particle types of the trial spawner and vault. DETECTION is sent with count 0, so its
 * (xd, yd, zd) is the whole displacement from the spawn point to the end point.
 */
public final class TrialParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "resonantedge");

    /** With true the client keeps the particle even on reduced particle settings. */
    public static final RegistryObject<SimpleParticleType> DETECTION =
            PARTICLES.register("trial_detection", () -> new SimpleParticleType(true));

    /** Must be called on the mod event bus before registration runs. */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }

    private TrialParticles() {}
}
