// Stand-in for Forge net.minecraftforge.client.gui.overlay.ForgeGui (not rebuilt here): only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    private final Minecraft minecraft;
    /** Height taken by the HUD elements stacked on the left / right of the hotbar (reset to 39 each frame). */
    public int leftHeight = 39, rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
