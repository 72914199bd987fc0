/*
 * Registers client-side particle providers for the mod's particle types when the mod event bus
 * fires RegisterParticleProvidersEvent. Each ModParticles entry gets one provider by one of two
 * routes. registerSpriteSet takes a factory that the event calls with the type's SpriteSet, while
 * registerSpecial takes a provider built right here with no sprite set. Of the 41 registrations,
 * 18 use sprite sets and 23 are special.
 */
package com.example.resonantedge.client.particle;

import com.example.resonantedge.client.particle.diamond.CrystalFlashSlashParticle;
import com.example.resonantedge.client.particle.diamond.CrystalStackShardParticle;
import com.example.resonantedge.client.particle.diamond.CrystallizationShardParticle;
import com.example.resonantedge.client.particle.diamond.LightPathShardParticle;
import com.example.resonantedge.client.particle.diamond.LightPathSparkParticle;
import com.example.resonantedge.client.particle.diamond.LightPathStreakParticle;
import com.example.resonantedge.client.particle.diamond.PrismSlashFragmentParticle;
import com.example.resonantedge.client.particle.diamond.ReflectiveCrystalPlateParticle;
import com.example.resonantedge.client.particle.diamond.ReflectiveCrystalShardParticle;
import com.example.resonantedge.client.particle.diamond.ResonanceRingParticle;
import com.example.resonantedge.client.particle.diamond.ResonanceShardParticle;
import com.example.resonantedge.client.particle.iron.IronArmorBreakFragmentParticle;
import com.example.resonantedge.client.particle.iron.IronArmorBreakSlashParticle;
import com.example.resonantedge.client.particle.iron.IronHorizontalSweepParticle;
import com.example.resonantedge.client.particle.iron.IronSharpenGlintParticle;
import com.example.resonantedge.client.particle.iron.IronTripleTargetMarkerParticle;
import com.example.resonantedge.client.particle.iron.IronWallPlateParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteBlazingChargeEmberParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteBlazingChargeFlameParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteDeathRefusalParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteFlameSlashParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteGeothermalCrackParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteGeothermalHeatHazeParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteGeothermalSparkParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteInfernoCloakFlameParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteInfernoReleaseAuraParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteMoltenSeverParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteRebirthAshParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteRuinBladeParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteTerminusMarkParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteTerminusParticle;
import com.example.resonantedge.client.particle.netherite.NetheriteWrathEmberParticle;
import com.example.resonantedge.particle.ModParticles;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes on the MOD bus, and only in the client distribution.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientParticleEvents {
    private ClientParticleEvents() {
    }

    /**
     * Each call pairs one ModParticles type with one provider, and no type appears twice in this
     * method.
     */
    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Provider::new refers to a constructor that takes the SpriteSet, as
        // EarthShockwaveParticle.Provider shows. These unprefixed classes are in this same
        // package, so they need no import.
        event.registerSpriteSet(ModParticles.LEAF, LeafParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NATURAL_SHACKLES, NaturalShacklesParticle.Provider::new);
        event.registerSpriteSet(ModParticles.PARASITIC_SPORE, ParasiticSporeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WOOD_THORN, WoodThornParticle.Provider::new);
        event.registerSpriteSet(ModParticles.WOOD_SHARD, WoodShardParticle.Provider::new);
        // EarthShockwaveParticle reads the y speed as wave size, so anything spawning this type
        // puts the size there rather than a vertical velocity.
        event.registerSpriteSet(ModParticles.EARTH_SHOCKWAVE, EarthShockwaveParticle.Provider::new);
        // Gold effects
        event.registerSpriteSet(ModParticles.GOLD_SPARKLE, GoldSparkleParticle.Provider::new);
        // All three gold types use sprite sets, so each of their providers is built from a
        // SpriteSet supplied by the event.
        event.registerSpriteSet(ModParticles.GOLDEN_LAW_WHEEL, GoldenLawWheelParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GOLDEN_LAW_POINTER, GoldenLawPointerParticle.Provider::new);
        // Iron effects
        event.registerSpecial(ModParticles.IRON_ARMOR_BREAK_SLASH, new IronArmorBreakSlashParticle.Provider());
        // The iron group alternates routes. The slash, wall plate and sweep use registerSpecial
        // with ready-made providers, while the fragment, target marker and glint get sprite sets.
        event.registerSpriteSet(ModParticles.IRON_ARMOR_BREAK_FRAGMENT, IronArmorBreakFragmentParticle.Provider::new);
        event.registerSpecial(ModParticles.IRON_WALL_PLATE, new IronWallPlateParticle.Provider());
        event.registerSpriteSet(ModParticles.IRON_TRIPLE_TARGET_MARKER, IronTripleTargetMarkerParticle.Provider::new);
        event.registerSpecial(ModParticles.IRON_HORIZONTAL_SWEEP, new IronHorizontalSweepParticle.Provider());
        event.registerSpriteSet(ModParticles.IRON_SHARPEN_GLINT, IronSharpenGlintParticle.Provider::new);
        // Diamond effects
        event.registerSpecial(ModParticles.RESONANCE_SHARD, new ResonanceShardParticle.Provider());
        // Every diamond type uses registerSpecial, so none of these providers receives a
        // SpriteSet. One no-argument Provider instance is created here per type and kept by the
        // event.
        event.registerSpecial(ModParticles.RESONANCE_RING, new ResonanceRingParticle.Provider());
        event.registerSpecial(ModParticles.CRYSTAL_FLASH_SLASH, new CrystalFlashSlashParticle.Provider());
        event.registerSpecial(ModParticles.PRISM_SLASH_FRAGMENT, new PrismSlashFragmentParticle.Provider());
        event.registerSpecial(ModParticles.REFLECTIVE_CRYSTAL_SHARD, new ReflectiveCrystalShardParticle.Provider());
        event.registerSpecial(ModParticles.REFLECTIVE_CRYSTAL_PLATE, new ReflectiveCrystalPlateParticle.Provider());
        event.registerSpecial(ModParticles.CRYSTAL_STACK_SHARD, new CrystalStackShardParticle.Provider());
        event.registerSpecial(ModParticles.LIGHT_PATH_SPARK, new LightPathSparkParticle.Provider());
        event.registerSpecial(ModParticles.LIGHT_PATH_STREAK, new LightPathStreakParticle.Provider());
        event.registerSpecial(ModParticles.LIGHT_PATH_SHARD, new LightPathShardParticle.Provider());
        event.registerSpecial(ModParticles.CRYSTALLIZATION_SHARD, new CrystallizationShardParticle.Provider());
        // Netherite effects
        event.registerSpecial(ModParticles.NETHERITE_FLAME_SLASH, new NetheriteFlameSlashParticle.Provider());
        event.registerSpecial(ModParticles.NETHERITE_MOLTEN_SEVER, new NetheriteMoltenSeverParticle.Provider());
        event.registerSpecial(ModParticles.NETHERITE_GEOTHERMAL_CRACK, new NetheriteGeothermalCrackParticle.Provider());
        // Within the netherite group, six types take sprite sets (geothermal spark, blazing charge
        // ember, inferno cloak flame, inferno release aura, wrath ember and rebirth ash), and the
        // other nine are special.
        event.registerSpriteSet(ModParticles.NETHERITE_GEOTHERMAL_SPARK, NetheriteGeothermalSparkParticle.Provider::new);
        // Moving a type between the two routes also means changing its Provider's constructor.
        // Sprite-set providers take a SpriteSet, while special ones are built with none.
        event.registerSpecial(ModParticles.NETHERITE_GEOTHERMAL_HEAT_HAZE, new NetheriteGeothermalHeatHazeParticle.Provider());
        event.registerSpecial(ModParticles.NETHERITE_BLAZING_CHARGE_FLAME, new NetheriteBlazingChargeFlameParticle.Provider());
        event.registerSpriteSet(ModParticles.NETHERITE_BLAZING_CHARGE_EMBER, NetheriteBlazingChargeEmberParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NETHERITE_INFERNO_CLOAK_FLAME, NetheriteInfernoCloakFlameParticle.Provider::new);
        event.registerSpecial(ModParticles.NETHERITE_RUIN_BLADE, new NetheriteRuinBladeParticle.Provider());
        event.registerSpecial(ModParticles.NETHERITE_TERMINUS, new NetheriteTerminusParticle.Provider());
        event.registerSpecial(ModParticles.NETHERITE_TERMINUS_MARK, new NetheriteTerminusMarkParticle.Provider());
        event.registerSpriteSet(ModParticles.NETHERITE_INFERNO_RELEASE_AURA, NetheriteInfernoReleaseAuraParticle.Provider::new);
        // Death refusal sits between two sprite-set registrations but is special, so its Provider
        // is constructed without arguments.
        event.registerSpecial(ModParticles.NETHERITE_DEATH_REFUSAL, new NetheriteDeathRefusalParticle.Provider());
        event.registerSpriteSet(ModParticles.NETHERITE_WRATH_EMBER, NetheriteWrathEmberParticle.Provider::new);
        event.registerSpriteSet(ModParticles.NETHERITE_REBIRTH_ASH, NetheriteRebirthAshParticle.Provider::new);
    }
}
