// Stand-in for Minecraft net.minecraft.util.FormattedCharSequence (not rebuilt here): only what the mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled line of text ready to draw. */
public interface FormattedCharSequence {
    /** the plain text (stand-in helper) */
    String text();
    /** the style of the text (stand-in helper) */
    Style style();

    /** the characters of a sequence (stand-in helper) */
    static String plainText(FormattedCharSequence seq) { return seq.text(); }

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) { return forward(text, style); }
    private static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override public String text() { return text; }
            @Override public Style style() { return style; }
            @Override public String toString() { return text; }
        };
    }
}
