package com.example.resonantedge.weapon.network;

import com.example.resonantedge.parry.ParryClientSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client cooldown that ParryServerState fixed for the parry it just started. It is
 * passed to ParryClientSystem.onParryStarted, so the key and the HUD use the server's figure.
 */
public final class SyncParryCooldownPacket {
    private final long cooldownMillis;

    public SyncParryCooldownPacket(long cooldownMillis) {
        this.cooldownMillis = cooldownMillis;
    }

    public static void encode(SyncParryCooldownPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130103_(packet.cooldownMillis);
    }

    public static SyncParryCooldownPacket decode(FriendlyByteBuf buffer) {
        return new SyncParryCooldownPacket(buffer.m_130258_());
    }

    public static void handle(SyncParryCooldownPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ParryClientSystem.onParryStarted(packet.cooldownMillis)));
        context.setPacketHandled(true);
    }
}
