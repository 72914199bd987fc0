/*
 * Carries one primed flag to the client, where handle stores it through
 * ResonancePrimedClientState.setPrimed on the client's main thread.
 */
package com.example.resonantedge.weapon.network.diamond;

import com.example.resonantedge.weapon.client.diamond.ResonancePrimedClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncResonancePrimedPacket {
    private final boolean primed;

    public SyncResonancePrimedPacket(boolean primed) {
        this.primed = primed;
    }

    public static void encode(SyncResonancePrimedPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.primed);
    }

    public static SyncResonancePrimedPacket decode(FriendlyByteBuf buffer) {
        return new SyncResonancePrimedPacket(buffer.readBoolean());
    }

    public static void handle(SyncResonancePrimedPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Wrapping the call in unsafeRunWhenOn(Dist.CLIENT) keeps the client-only state class from
        // being reached on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ResonancePrimedClientState.setPrimed(packet.primed)));
        context.setPacketHandled(true);
    }
}
