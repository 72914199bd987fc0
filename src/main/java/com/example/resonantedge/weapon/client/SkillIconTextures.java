/*
 * Maps a skill id to its icon texture in the resonantedge namespace, picking the material folder
 * from a fixed list of ids for each material. For example, "parry" →
 * textures/gui/skill_icons/iron/parry.png. An id that is null, blank or not listed gives null, and
 * has reports whether an icon exists.
 */
package com.example.resonantedge.weapon.client;

import net.minecraft.resources.ResourceLocation;

public final class SkillIconTextures {
    private static final String WOOD_PATH = "textures/gui/skill_icons/wood/";
    private static final String STONE_PATH = "textures/gui/skill_icons/stone/";
    private static final String IRON_PATH = "textures/gui/skill_icons/iron/";
    private static final String GOLD_PATH = "textures/gui/skill_icons/gold/";
    private static final String DIAMOND_PATH = "textures/gui/skill_icons/diamond/";
    private static final String NETHERITE_PATH = "textures/gui/skill_icons/netherite/";

    private SkillIconTextures() {
    }

    public static ResourceLocation get(final String skillId) {
        // A switch on a null String throws NullPointerException, so null has to be caught here;
        // blank ids would fall to the default anyway.
        if (skillId == null || skillId.isBlank()) {
            return null;
        }
        // Matching is exact and case-sensitive, and the id itself becomes the file name, so each
        // listed id needs a png of the same name in its folder.
        return switch (skillId) {
            case "photosynthesis", "leaf_tornado", "rooted", "thorn_wrath", "tree_slayer",
                 "self_destructing_wood", "conductive_vines", "rose_shackles", "parasitic_spores",
                 "budding_memory" -> ResourceLocation.fromNamespaceAndPath("resonantedge", WOOD_PATH + skillId + ".png");
            case "rock_breaker", "rockfall", "earth_stomp", "crust_cleaver", "rock_echo",
                 "immovable_rock", "collapse", "earth_footing", "weight", "leyline" -> ResourceLocation.fromNamespaceAndPath("resonantedge", STONE_PATH + skillId + ".png");
            case "armor_break_slash", "iron_wall_stance", "guard_break", "triple_iron", "parry",
                 "horizontal_sweep", "sharpen", "deflect", "unyielding_steel", "training",
                 "steel_core", "chipped_blade" -> ResourceLocation.fromNamespaceAndPath("resonantedge", IRON_PATH + skillId + ".png");
            case "golden_law", "wealth_strike", "foresight_investment", "jackpot", "taxation",
                 "conversion", "altered_fate", "wealthy_leisure", "greed", "bankruptcy" -> ResourceLocation.fromNamespaceAndPath("resonantedge", GOLD_PATH + skillId + ".png");
            case "crystal_flash", "prism_slash", "reflective_crystal", "resonance_slash",
                 "crystal_stack_burst", "light_path", "crystallization", "resonance",
                 "shatter_crystal", "full_stomach", "purity", "completeness" -> ResourceLocation.fromNamespaceAndPath("resonantedge", DIAMOND_PATH + skillId + ".png");
            case "flame_slash", "molten_sever", "geothermal", "blazing_charge", "inferno_cloak",
                 "ruin_blade", "terminus", "inferno_release", "death_refusal", "netherite_wrath",
                 "rebirth_from_ash", "heat_accumulation" -> ResourceLocation.fromNamespaceAndPath("resonantedge", NETHERITE_PATH + skillId + ".png");
            default -> null;
        };
    }

    /**
     * True exactly when get returns a texture, so it follows get's rules for null, blank and
     * unknown ids.
     */
    public static boolean has(final String skillId) {
        return get(skillId) != null;
    }
}
