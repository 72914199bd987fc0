/*
 * Creates the mod's particle types as static constants and registers each under a "resonantedge"
 * id when Forge posts RegisterEvent on the mod event bus, so the game can resolve them by name.
 * The constants exist from class initialization, before registration runs. Other code can
 * therefore hold the references early, but they only act as registry entries after onRegister has
 * handled the Registries.f_256890_ key. Every constant is paired with exactly one id in
 * onRegister, so adding a type means adding both a field and a matching helper.register line.
 */
package com.example.resonantedge.particle;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Subscribing on the MOD bus is what makes Forge call onRegister, because RegisterEvent is posted
 * on that bus; on the FORGE bus the handler would never fire and every constant would stay
 * unregistered.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModParticles {

    /**
     * The class only carries static constants and a static handler, so it is never instantiated.
     */
    private ModParticles() {
    }

    /**
     * The constructor argument is vanilla's override-limiter flag; false, as for every type from
     * LEAF through GOLDEN_LAW_POINTER, leaves the particle subject to the client's usual
     * particle-setting and distance limits.
     */
    public static final SimpleParticleType LEAF = new SimpleParticleType(false);
    public static final SimpleParticleType NATURAL_SHACKLES = new SimpleParticleType(false);
    public static final SimpleParticleType PARASITIC_SPORE = new SimpleParticleType(false);
    public static final SimpleParticleType WOOD_THORN = new SimpleParticleType(false);
    public static final SimpleParticleType WOOD_SHARD = new SimpleParticleType(false);
    public static final SimpleParticleType EARTH_SHOCKWAVE = new SimpleParticleType(false);
    public static final SimpleParticleType GOLD_SPARKLE = new SimpleParticleType(false);
    public static final SimpleParticleType GOLDEN_LAW_WHEEL = new SimpleParticleType(false);
    public static final SimpleParticleType GOLDEN_LAW_POINTER = new SimpleParticleType(false);
    /**
     * The iron types mix flags: the slash, wall plate, target marker and sweep pass true, so the
     * client adds them even where its limits would normally drop them, while the fragment and
     * glint pass false.
     */
    public static final SimpleParticleType IRON_ARMOR_BREAK_SLASH = new SimpleParticleType(true);
    public static final SimpleParticleType IRON_ARMOR_BREAK_FRAGMENT = new SimpleParticleType(false);
    public static final SimpleParticleType IRON_WALL_PLATE = new SimpleParticleType(true);
    public static final SimpleParticleType IRON_TRIPLE_TARGET_MARKER = new SimpleParticleType(true);
    public static final SimpleParticleType IRON_HORIZONTAL_SWEEP = new SimpleParticleType(true);
    public static final SimpleParticleType IRON_SHARPEN_GLINT = new SimpleParticleType(false);
    /**
     * Every resonance, crystal, prism and light-path type from here through CRYSTALLIZATION_SHARD
     * passes true.
     */
    public static final SimpleParticleType RESONANCE_SHARD = new SimpleParticleType(true);
    public static final SimpleParticleType RESONANCE_RING = new SimpleParticleType(true);
    public static final SimpleParticleType CRYSTAL_FLASH_SLASH = new SimpleParticleType(true);
    public static final SimpleParticleType PRISM_SLASH_FRAGMENT = new SimpleParticleType(true);
    public static final SimpleParticleType REFLECTIVE_CRYSTAL_SHARD = new SimpleParticleType(true);
    public static final SimpleParticleType REFLECTIVE_CRYSTAL_PLATE = new SimpleParticleType(true);
    public static final SimpleParticleType CRYSTAL_STACK_SHARD = new SimpleParticleType(true);
    public static final SimpleParticleType LIGHT_PATH_SPARK = new SimpleParticleType(true);
    public static final SimpleParticleType LIGHT_PATH_STREAK = new SimpleParticleType(true);
    public static final SimpleParticleType LIGHT_PATH_SHARD = new SimpleParticleType(true);
    public static final SimpleParticleType CRYSTALLIZATION_SHARD = new SimpleParticleType(true);
    /**
     * Netherite types mix flags: flame slash, molten sever, geothermal crack, heat haze, ruin
     * blade, terminus, terminus mark and death refusal pass true; the spark, blazing-charge and
     * inferno-cloak flames, embers, release aura and rebirth ash pass false.
     */
    public static final SimpleParticleType NETHERITE_FLAME_SLASH = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_MOLTEN_SEVER = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_GEOTHERMAL_CRACK = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_GEOTHERMAL_SPARK = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_GEOTHERMAL_HEAT_HAZE = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_BLAZING_CHARGE_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_BLAZING_CHARGE_EMBER = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_INFERNO_CLOAK_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_RUIN_BLADE = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_TERMINUS = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_TERMINUS_MARK = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_INFERNO_RELEASE_AURA = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_DEATH_REFUSAL = new SimpleParticleType(true);
    public static final SimpleParticleType NETHERITE_WRATH_EMBER = new SimpleParticleType(false);
    public static final SimpleParticleType NETHERITE_REBIRTH_ASH = new SimpleParticleType(false);

    /**
     * Forge posts RegisterEvent once for each registry, so this method is invoked several times
     * during startup; the work happens only on the call whose registry matches the key passed to
     * event.register below.
     */
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // event.register runs the lambda only when the event is for Registries.f_256890_, so the
        // calls inside are not repeated on the other registry events. Each helper.register binds
        // one constant instance to one id. Ids must stay unique within this class and against
        // RockShardParticles, which registers into the same key, since one id can name only one
        // entry.
        event.register(Registries.f_256890_, helper -> {
            // Each id is the lowercase snake-case form of its field name. ResourceLocation rejects
            // uppercase and other invalid path characters, so an id such as "Leaf" would throw
            // instead of registering.
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "leaf"), LEAF);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "natural_shackles"), NATURAL_SHACKLES);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "parasitic_spore"), PARASITIC_SPORE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "wood_thorn"), WOOD_THORN);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "wood_shard"), WOOD_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "earth_shockwave"), EARTH_SHOCKWAVE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "gold_sparkle"), GOLD_SPARKLE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "golden_law_wheel"), GOLDEN_LAW_WHEEL);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "golden_law_pointer"), GOLDEN_LAW_POINTER);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_armor_break_slash"), IRON_ARMOR_BREAK_SLASH);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_armor_break_fragment"), IRON_ARMOR_BREAK_FRAGMENT);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_wall_plate"), IRON_WALL_PLATE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_triple_target_marker"), IRON_TRIPLE_TARGET_MARKER);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_horizontal_sweep"), IRON_HORIZONTAL_SWEEP);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "iron_sharpen_glint"), IRON_SHARPEN_GLINT);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "resonance_shard"), RESONANCE_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "resonance_ring"), RESONANCE_RING);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "crystal_flash_slash"), CRYSTAL_FLASH_SLASH);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "prism_slash_fragment"), PRISM_SLASH_FRAGMENT);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "reflective_crystal_shard"), REFLECTIVE_CRYSTAL_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "reflective_crystal_plate"), REFLECTIVE_CRYSTAL_PLATE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "crystal_stack_shard"), CRYSTAL_STACK_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "light_path_spark"), LIGHT_PATH_SPARK);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "light_path_streak"), LIGHT_PATH_STREAK);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "light_path_shard"), LIGHT_PATH_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "crystallization_shard"), CRYSTALLIZATION_SHARD);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_flame_slash"), NETHERITE_FLAME_SLASH);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_molten_sever"), NETHERITE_MOLTEN_SEVER);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_geothermal_crack"), NETHERITE_GEOTHERMAL_CRACK);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_geothermal_spark"), NETHERITE_GEOTHERMAL_SPARK);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_geothermal_heat_haze"), NETHERITE_GEOTHERMAL_HEAT_HAZE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_blazing_charge_flame"), NETHERITE_BLAZING_CHARGE_FLAME);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_blazing_charge_ember"), NETHERITE_BLAZING_CHARGE_EMBER);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_inferno_cloak_flame"), NETHERITE_INFERNO_CLOAK_FLAME);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_ruin_blade"), NETHERITE_RUIN_BLADE);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_terminus"), NETHERITE_TERMINUS);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_terminus_mark"), NETHERITE_TERMINUS_MARK);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_inferno_release_aura"), NETHERITE_INFERNO_RELEASE_AURA);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_death_refusal"), NETHERITE_DEATH_REFUSAL);
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_wrath_ember"), NETHERITE_WRATH_EMBER);
            // A new field declared above must also get its own line in this block; without it the
            // constant is never entered in the registry.
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "netherite_rebirth_ash"), NETHERITE_REBIRTH_ASH);
        });
    }
}
