/*
 * Toggles WeaponSkillScreen from the SCREEN binding, on a key press or a mouse-button press, once
 * a player exists. It opens the screen only when f_91080_ is null and closes it by passing null to
 * m_91152_ when it is already shown.
 */
package com.example.resonantedge.weapon.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WeaponSkillScreenKeyHandler {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!WeaponKeys.SCREEN.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        // Only the initial press toggles; repeat and release actions are ignored, so holding the
        // key does not flip the screen back and forth.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        // Any other open screen blocks the toggle.
        if (minecraft.f_91080_ != null && !(minecraft.f_91080_ instanceof WeaponSkillScreen)) {
            return;
        }
        if (minecraft.f_91080_ instanceof WeaponSkillScreen) {
            minecraft.m_91152_(null);
        } else {
            minecraft.m_91152_(new WeaponSkillScreen());
        }
    }

    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton.Post event) {
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        if (!WeaponKeys.SCREEN.m_90830_(event.getButton())) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // The else-if gives the same result as the key path: another open screen matches neither
        // branch, so nothing happens.
        if (mc.f_91080_ instanceof WeaponSkillScreen) {
            mc.m_91152_(null);
        } else if (mc.f_91080_ == null) {
            mc.m_91152_(new WeaponSkillScreen());
        }
    }
}
