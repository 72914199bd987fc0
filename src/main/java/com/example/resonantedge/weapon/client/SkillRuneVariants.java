/*
 * Each known skill id maps to one packed int that family and tablet both unpack. The low five bits
 * give the rune family and the higher bits give the tablet index. Null or unlisted ids get a
 * fallback family from the caller and tablet 0.
 */
package com.example.resonantedge.weapon.client;

/** Fixed decorative rune family and tablet selection for each known skill. */
public final class SkillRuneVariants {
    /**
     * Bounds only the fallback path: floorMod keeps any fallback in 0–19, so -3 becomes 17 and 25
     * becomes 5.
     */
    private static final int FAMILIES = 20;

    private SkillRuneVariants() {
    }

    public static int family(final String id, final int fallback) {
        final int pair = pair(id);
        // Example: "altered_fate" packs 453, so its family is 453 & 31 = 5.
        return pair < 0 ? Math.floorMod(fallback, FAMILIES) : (pair & 0x1f);
    }

    public static int tablet(final String id) {
        final int pair = pair(id);
        // Example: 453 >> 5 = 14 is the tablet for "altered_fate"; every unknown id lands on
        // tablet 0.
        return pair < 0 ? 0 : (pair >> 5);
    }

    /**
     * Returns -1 for a null or unlisted id, a value no entry uses, so callers can tell a missing
     * entry from the valid pair 0. Several ids share a pair, such as 357 for four skills, and so
     * share both their family and their tablet.
     */
    private static int pair(final String id) {
        if (id == null) {
            return -1;
        }
        return switch (id) {
            case "altered_fate" -> 453;
            case "armor_break_slash" -> 143;
            case "bankruptcy" -> 357;
            case "blazing_charge" -> 14;
            case "budding_memory" -> 5;
            case "chipped_blade" -> 0;
            case "collapse" -> 242;
            case "completeness" -> 50;
            case "conductive_vines" -> 78;
            case "conversion" -> 357;
            case "crust_cleaver" -> 50;
            case "crystal_flash" -> 355;
            case "crystal_stack_burst" -> 448;
            case "crystallization" -> 462;
            case "death_refusal" -> 69;
            case "deflect" -> 366;
            case "earth_footing" -> 146;
            case "earth_stomp" -> 50;
            case "flame_slash" -> 623;
            case "foresight_investment" -> 69;
            case "full_stomach" -> 357;
            case "geothermal" -> 138;
            case "golden_law" -> 174;
            case "greed" -> 69;
            case "guard_break" -> 240;
            case "heat_accumulation" -> 462;
            case "horizontal_sweep" -> 558;
            case "immovable_rock" -> 498;
            case "inferno_cloak" -> 626;
            case "inferno_release" -> 330;
            case "iron_wall_stance" -> 449;
            case "jackpot" -> 146;
            case "leaf_tornado" -> 498;
            case "leyline" -> 549;
            case "light_path" -> 165;
            case "molten_sever" -> 165;
            case "netherite_wrath" -> 234;
            case "parasitic_spores" -> 558;
            case "parry" -> 353;
            case "photosynthesis" -> 138;
            case "prism_slash" -> 0;
            case "purity" -> 242;
            case "rebirth_from_ash" -> 78;
            case "reflective_crystal" -> 146;
            case "resonance_slash" -> 38;
            case "resonance" -> 162;
            case "rock_breaker" -> 234;
            case "rock_echo" -> 269;
            case "rockfall" -> 558;
            case "rooted" -> 146;
            case "rose_shackles" -> 453;
            case "ruin_blade" -> 326;
            case "self_destructing_wood" -> 78;
            case "sharpen" -> 5;
            case "shatter_crystal" -> 78;
            case "steel_core" -> 234;
            case "taxation" -> 357;
            case "terminus" -> 270;
            case "thorn_wrath" -> 394;
            case "training" -> 618;
            case "tree_slayer" -> 42;
            case "triple_iron" -> 14;
            case "unyielding_steel" -> 498;
            case "wealth_strike" -> 134;
            case "wealthy_leisure" -> 338;
            case "weight" -> 78;
            default -> -1;
        };
    }
}
