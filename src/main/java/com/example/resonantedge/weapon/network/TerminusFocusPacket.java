/*
 * Starts the client-side Terminus focus effect for a given number of ticks, carried as the
 * packet's only int.
 */
package com.example.resonantedge.weapon.network;

import com.example.resonantedge.client.skill.netherite.TerminusClientEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class TerminusFocusPacket {
    private final int durationTicks;

    public TerminusFocusPacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(TerminusFocusPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.durationTicks);
    }

    public static TerminusFocusPacket decode(FriendlyByteBuf buffer) {
        return new TerminusFocusPacket(buffer.m_130242_());
    }

    public static void handle(TerminusFocusPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The effect start is queued to the main thread and runs only on the client dist; a
        // dedicated server receiving it does nothing except mark it handled.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> TerminusClientEffect.start(packet.durationTicks)));
        context.setPacketHandled(true);
    }
}
