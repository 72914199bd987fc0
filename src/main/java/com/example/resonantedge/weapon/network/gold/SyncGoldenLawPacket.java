/*
 * Transports a multiplier and a duration in ticks to the client, written as a double then a long
 * and read back in that order. On arrival, the handler chooses between two client actions by the
 * duration alone.
 */
package com.example.resonantedge.weapon.network.gold;

import com.example.resonantedge.weapon.client.gold.GoldenLawClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncGoldenLawPacket {

    private final double multiplier;
    private final long durationTicks;

    public SyncGoldenLawPacket(double multiplier, long durationTicks) {
        this.multiplier = multiplier;
        this.durationTicks = durationTicks;
    }

    public static void encode(SyncGoldenLawPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.multiplier);
        buf.writeLong(packet.durationTicks);
    }

    public static SyncGoldenLawPacket decode(FriendlyByteBuf buf) {
        return new SyncGoldenLawPacket(buf.readDouble(), buf.readLong());
    }

    public static void handle(SyncGoldenLawPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // A duration of zero or below clears the effect, which is how GoldenLawNetwork.clear
            // takes effect. For example, (1.0, 0) clears, while (2.0, 100) starts a 100-tick
            // effect at 2.0.
            if (packet.durationTicks <= 0L) {
                GoldenLawClientState.clear();
                return;
            }
            GoldenLawClientState.start(packet.multiplier, packet.durationTicks);
        });
        context.setPacketHandled(true);
    }
}
