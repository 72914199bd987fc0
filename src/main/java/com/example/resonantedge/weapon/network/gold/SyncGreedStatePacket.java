/*
 * Moves a greed stack count and an accumulating flag to the client and stores them in
 * GreedClientState on the client's main thread.
 */
package com.example.resonantedge.weapon.network.gold;

import com.example.resonantedge.weapon.client.gold.GreedClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncGreedStatePacket {

    private final int stack;
    private final boolean accumulating;

    public SyncGreedStatePacket(int stack, boolean accumulating) {
        this.stack = stack;
        this.accumulating = accumulating;
    }

    public static void encode(SyncGreedStatePacket packet, FriendlyByteBuf buf) {
        // The count is written with m_130130_ and read back with m_130242_ in decode. Those two
        // calls must stay paired, since any other read would misplace the boolean that follows.
        buf.m_130130_(packet.stack);
        buf.writeBoolean(packet.accumulating);
    }

    public static SyncGreedStatePacket decode(FriendlyByteBuf buf) {
        return new SyncGreedStatePacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(SyncGreedStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> GreedClientState.setState(packet.stack, packet.accumulating));
        context.setPacketHandled(true);
    }
}
