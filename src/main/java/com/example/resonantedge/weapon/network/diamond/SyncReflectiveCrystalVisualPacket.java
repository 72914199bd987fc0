/*
 * Carries a player's entity id and the remaining ticks of the reflective crystal visual to the
 * client, where handle passes them to ReflectiveCrystalArmorRenderer.update. A tick count of 0 is
 * what ReflectiveCrystalNetwork sends to clear the visual.
 */
package com.example.resonantedge.weapon.network.diamond;

import com.example.resonantedge.client.skill.diamond.ReflectiveCrystalArmorRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncReflectiveCrystalVisualPacket {
    private final int playerId;
    private final int remainingTicks;

    public SyncReflectiveCrystalVisualPacket(int playerId, int remainingTicks) {
        this.playerId = playerId;
        this.remainingTicks = remainingTicks;
    }

    public static void encode(SyncReflectiveCrystalVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.playerId);
        buffer.m_130130_(packet.remainingTicks);
    }

    public static SyncReflectiveCrystalVisualPacket decode(FriendlyByteBuf buffer) {
        // Reads follow the same order as encode's writes, id then ticks. Swapping them would apply
        // the tick count as an entity id.
        return new SyncReflectiveCrystalVisualPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(SyncReflectiveCrystalVisualPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ReflectiveCrystalArmorRenderer.update(packet.playerId, packet.remainingTicks)));
        // The packet is marked handled at once, and the renderer update happens later when the
        // queued work runs.
        context.setPacketHandled(true);
    }
}
