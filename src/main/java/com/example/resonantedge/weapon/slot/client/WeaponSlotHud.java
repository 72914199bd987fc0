/*
 * After the GUI renders, draws the designation mark over the hotbar slot holding the local
 * player's designated weapon, brighter while it is held. It returns when there is no player, when
 * m_5833_ is true, or when option f_92062_ is set.
 */
package com.example.resonantedge.weapon.slot.client;

import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT)
public final class WeaponSlotHud {
    private WeaponSlotHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91074_.m_5833_() || minecraft.f_91066_.f_92062_) {
            return;
        }

        int index = WeaponSlotManager.findWeaponIndex(minecraft.f_91074_);
        // Only indices 0 to 8 map to hotbar slots, so negative results and main-inventory indices
        // draw nothing.
        if (index < 0 || index > 8) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Slots are 20 pixels apart, starting 91 left of centre plus 3 to reach the item area;
        // with a width of 320 and index 2, left = 160 - 91 + 3 + 40 = 112.
        int left = graphics.m_280182_() / 2 - 91 + 3 + index * 20;
        int top = graphics.m_280206_() - 19;
        DesignatedWeaponMark.render(graphics, left, top, WeaponSlotManager.isDesignatedWeaponHeld(minecraft.f_91074_));
    }
}
