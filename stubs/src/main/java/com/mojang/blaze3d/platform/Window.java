// Stand-in for Mojang com.mojang.blaze3d.platform.Window (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.platform;

/** Window size and gui scale (no real window). */
public class Window {
    private int width, height;
    private double guiScale = 2.0;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
