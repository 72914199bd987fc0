// Stand-in for Minecraft net.minecraft.client.gui.components.toasts.ToastComponent (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Keeps every toast added (a list a test can read) and the visible ones with their start time. */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> added = new ArrayList<>();
    private final Map<Toast, Long> visible = new LinkedHashMap<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addToast */
    public void m_94922_(Toast toast) {
        added.add(toast);
        visible.put(toast, System.currentTimeMillis());
    }

    /** getMinecraft */
    public Minecraft m_94929_() {
        return minecraft;
    }

    /** getNotificationDisplayTimeMultiplier */
    public double m_264542_() {
        return 1.0;
    }

    /** Readable: every toast ever added. */
    public List<Toast> toasts() {
        return added;
    }

    /** Readable: renders visible toasts at their age and drops those that answer HIDE. */
    public void render(GuiGraphics graphics) {
        long now = System.currentTimeMillis();
        visible.entrySet().removeIf(e -> e.getKey().m_7172_(graphics, this, now - e.getValue()) == Toast.Visibility.HIDE);
    }
}
