/*
 * Declares three client-side key mappings in one shared category, with default keys P, G and V. It
 * hands each one to the key-mapping registration event that the mod event bus fires on the client.
 */
package com.example.resonantedge.weapon.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WeaponKeys {
    public static final KeyMapping SCREEN = new KeyMapping("key.resonantedge.weapon_screen", GLFW.GLFW_KEY_P, "key.categories.resonantedge");
    public static final KeyMapping SELECT = new KeyMapping("key.resonantedge.select_skill", GLFW.GLFW_KEY_G, "key.categories.resonantedge");
    public static final KeyMapping ACTIVATE = new KeyMapping("key.resonantedge.activate_skill", GLFW.GLFW_KEY_V, "key.categories.resonantedge");

    /**
     * This method is static so the annotation-scanned subscriber can call it without an instance.
     * Because the class is only subscribed on the client dist, these key objects are only
     * registered on the client.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(SCREEN);
        event.register(SELECT);
        event.register(ACTIVATE);
    }
}
