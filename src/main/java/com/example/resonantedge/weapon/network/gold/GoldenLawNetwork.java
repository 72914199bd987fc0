/*
 * Runs a separate client-bound channel that tells one player about a timed multiplier effect.
 * Common setup registers SyncGoldenLawPacket once. sendState sends a positive multiplier with a
 * positive tick duration. clear sends a duration of zero, which the packet handler on the client
 * turns into a clear of the effect instead of a start.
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
public final class GoldenLawNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "golden_law_network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private GoldenLawNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Registration waits for the main thread. The registered flag makes a second run a no-op,
        // so the message keeps id 0.
        event.enqueueWork(GoldenLawNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        registered = true;

        CHANNEL.registerMessage(
                packetId++,
                SyncGoldenLawPacket.class,
                SyncGoldenLawPacket::encode,
                SyncGoldenLawPacket::decode,
                SyncGoldenLawPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer player, double multiplier, long durationTicks) {
        // Drops the call for a null player, a multiplier of zero or below, or a duration of zero
        // or below. For example, 1.5 for 0 ticks sends nothing, since a zero duration would read
        // as a clear on the client.
        if (player == null || multiplier <= 0.0D || durationTicks <= 0L) {
            return;
        }
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncGoldenLawPacket(multiplier, durationTicks)
        );
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Sends multiplier 1.0 with duration 0L. The client decides to clear by the duration
        // alone, so this multiplier plays no part in that choice.
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncGoldenLawPacket(1.0D, 0L)
        );
    }
}
