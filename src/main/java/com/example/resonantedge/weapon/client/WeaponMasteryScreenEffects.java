/*
 * Hides the first-person hand while a WeaponSkillScreen is open by cancelling the hand render
 * event on the Forge event bus, on the client only.
 */
package com.example.resonantedge.weapon.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WeaponMasteryScreenEffects {
    private WeaponMasteryScreenEffects() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Checks the screen the client currently shows. Any other screen, or none at all, leaves
        // the hand rendering untouched.
        if (Minecraft.m_91087_().f_91080_ instanceof WeaponSkillScreen) {
            event.setCanceled(true);
        }
    }
}
