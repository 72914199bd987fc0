/*
 * Pushes a leyline charge tick count to the client, where handle passes it to
 * LeylineChargeClient.setChargeTicks. That single int is the whole payload, written by encode and
 * read back by decode.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.client.LeylineChargeClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncLeylineChargePacket {
    private final int chargeTicks;

    public SyncLeylineChargePacket(int chargeTicks) {
        this.chargeTicks = chargeTicks;
    }

    public static void encode(SyncLeylineChargePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.chargeTicks);
    }

    public static SyncLeylineChargePacket decode(FriendlyByteBuf buf) {
        return new SyncLeylineChargePacket(buf.m_130242_());
    }

    public static void handle(SyncLeylineChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The setter call is both queued to the main thread and limited to the client dist, so on
        // a server this packet does nothing beyond being marked handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> LeylineChargeClient.setChargeTicks(packet.chargeTicks)));
        context.setPacketHandled(true);
    }
}
