// Stand-in for Minecraft net.minecraft.network.chat.FormattedText (not rebuilt here): only what the mod calls.
package net.minecraft.network.chat;

/** Text that can give its plain string. */
public interface FormattedText {
    String getString();

    /** of(text) */
    static FormattedText m_130775_(String text) { return () -> text; }
}
