/*
 * Tells the client to update the Triple Iron target marker with the owner's entity id, the
 * target's entity id and a duration in ticks. encode writes three ints in the order owner, target,
 * duration, and decode reads them back in that order. Reordering either side would swap owner and
 * target.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.client.skill.iron.TripleIronTargetMarkerClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncTripleIronTargetMarkerPacket {
    private final int ownerEntityId;
    private final int targetEntityId;
    private final int durationTicks;

    public SyncTripleIronTargetMarkerPacket(int ownerEntityId, int targetEntityId, int durationTicks) {
        this.ownerEntityId = ownerEntityId;
        this.targetEntityId = targetEntityId;
        this.durationTicks = durationTicks;
    }

    public static void encode(SyncTripleIronTargetMarkerPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.ownerEntityId);
        buffer.m_130130_(packet.targetEntityId);
        buffer.m_130130_(packet.durationTicks);
    }

    public static SyncTripleIronTargetMarkerPacket decode(FriendlyByteBuf buffer) {
        return new SyncTripleIronTargetMarkerPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(SyncTripleIronTargetMarkerPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // All three values go to TripleIronTargetMarkerClient.update on the client dist. The
        // entity ids are passed as raw numbers, and resolving them to entities is left to that
        // update.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> TripleIronTargetMarkerClient.update(packet.ownerEntityId, packet.targetEntityId, packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
