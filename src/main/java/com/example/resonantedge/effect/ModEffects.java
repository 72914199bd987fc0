/*
 * Registers the two mob effects into the registry keyed by Registries.f_256929_ when RegisterEvent
 * fires on the mod bus. Each instance is published through a public static field. The fields stay
 * null until that callback runs, so they can only be read after registration.
 */
package com.example.resonantedge.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEffects {

    public static MobEffect PARASITIC_SPORE;

    public static MobEffect RESONANCE;

    private ModEffects() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // The instances are created inside the callback, so they exist only once that registry is
        // being filled.
        event.register(Registries.f_256929_, helper -> {
            PARASITIC_SPORE = new ParasiticSporeEffect();
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "parasitic_spore"), PARASITIC_SPORE);

            RESONANCE = new ResonanceEffect();
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "resonance"), RESONANCE);
        });
    }
}
