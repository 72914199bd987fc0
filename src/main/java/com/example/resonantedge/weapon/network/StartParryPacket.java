package com.example.resonantedge.weapon.network;

import com.example.resonantedge.parry.ParryServerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server request to open a parry window. It carries no payload, so encode writes
 * nothing; ParryServerState decides whether the parry starts.
 */
public class StartParryPacket {
    public StartParryPacket() {
    }

    public static void encode(StartParryPacket msg, FriendlyByteBuf buf) {
    }

    public static StartParryPacket decode(FriendlyByteBuf buf) {
        return new StartParryPacket();
    }

    public static void handle(StartParryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ParryServerState.startParry(context.getSender()));
        context.setPacketHandled(true);
    }
}
