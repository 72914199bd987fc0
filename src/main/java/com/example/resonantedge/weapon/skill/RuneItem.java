/*
 * Rune item whose tooltip hint depends on two flags: blank runes show the attune line, fragments
 * show the assemble line, and all others show the carve line plus a quality line; blank wins when
 * both flags are set.
 */
package com.example.resonantedge.weapon.skill;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class RuneItem extends Item {
    private final boolean fragment;
    private final boolean blank;

    public RuneItem(boolean fragment) { this(fragment, false); }
    public RuneItem(boolean fragment, boolean blank) { super(new Properties()); this.fragment = fragment; this.blank = blank; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(blank ? "tooltip.resonantedge.rune_attune" : fragment ? "tooltip.resonantedge.rune_assemble" : "tooltip.resonantedge.rune_carve").m_130940_(ChatFormatting.GRAY));
        if (!fragment && !blank) tooltip.add(Component.m_237115_("tooltip.resonantedge.rune_quality").m_130940_(ChatFormatting.AQUA));
    }
}
