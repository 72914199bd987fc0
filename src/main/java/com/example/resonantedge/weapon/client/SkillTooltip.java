/*
 * Builds a skill tooltip in a fixed order. First comes the name in white, then a meta line in aqua
 * with the slot type, the slot cost and the given quality. A gold effects heading and the
 * description in gray follow, then a gold conditions heading and the condition text for the slot
 * type in gray. Every text except the two headings goes through append, which wraps it to the
 * width and adds one colored Component for each wrapped line.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Builds wrapped tooltip lines describing a skill. */
public final class SkillTooltip {
    private SkillTooltip() {
    }

    public static List<Component> create(
            final Font font,
            final SkillData skill,
            final int quality,
            final int width) {
        final List<Component> lines = new ArrayList<>();
        append(lines, font, skill.getName(), width, ChatFormatting.WHITE);
        // The switch expression covers each slot type without a default, so a new slot type must
        // get a case here and in the condition switch below, or it will not compile.
        final String type = switch (skill.getSlotType()) {
            case ACTIVE -> UiText.tr("ui.resonantedge.active");
            case REACTIVE -> UiText.tr("ui.resonantedge.reactive");
            case PASSIVE -> UiText.tr("ui.resonantedge.passive");
        };
        append(lines, font, UiText.tr(
            "ui.resonantedge.skill_meta", type, skill.getSlotCost(), quality),
            width, ChatFormatting.AQUA);
        lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.effects"))
            .m_130940_(ChatFormatting.GOLD));
        // Splits after each ideographic full stop, which the lookbehind keeps, and at each
        // newline; "A。B\nC" becomes "A。", "B" and "C", and each piece starts on a new line.
        for (final String sentence : skill.getDescription().split("(?<=。)|\\n")) {
            append(lines, font, sentence, width, ChatFormatting.GRAY);
        }
        lines.add(Component.m_237113_(UiText.tr("ui.resonantedge.conditions"))
            .m_130940_(ChatFormatting.GOLD));
        final String condition = switch (skill.getSlotType()) {
            case ACTIVE -> UiText.tr("ui.resonantedge.active_condition");
            case REACTIVE -> UiText.tr("ui.resonantedge.reactive_condition");
            case PASSIVE -> UiText.tr("ui.resonantedge.passive_condition");
        };
        append(lines, font, condition, width, ChatFormatting.GRAY);
        return lines;
    }

    public static void append(
            final List<Component> lines,
            final Font font,
            final String text,
            final int width,
            final ChatFormatting color) {
        // Wrapping has a floor of 80, so a narrow width like 50 still wraps at 80; each wrapped
        // piece is rebuilt as a plain literal and colored with the given color.
        for (final FormattedText line : font.m_92865_()
                .m_92432_(text, Math.max(80, width), Style.f_131099_)) {
            lines.add(Component.m_237113_(line.getString()).m_130940_(color));
        }
    }
}
