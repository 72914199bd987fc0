// Stand-in for Minecraft net.minecraft.client.gui.screens.Screen (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen with widgets; input goes to its children in order. */
public abstract class Screen implements Renderable, GuiEventListener {
    /**
     * hasShiftDown reads only this set, unlike Minecraft, which asks GLFW about the window's shift
     * keys.
     */
    private static final Set<Integer> heldKeys = new HashSet<>();

    /** title */
    protected final Component f_96539_;
    /** minecraft */
    @Nullable protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width, height */
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Readable: holds or releases a GLFW key for hasShiftDown/hasControlDown/hasAltDown. */
    public static void setKeyHeld(int glfwKey, boolean held) {
        if (held) heldKeys.add(glfwKey); else heldKeys.remove(glfwKey);
    }

    /** hasShiftDown */
    public static boolean m_96638_() { return heldKeys.contains(340) || heldKeys.contains(344); }

    /** init(minecraft, width, height): sets the size, clears the widgets and runs init() */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** tick */
    public void m_86600_() {
    }

    /** removed */
    public void m_7861_() {
    }

    /** onClose */
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** render: draws the renderable widgets */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
        // Always draws the dark gradient, unlike Minecraft, which draws the dirt background when
        // no level is loaded.
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener listener) {
        children.remove(listener);
        if (listener instanceof Renderable r) renderables.remove(r);
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
        renderables.clear();
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.m_6375_(x, y, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        // Every child is offered the event in order here, unlike Minecraft, which gives releases
        // and scrolls only to the child under the mouse and drags only to the focused one.
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.m_6348_(x, y, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.m_7979_(x, y, button, dx, dy)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.m_6050_(x, y, delta)) return true;
        }
        return false;
    }

    /** keyPressed: Escape closes the screen */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        // Keys go to every child in order here, not only to the focused one as in Minecraft.
        for (GuiEventListener l : new ArrayList<>(children)) {
            if (l.m_7933_(key, scanCode, modifiers)) return true;
        }
        return false;
    }
}
