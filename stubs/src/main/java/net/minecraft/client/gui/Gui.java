// Stand-in for Minecraft net.minecraft.client.gui.Gui (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/** The in-game HUD; keeps its tick count and chat. */
public class Gui {
    private final ChatComponent chat;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent(minecraft);
    }

    /** Readable: one gui tick. */
    public void tick() {
        tickCount++;
    }

    /** getGuiTicks */
    public int m_93079_() {
        return tickCount;
    }
}
