/*
 * Sends a jackpot duration in ticks to the client as a single long, and on arrival either starts
 * or clears JackpotClientState from it.
 */
package com.example.resonantedge.weapon.network.gold;

import com.example.resonantedge.weapon.client.gold.JackpotClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncJackpotPacket {

    private final long durationTicks;

    public SyncJackpotPacket(long durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(SyncJackpotPacket packet, FriendlyByteBuf buf) {
        buf.writeLong(packet.durationTicks);
    }

    public static SyncJackpotPacket decode(FriendlyByteBuf buf) {
        return new SyncJackpotPacket(buf.readLong());
    }

    public static void handle(SyncJackpotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued so the client state changes on the main thread, not the network thread.
        context.enqueueWork(() -> {
            // Zero or negative ticks clear the client state instead of starting it. For example, 0
            // clears and 200 starts a 200-tick run.
            if (packet.durationTicks <= 0L) {
                JackpotClientState.clear();
                return;
            }
            JackpotClientState.start(packet.durationTicks);
        });
        context.setPacketHandled(true);
    }
}
