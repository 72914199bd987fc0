/*
 * Carries a target's entity id, crystal stack count and remaining ticks from CrystalStackNetwork
 * to the client, where handle passes all three unchanged to CrystalStackClientState.update.
 * remainingTicks also carries the sender's markers: -1 for a burst and -2 for an expiry. Stack 0
 * with 0 ticks means clear.
 */
package com.example.resonantedge.weapon.network.diamond;

import com.example.resonantedge.client.skill.diamond.CrystalStackClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncCrystalStackVisualPacket {
    private final int targetEntityId;
    private final int stack;
    private final int remainingTicks;

    public SyncCrystalStackVisualPacket(int targetEntityId, int stack, int remainingTicks) {
        this.targetEntityId = targetEntityId;
        this.stack = stack;
        this.remainingTicks = remainingTicks;
    }

    public static void encode(SyncCrystalStackVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.targetEntityId);
        buffer.m_130130_(packet.stack);
        buffer.m_130130_(packet.remainingTicks);
    }

    public static SyncCrystalStackVisualPacket decode(FriendlyByteBuf buffer) {
        // The three reads run left to right in argument order, which matches encode's writes of
        // id, then stack, then ticks.
        return new SyncCrystalStackVisualPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(SyncCrystalStackVisualPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The update runs on the client's main thread. unsafeRunWhenOn(Dist.CLIENT) keeps the
        // client-only state class from being reached on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                CrystalStackClientState.update(packet.targetEntityId, packet.stack, packet.remainingTicks)));
        context.setPacketHandled(true);
    }
}
