/*
 * Passes a spirit value received on the client to SpiritSystem.setClientSpirit for the local
 * player, which is looked up from the Minecraft client at call time.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.spirit.SpiritSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientSpiritSyncHandler {

    private ClientSpiritSyncHandler() {
    }

    public static void handle(final double spirit) {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Before a world is joined, or after it is left, there is no local player, so the value is
        // dropped rather than stored.
        if (player == null) {
            return;
        }
        SpiritSystem.setClientSpirit(player, spirit);
    }
}
