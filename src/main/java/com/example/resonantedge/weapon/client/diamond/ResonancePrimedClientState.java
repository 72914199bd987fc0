/*
 * Holds one client-side primed flag that other client code sets and reads through static
 * accessors. The flag starts false and is reset to false when the local player logs out, so a
 * value set in one session is dropped before the next.
 */
package com.example.resonantedge.weapon.client.diamond;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResonancePrimedClientState {

    private static boolean primed = false;

    private ResonancePrimedClientState() {
    }

    public static void setPrimed(boolean value) {
        primed = value;
    }

    public static boolean isPrimed() {
        return primed;
    }

    public static void clear() {
        primed = false;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
