/*
 * Provides its own client-bound channel for greed state and registers SyncGreedStatePacket once
 * during common setup. sendState passes a stack count and an accumulating flag to that packet for
 * a single player. There is no range check on the count, so whatever value the caller holds is
 * sent as is.
 */
package com.example.resonantedge.weapon.network.gold;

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
public final class GreedNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "greed_network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Starts at zero for this channel alone, since each network class owns a separate
     * SimpleChannel and its own id sequence.
     */
    private static int packetId = 0;
    private static boolean registered = false;

    private GreedNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Registration is queued onto the main thread, and the registered flag in register makes a
        // repeat harmless.
        event.enqueueWork(GreedNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        registered = true;

        CHANNEL.registerMessage(
                packetId++,
                SyncGreedStatePacket.class,
                SyncGreedStatePacket::encode,
                SyncGreedStatePacket::decode,
                SyncGreedStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer player, int stack, boolean accumulating) {
        // A null player returns early before any distributor target is built.
        if (player == null) {
            return;
        }
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncGreedStatePacket(stack, accumulating)
        );
    }
}
