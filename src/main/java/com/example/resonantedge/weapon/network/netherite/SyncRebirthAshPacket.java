/*
 * Carries the rebirth ash stack count to the client, where RebirthAshClientState.update receives
 * it on the main thread, only on the client distribution.
 */
package com.example.resonantedge.weapon.network.netherite;

import com.example.resonantedge.weapon.client.netherite.RebirthAshClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncRebirthAshPacket {
    private final int stack;

    public SyncRebirthAshPacket(int stack) {
        // Every instance, including one built by decode, holds a count in 0..5: a wire value of -2
        // becomes 0 and 9 becomes 5.
        this.stack = Math.max(0, Math.min(5, stack));
    }

    public static void encode(SyncRebirthAshPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.stack);
    }

    public static SyncRebirthAshPacket decode(FriendlyByteBuf buffer) {
        return new SyncRebirthAshPacket(buffer.m_130242_());
    }

    public static void handle(SyncRebirthAshPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();

        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RebirthAshClientState.update(packet.stack))
        );

        context.setPacketHandled(true);
    }
}
