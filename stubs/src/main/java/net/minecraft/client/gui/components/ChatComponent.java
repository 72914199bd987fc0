// Stand-in for Minecraft net.minecraft.client.gui.components.ChatComponent (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Chat history (messages kept in a list a test can read). */
public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** render: writes the recent messages */
    public void m_280165_(GuiGraphics graphics, int tick, int mouseX, int mouseY) {
        int y = graphics.m_280206_() - 40;
        for (int i = messages.size() - 1; i >= Math.max(0, messages.size() - 10); i--, y -= 9) {
            graphics.m_280430_(minecraft.f_91062_, messages.get(i), 2, y, 0xFFFFFF);
        }
    }

    public List<Component> messages() {
        return messages;
    }
}
