// Stand-in for Minecraft net.minecraft.client.StringSplitter (not rebuilt here): only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Line splitting for the fixed-width stand-in font. */
public class StringSplitter {
    private final int charWidth;

    public StringSplitter(int charWidth) {
        this.charWidth = charWidth;
    }

    /** splitLines(String) */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text, maxWidth)) out.add(FormattedText.m_130775_(line));
        return out;
    }

    /** Readable: the longest prefix no wider than maxWidth. */
    public String prefix(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / charWidth);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Readable: word-wraps on spaces and newlines; over-long words are cut. */
    public List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / charWidth);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (line.length() > 0) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
