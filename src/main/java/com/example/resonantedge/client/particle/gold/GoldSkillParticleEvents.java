/*
 * Registers the providers that create each gold skill particle when its type is spawned. It
 * listens on the mod event bus, on the client only.
 */
package com.example.resonantedge.client.particle.gold;

import com.example.resonantedge.particle.gold.GoldSkillParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GoldSkillParticleEvents {
    /**
     * The class holds only a static event handler, so it is never instantiated.
     */
    private GoldSkillParticleEvents() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpecial attaches a provider without a sprite set, which suits particles that
        // bind their own PNG.
        event.registerSpecial(GoldSkillParticles.WEALTH_STRIKE_XP_LIGHT, new WealthStrikeXpLightParticle.Provider());
        event.registerSpecial(GoldSkillParticles.WEALTH_STRIKE_SLASH, new WealthStrikeSlashParticle.Provider());
        event.registerSpecial(GoldSkillParticles.WEALTH_STRIKE_XP_SHARD, new WealthStrikeXpShardParticle.Provider());
        event.registerSpecial(GoldSkillParticles.FORESIGHT_RETURN_ARROW, new ForesightReturnArrowParticle.Provider());
        event.registerSpecial(GoldSkillParticles.TAXATION_COIN, new TaxationCoinParticle.Provider());
        event.registerSpecial(GoldSkillParticles.CONVERSION_FRAGMENT, new ConversionFragmentParticle.Provider());
    }
}
