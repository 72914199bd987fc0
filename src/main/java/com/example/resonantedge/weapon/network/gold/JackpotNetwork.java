/*
 * Owns the client-bound channel for jackpot effects. During common setup it registers two messages
 * in fixed order: SyncJackpotPacket takes id 0 and SyncJackpotSlotPacket takes id 1. sendJackpot
 * starts a timed jackpot on one player's client. sendSlotRoll sends a slot outcome with a fresh
 * random int, which the client hands to JackpotSlotClientState as its seed.
 */
package com.example.resonantedge.weapon.network.gold;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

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
public final class JackpotNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "jackpot_network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private JackpotNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(JackpotNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        registered = true;

        CHANNEL.registerMessage(
                packetId++,
                SyncJackpotPacket.class,
                SyncJackpotPacket::encode,
                SyncJackpotPacket::decode,
                SyncJackpotPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        // Takes id 1 because it follows the first registration. That id identifies the message on
        // the wire, so this order fixes which incoming bytes decode as which packet.
        CHANNEL.registerMessage(
                packetId++,
                SyncJackpotSlotPacket.class,
                SyncJackpotSlotPacket::encode,
                SyncJackpotSlotPacket::decode,
                SyncJackpotSlotPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendJackpot(ServerPlayer player, long durationTicks) {
        // A duration of zero or less sends nothing, since the client handler would treat it as a
        // clear rather than a start.
        if (player == null || durationTicks <= 0L) {
            return;
        }
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncJackpotPacket(durationTicks)
        );
    }

    public static void sendSlotRoll(ServerPlayer player, boolean jackpot) {
        if (player == null) {
            return;
        }
        // The seed comes from ThreadLocalRandom on the sending thread and does not depend on the
        // jackpot flag, so two rolls with the same outcome usually carry different seeds.
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncJackpotSlotPacket(jackpot, ThreadLocalRandom.current().nextInt())
        );
    }
}
