/*
 * Carries an accumulated damage float and a charged flag from server to client and applies them to
 * ConversionClientState. encode and decode must keep the same field order, float then boolean, or
 * the flag byte would be read as part of the float.
 */
package com.example.resonantedge.weapon.network.gold;

import com.example.resonantedge.weapon.client.gold.ConversionClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncConversionPacket {

    private final float accumulatedDamage;
    private final boolean charged;

    public SyncConversionPacket(float accumulatedDamage, boolean charged) {
        this.accumulatedDamage = accumulatedDamage;
        this.charged = charged;
    }

    public static void encode(SyncConversionPacket packet, FriendlyByteBuf buf) {
        buf.writeFloat(packet.accumulatedDamage);
        buf.writeBoolean(packet.charged);
    }

    public static SyncConversionPacket decode(FriendlyByteBuf buf) {
        return new SyncConversionPacket(buf.readFloat(), buf.readBoolean());
    }

    public static void handle(SyncConversionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The state update is queued so it runs on the client's main thread rather than the
        // network thread.
        context.enqueueWork(() -> ConversionClientState.setState(packet.accumulatedDamage, packet.charged));
        context.setPacketHandled(true);
    }
}
