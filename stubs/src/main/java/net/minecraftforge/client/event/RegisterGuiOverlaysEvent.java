// Stand-in for Forge net.minecraftforge.client.event.RegisterGuiOverlaysEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Adds HUD overlays (ids get the registering mod's namespace) into GuiOverlayManager's order. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final String namespace;

    /** Readable: namespace is the id of the mod whose listeners run (Forge takes the active mod's). */
    public RegisterGuiOverlaysEvent(String namespace) {
        this.namespace = namespace;
    }

    private ResourceLocation id(String path) {
        return new ResourceLocation(namespace, path);
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = GuiOverlayManager.indexOf(other);
        GuiOverlayManager.insert(at < 0 ? Integer.MAX_VALUE : at, new GuiOverlayManager.NamedGuiOverlay(id(id), overlay));
    }
}
