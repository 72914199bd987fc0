/*
 * Registers one parry key mapping on the client and calls ParryClientSystem.startParry when that
 * mapping is matched by a keyboard key or a mouse button. Registration runs on the mod event bus,
 * while the two input listeners run on the Forge bus and only react to events with action value 1.
 */
package com.example.resonantedge.parry.input;

import com.example.resonantedge.parry.ParryClientSystem;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class KeyInputHandler {
    /**
     * The mapping is created once as a static field, and its key code and category are given as
     * raw values here.
     */
    public static final KeyMapping PARRY_KEY = new KeyMapping(
            "key.resonantedge.parry",
            82,
            "key.categories.resonantedge"
    );

    @Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class KeyRegistration {
        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(KeyInputHandler.PARRY_KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class KeyInput {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // Events with any other action value are ignored, so each qualifying event triggers at
            // most one parry.
            if (event.getAction() != 1) {
                return;
            }
            if (KeyInputHandler.PARRY_KEY.m_90832_(event.getKey(), event.getScanCode())) {
                ParryClientSystem.startParry();
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class MouseInput {
        @SubscribeEvent
        public static void onMouseButton(InputEvent.MouseButton event) {
            if (event.getAction() != 1) {
                return;
            }
            // Mouse buttons are checked as well, so the parry works when the mapping is rebound to
            // a mouse button.
            if (KeyInputHandler.PARRY_KEY.m_90830_(event.getButton())) {
                ParryClientSystem.startParry();
            }
        }
    }
}
