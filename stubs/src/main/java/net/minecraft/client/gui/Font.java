// Stand-in for Minecraft net.minecraft.client.gui.Font (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Fixed-width font: every character is 6 pixels wide, lines are 9 high. */
public class Font {
    /** Readable: width of one character. */
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;
    private final StringSplitter splitter = new StringSplitter(CHAR_WIDTH);

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest prefix no wider than maxWidth */
    public String m_92834_(String text, int maxWidth) {
        return splitter.prefix(text, maxWidth);
    }

    /** split: word-wraps the text into lines no wider than maxWidth */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : splitter.wrap(text.getString(), maxWidth)) {
            lines.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
        }
        return lines;
    }

    /** getSplitter */
    public StringSplitter m_92865_() {
        return splitter;
    }
}
