/*
 * Sends a spirit value as a double, which handle queues for ClientSpiritSyncHandler.handle.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.client.ClientSpiritSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncSpiritPacket {

    private final double spirit;

    public SyncSpiritPacket(double spirit) {
        this.spirit = spirit;
    }

    public static void encode(SyncSpiritPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.spirit);
    }

    public static SyncSpiritPacket decode(FriendlyByteBuf buf) {
        return new SyncSpiritPacket(buf.readDouble());
    }

    public static void handle(SyncSpiritPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Unlike the other handlers here, this call is not wrapped in DistExecutor, so the queued
        // call runs on whichever side receives the packet.
        context.enqueueWork(() -> ClientSpiritSyncHandler.handle(packet.spirit));
        context.setPacketHandled(true);
    }
}
