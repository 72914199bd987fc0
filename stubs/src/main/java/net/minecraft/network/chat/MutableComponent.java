// Stand-in for Minecraft net.minecraft.network.chat.MutableComponent (not rebuilt here): only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String literal;      // null for translatable
    private final String key;          // translation key, null for literal
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args); }

    /** translation key, or null for literal text (stand-in helper) */
    public String translationKey() { return key; }
    /** translation arguments (stand-in helper) */
    public Object[] translationArgs() { return args == null ? new Object[0] : args.clone(); }

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public String contentsString() {
        if (key == null) return literal;
        String format = Language.m_128107_().m_6834_(key);
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { b.append(c); continue; }
            char d = format.charAt(i + 1);
            if (d == '%') { b.append('%'); i++; continue; }
            int j = i + 1, index = -1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1; i = j + 1;
            } else if (d == 's') { index = next++; i++; }
            else { b.append(c); continue; }
            // An index outside the arguments (such as %0$s, or %3$s with two arguments) adds empty
            // text here, whereas Minecraft treats the template as invalid and shows the whole
            // translated format string unformatted.
            Object a = index >= 0 && index < args.length ? args[index] : "";
            b.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
        }
        return b.toString();
    }

    /** setStyle */
    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    /** withStyle(formatting) */
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(literal, m.literal) && java.util.Objects.equals(key, m.key)
                && java.util.Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(literal, key, style, siblings); }
    /**
     * Gives the plain text, while Minecraft's toString prints a debug form of the contents, style
     * and siblings.
     */
    @Override public String toString() { return getString(); }
}
