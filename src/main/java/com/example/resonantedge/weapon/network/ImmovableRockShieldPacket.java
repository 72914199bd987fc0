/*
 * Tells the client to show the Immovable Rock shield for a player UUID and a duration in ticks.
 * The UUID is written before the duration, and decode reads them in that order. handle forwards
 * both to ImmovableRockShieldRenderer.start on the client only.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.client.skill.ImmovableRockShieldRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ImmovableRockShieldPacket {
    private final UUID playerId;
    private final int durationTicks;

    public ImmovableRockShieldPacket(UUID playerId, int durationTicks) {
        this.playerId = playerId;
        this.durationTicks = durationTicks;
    }

    public static void encode(ImmovableRockShieldPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.m_130130_(packet.durationTicks);
    }

    public static ImmovableRockShieldPacket decode(FriendlyByteBuf buffer) {
        return new ImmovableRockShieldPacket(buffer.m_130259_(), buffer.m_130242_());
    }

    public static void handle(ImmovableRockShieldPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The call is queued onto the main thread and then gated to the client dist, so the
        // renderer runs only on a client. The packet is marked handled either way.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ImmovableRockShieldRenderer.start(packet.playerId, packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
