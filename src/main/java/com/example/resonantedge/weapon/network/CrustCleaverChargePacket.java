/*
 * Tells the client to start the Crust Cleaver charge effect for a given number of ticks. encode
 * and decode move that single int, and handle forwards it to CrustCleaverClientEffect.start.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.client.skill.stone.CrustCleaverClientEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class CrustCleaverChargePacket {
    private final int durationTicks;

    public CrustCleaverChargePacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(CrustCleaverChargePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.durationTicks);
    }

    public static CrustCleaverChargePacket decode(FriendlyByteBuf buffer) {
        return new CrustCleaverChargePacket(buffer.m_130242_());
    }

    public static void handle(CrustCleaverChargePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor runs the effect call only on the client dist, so a dedicated server
        // receiving this packet skips the lambda and never calls the client effect.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> CrustCleaverClientEffect.start(packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
