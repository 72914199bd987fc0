/*
 * Switches the inferno release client effect on for a given number of ticks, or off, in response
 * to a server message.
 */
package com.example.resonantedge.weapon.network.netherite;

import com.example.resonantedge.client.skill.netherite.InfernoReleaseClientEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class InfernoReleaseVisualPacket {
    private final boolean active;
    private final int durationTicks;

    public InfernoReleaseVisualPacket(boolean active, int durationTicks) {
        this.active = active;
        this.durationTicks = durationTicks;
    }

    /**
     * The flag is written before the duration, the same order in which decode reads them back.
     */
    public static void encode(InfernoReleaseVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130130_(packet.durationTicks);
    }

    public static InfernoReleaseVisualPacket decode(FriendlyByteBuf buffer) {
        return new InfernoReleaseVisualPacket(buffer.readBoolean(), buffer.m_130242_());
    }

    public static void handle(InfernoReleaseVisualPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        {
            // When active is false, only stop is called; the duration is still sent but is
            // ignored. All of this runs on the main thread and only on the client distribution.
            if (packet.active) {
                InfernoReleaseClientEffect.start(packet.durationTicks);
            } else {
                InfernoReleaseClientEffect.stop();
            }
        }));
        context.setPacketHandled(true);
    }
}
