/*
 * Creates six particle types when the class loads and registers each one under the resonantedge
 * namespace when a RegisterEvent arrives on the mod event bus. The objects handed to the registry
 * are the same instances held in the static fields, so other code can use the fields directly once
 * registration has run.
 */
package com.example.resonantedge.particle.gold;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GoldSkillParticles {
    private GoldSkillParticles() {
    }

    /**
     * Each type is built with false as its only argument. Static initialization fills these fields
     * before the static handler can run, so onRegister never sees a null here.
     */
    public static final SimpleParticleType WEALTH_STRIKE_XP_LIGHT = new SimpleParticleType(false);
    public static final SimpleParticleType WEALTH_STRIKE_SLASH = new SimpleParticleType(false);
    public static final SimpleParticleType WEALTH_STRIKE_XP_SHARD = new SimpleParticleType(false);
    public static final SimpleParticleType FORESIGHT_RETURN_ARROW = new SimpleParticleType(false);
    public static final SimpleParticleType TAXATION_COIN = new SimpleParticleType(false);
    public static final SimpleParticleType CONVERSION_FRAGMENT = new SimpleParticleType(false);

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once per registry, and event.register runs the lambda only when the
        // event is for Registries.f_256890_, so passes for other registries do nothing here.
        event.register(Registries.f_256890_, helper -> {
            // Each path must be unique within the resonantedge namespace, because registering the
            // same name twice in one registry fails.
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "wealth_strike_xp_light"), WEALTH_STRIKE_XP_LIGHT);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "wealth_strike_slash"), WEALTH_STRIKE_SLASH);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "wealth_strike_xp_shard"), WEALTH_STRIKE_XP_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "foresight_return_arrow"), FORESIGHT_RETURN_ARROW);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "taxation_coin"), TAXATION_COIN);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "conversion_fragment"), CONVERSION_FRAGMENT);
        });
    }
}
