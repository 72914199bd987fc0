/*
 * Opens a dedicated play-to-client channel for conversion state and registers its one message
 * during common setup. sendState packs an accumulated damage value and a charged flag into a
 * SyncConversionPacket and sends it to the given player alone. Registration must already have run,
 * because the channel can only encode message types it has registered.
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
public final class ConversionNetwork {

    /**
     * Both acceptance predicates compare with equals against this string, so a peer whose channel
     * reports any other version is refused.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "conversion_network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private ConversionNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Queued rather than run inline, so registration happens on the main thread after the
        // parallel setup phase.
        event.enqueueWork(ConversionNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        // Set first, so a repeated call returns early and never registers the message a second
        // time under a new id.
        registered = true;

        CHANNEL.registerMessage(
                packetId++,
                SyncConversionPacket.class,
                SyncConversionPacket::encode,
                SyncConversionPacket::decode,
                SyncConversionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer player, float accumulatedDamage, boolean charged) {
        if (player == null) {
            return;
        }
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncConversionPacket(accumulatedDamage, charged)
        );
    }
}
