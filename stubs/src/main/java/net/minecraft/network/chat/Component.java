// Stand-in for Minecraft net.minecraft.network.chat.Component (not rebuilt here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** Text: literal or translatable contents, a style, and appended siblings. */
public interface Component extends FormattedText {
    /** getStyle */
    Style m_7383_();
    /** getSiblings */
    List<Component> m_7360_();
    /** this component's own text without siblings, translated (stand-in helper) */
    String contentsString();

    /** full text: own contents then siblings */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(contentsString());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }
    /** translatable with arguments (%s, %1$s) */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }
    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }
}
