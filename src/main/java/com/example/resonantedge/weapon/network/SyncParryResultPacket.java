/*
 * Reports a parry outcome to the client as one boolean, justParry, which handle passes to
 * ParryClientSystem.onParryResult on the client dist.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.parry.ParryClientSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncParryResultPacket {
    private final boolean justParry;

    public SyncParryResultPacket(boolean justParry) {
        this.justParry = justParry;
    }

    public static void encode(SyncParryResultPacket packet, FriendlyByteBuf buffer) {
        // Written with the buffer's one-byte boolean write, which readBoolean in decode matches.
        buffer.writeBoolean(packet.justParry);
    }

    public static SyncParryResultPacket decode(FriendlyByteBuf buffer) {
        return new SyncParryResultPacket(buffer.readBoolean());
    }

    public static void handle(SyncParryResultPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queuing keeps the client callback on the main thread. The packet is marked handled at
        // once, before that work runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ParryClientSystem.onParryResult(packet.justParry)));
        context.setPacketHandled(true);
    }
}
