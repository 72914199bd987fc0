// Stand-in for Forge net.minecraftforge.client.gui.overlay.GuiOverlayManager (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** The ordered HUD overlays: vanilla ones (no renderer here) and those the mods registered. */
public final class GuiOverlayManager {
    public record NamedGuiOverlay(ResourceLocation id, @Nullable IGuiOverlay overlay) {
    }

    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) OVERLAYS.add(new NamedGuiOverlay(v.id(), null));
    }

    private GuiOverlayManager() {
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return Collections.unmodifiableList(OVERLAYS);
    }

    /** Readable: inserts an overlay at an index (RegisterGuiOverlaysEvent uses it). */
    public static void insert(int index, NamedGuiOverlay overlay) {
        OVERLAYS.add(Math.max(0, Math.min(index, OVERLAYS.size())), overlay);
    }

    /** Readable: position of an overlay id, or -1. */
    public static int indexOf(ResourceLocation id) {
        for (int i = 0; i < OVERLAYS.size(); i++) if (OVERLAYS.get(i).id().equals(id)) return i;
        return -1;
    }
}
