/*
 * Delivers the outcome of a slot roll, a jackpot flag and an int seed, to the client and passes
 * both to JackpotSlotClientState.start. The byte layout is a boolean followed by a four-byte int,
 * and decode reads them back in that order.
 */
package com.example.resonantedge.weapon.network.gold;

import com.example.resonantedge.weapon.client.gold.JackpotSlotClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncJackpotSlotPacket {

    private final boolean jackpot;
    private final int seed;

    public SyncJackpotSlotPacket(boolean jackpot, int seed) {
        this.jackpot = jackpot;
        this.seed = seed;
    }

    public static void encode(SyncJackpotSlotPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.jackpot);
        buf.writeInt(packet.seed);
    }

    public static SyncJackpotSlotPacket decode(FriendlyByteBuf buf) {
        return new SyncJackpotSlotPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handle(SyncJackpotSlotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Every packet calls start, whatever the flag, and passes the seed through unchanged.
        context.enqueueWork(() -> JackpotSlotClientState.start(packet.jackpot, packet.seed));
        context.setPacketHandled(true);
    }
}
