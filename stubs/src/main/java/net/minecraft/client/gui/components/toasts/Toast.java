// Stand-in for Minecraft net.minecraft.client.gui.components.toasts.Toast (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    /** render: draws the toast at the given age (ms) and says whether it stays */
    Visibility m_7172_(GuiGraphics graphics, ToastComponent component, long elapsedMs);

    /** width */
    default int m_7828_() {
        return 160;
    }

    /** height */
    default int m_94899_() {
        return 32;
    }

    enum Visibility {
        SHOW, HIDE
    }
}
