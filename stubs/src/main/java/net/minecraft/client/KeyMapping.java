// Stand-in for Minecraft net.minecraft.client.KeyMapping (not rebuilt here): only what the mod calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** A key binding; tests drive it with press()/release() (or Minecraft.pressKey). */
public class KeyMapping {
    private final String name;
    private final String category;
    private int keyCode;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Readable: the key goes down. */
    public void press() {
        down = true;
    }

    /** Readable: the key goes up. */
    public void release() {
        down = false;
    }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int key, int scanCode) {
        return key == keyCode;
    }

    /** matchesMouse(button): mouse buttons are not bound here */
    public boolean m_90830_(int button) {
        return false;
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_() {
        return Component.m_237113_(keyCode >= 32 && keyCode < 127 ? String.valueOf((char) keyCode) : "key." + keyCode);
    }

    /** Readable: the bound key code. */
    public int keyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
