/*
 * Tells one player's client whether their resonance is primed, as a single boolean over a
 * dedicated channel. This class sends the flag only to that player, with no tracking send, so
 * other clients do not receive it from here. Common setup queues register, which sets the guard
 * flag and registers the one message with id 0 as server-to-client.
 */
package com.example.resonantedge.weapon.network.diamond;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ResonancePrimedNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "resonance_primed_network"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private ResonancePrimedNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ResonancePrimedNetwork::register);
    }

    private static void register() {
        // The guard keeps a repeated register call from registering the message a second time.
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(
                packetId++,
                SyncResonancePrimedPacket.class,
                SyncResonancePrimedPacket::encode,
                SyncResonancePrimedPacket::decode,
                SyncResonancePrimedPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer player, boolean primed) {
        if (player == null) return;
        // Both false and true are sent, so this same call is what switches the client flag off.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncResonancePrimedPacket(primed));
    }
}
