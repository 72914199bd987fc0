package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.renderer.InheritanceAltarBlockEntityRenderer;

/**
 * The rune glyphs drawn by the weapon screens and renderers: 7 rows of 5 characters, '#' lit. The
 * table is the inheritance altar's, so both draw the same 20 runes.
 */
public final class WeaponRuneAlphabet {
    private WeaponRuneAlphabet() {
    }

    public static int size() {
        return InheritanceAltarBlockEntityRenderer.RUNE_PATTERN_COUNT;
    }

    /** Any int is wrapped into 0..size()-1. */
    public static String[] get(int variant) {
        return InheritanceAltarBlockEntityRenderer.getRunePattern(variant);
    }
}
