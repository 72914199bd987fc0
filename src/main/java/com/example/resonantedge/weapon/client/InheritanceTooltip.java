/*
 * Turns a weapon's inheritance record into five translated tooltip lines. The lines give the
 * source weapon's mastery, attack, durability and skill power levels, then the lineage bonus for
 * the material of the source sword.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.weapon.core.WeaponData;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

final class InheritanceTooltip {
    private InheritanceTooltip() {
    }

    static List<Component> lines(final WeaponData.InheritanceRecord r) {
        // Lower-casing and stripping the minecraft: prefix lets an id like "minecraft:IRON_SWORD"
        // match the cases; any other weapon type gives an empty material and a "none" echo line.
        final String type = r.getSourceWeaponType().toLowerCase(Locale.ROOT).replace("minecraft:", "");
        final String material = switch (type) {
            case "wooden_sword" -> "wood";
            case "stone_sword" -> "stone";
            case "iron_sword" -> "iron";
            case "golden_sword" -> "gold";
            case "diamond_sword" -> "diamond";
            case "netherite_sword" -> "netherite";
            default -> "";
        };
        // Stone shows the bonus as a two-decimal fraction, 0.05 → "0.05", while the other
        // materials show it as a whole percentage, 0.05 × 100 → "5".
        final String value = String.format(Locale.ROOT,
            material.equals("stone") ? "%.2f" : "%.0f",
            0.05 * (material.equals("stone") ? 1 : 100));
        final Component echo = material.isEmpty()
            ? Component.m_237115_("ui.resonantedge.label.none")
            : Component.m_237110_("ui.resonantedge.lineage.bonus." + material, value);
        // A negative skill power level shows a translated "unrecorded" placeholder; otherwise the
        // plain string "Lv. n" is passed as the argument.
        final Object power = r.getSourceSkillPowerLevel() < 0
            ? Component.m_237115_("ui.resonantedge.archive.unrecorded")
            : "Lv. " + r.getSourceSkillPowerLevel();
        return List.of(
            Component.m_237110_("ui.resonantedge.archive.mastery", r.getSourceMasteryLevel()),
            Component.m_237110_("ui.resonantedge.archive.attack", r.getSourceAttackPowerLevel()),
            Component.m_237110_("ui.resonantedge.archive.durability", r.getSourceDurabilityLevel()),
            Component.m_237110_("ui.resonantedge.archive.power", power),
            Component.m_237110_("ui.resonantedge.archive.echo", echo));
    }
}
