/*
 * Syncs a training stack count to the client, where handle hands it to
 * TrainingClientState.setStacks. The count is the only field, so encode and decode each move one
 * int.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.weapon.client.TrainingClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncTrainingStackPacket {
    private final int stacks;

    public SyncTrainingStackPacket(int stacks) {
        this.stacks = stacks;
    }

    public static void encode(SyncTrainingStackPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.stacks);
    }

    public static SyncTrainingStackPacket decode(FriendlyByteBuf buf) {
        return new SyncTrainingStackPacket(buf.m_130242_());
    }

    public static void handle(SyncTrainingStackPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The client call sits inside DistExecutor, so a server receiving this only queues a
        // no-op. The value arrives as sent, with no range check.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> TrainingClientState.setStacks(packet.stacks)));
        context.setPacketHandled(true);
    }
}
