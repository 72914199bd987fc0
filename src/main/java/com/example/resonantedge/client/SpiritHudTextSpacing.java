/*
 * Reserves vertical room on the right of the HUD for the spirit HUD: the overlay, registered just
 * below the item-name overlay, draws nothing and only raises gui.rightHeight, so overlays that
 * stack upward from rightHeight begin above the spirit text.
 */
package com.example.resonantedge.client;

import com.example.resonantedge.spirit.client.SpiritHud;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SpiritHudTextSpacing {
    private SpiritHudTextSpacing() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerBelow(VanillaGuiOverlay.ITEM_NAME.id(), "spirit_text_spacing", (gui, graphics, partial, width, height) -> {
            Minecraft mc = gui.getMinecraft();
            if (mc.f_91074_ == null || mc.f_91072_ == null || mc.f_91066_.f_92062_ || !SpiritHud.isHudVisible(mc.f_91074_)) {
                return;
            }

            // The base is 71, plus 14 when m_105205_ returns false; with an oxygen offset of 0
            // that gives 85.
            int textHeight = 71 + (mc.f_91072_.m_105205_() ? 0 : 14);
            textHeight += SpiritHud.getOxygenHudOffsetY(mc.f_91074_);
            // Math.max keeps any larger height that earlier overlays already claimed.
            gui.rightHeight = Math.max(gui.rightHeight, textHeight);
        });
    }
}
