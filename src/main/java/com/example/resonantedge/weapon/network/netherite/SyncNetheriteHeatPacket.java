/*
 * Carries a heat value from server to client, where NetheriteHeatClientState.update receives it on
 * the main thread, only on the client distribution.
 */
package com.example.resonantedge.weapon.network.netherite;

import com.example.resonantedge.weapon.client.netherite.NetheriteHeatClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncNetheriteHeatPacket {
    private final int heat;

    public SyncNetheriteHeatPacket(int heat) {
        // Decode also builds the packet through this constructor, so the clamp covers wire data
        // too: a received 250 becomes 100.
        this.heat = Math.max(0, Math.min(100, heat));
    }

    public static void encode(SyncNetheriteHeatPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.heat);
    }

    public static SyncNetheriteHeatPacket decode(FriendlyByteBuf buffer) {
        return new SyncNetheriteHeatPacket(buffer.m_130242_());
    }

    public static void handle(SyncNetheriteHeatPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();

        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NetheriteHeatClientState.update(packet.heat))
        );

        context.setPacketHandled(true);
    }
}
