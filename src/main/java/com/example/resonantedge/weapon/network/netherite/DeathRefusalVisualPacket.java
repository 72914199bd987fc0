/*
 * Carries one boolean to the client, where handling it triggers DeathRefusalClientEffect and
 * passes the flag through as the enhanced variant switch.
 */
package com.example.resonantedge.weapon.network.netherite;

import com.example.resonantedge.client.skill.netherite.DeathRefusalClientEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class DeathRefusalVisualPacket {
    private final boolean enhanced;

    public DeathRefusalVisualPacket(boolean enhanced) {
        this.enhanced = enhanced;
    }

    public static void encode(DeathRefusalVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.enhanced);
    }

    public static DeathRefusalVisualPacket decode(FriendlyByteBuf buffer) {
        return new DeathRefusalVisualPacket(buffer.readBoolean());
    }

    /**
     * The effect is queued onto the main thread and runs only on the client distribution, so a
     * dedicated server never touches the client effect class; the packet is marked handled
     * straight away, without waiting for the queued work.
     */
    public static void handle(DeathRefusalVisualPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                DeathRefusalClientEffect.trigger(packet.enhanced)));
        context.setPacketHandled(true);
    }
}
