// Stand-in for Minecraft net.minecraft.client.gui.components.events.GuiEventListener (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.components.events;

/** Input callbacks of a gui element; all default to "not handled". */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double x, double y, int button) { return false; }
    /** mouseReleased */
    default boolean m_6348_(double x, double y, int button) { return false; }
    /** mouseDragged */
    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; }
    /** mouseScrolled */
    default boolean m_6050_(double x, double y, double delta) { return false; }
    /** keyPressed */
    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
    /** isMouseOver */
    default boolean m_5953_(double x, double y) { return false; }
}
