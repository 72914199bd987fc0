/*
 * Syncs the resonance visual on a target, sending the damage accumulated so far and how many ticks
 * the visual lasts over a dedicated one-message channel. sendState carries a live countdown.
 * sendImpact reuses the same packet with -1 ticks to mark an impact, and clear sends 0 damage with
 * 0 ticks. Each method sends its packet to the owner and then to the players tracking the target,
 * and each returns early if the owner or target is null.
 */
package com.example.resonantedge.weapon.network.diamond;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ResonanceNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "resonance_visual_network"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private ResonanceNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ResonanceNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }

        registered = true;
        CHANNEL.registerMessage(
                packetId++,
                SyncResonanceVisualPacket.class,
                SyncResonanceVisualPacket::encode,
                SyncResonanceVisualPacket::decode,
                SyncResonanceVisualPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(
            ServerPlayer owner,
            LivingEntity target,
            float accumulatedDamage,
            long remainingTicks
    ) {
        // Zero or negative ticks are dropped rather than sent, so a tick value of 0 reaching the
        // client comes from clear.
        if (owner == null || target == null || remainingTicks <= 0L) {
            return;
        }

        // Damage below zero is sent as 0. Ticks above Integer.MAX_VALUE are capped before the int
        // cast, so 3,000,000,000 becomes 2,147,483,647 instead of wrapping to -1,294,967,296.
        SyncResonanceVisualPacket packet = new SyncResonanceVisualPacket(
                target.m_19879_(),
                Math.max(0.0F, accumulatedDamage),
                (int) Math.min(Integer.MAX_VALUE, remainingTicks)
        );

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), packet);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), packet);
    }

    public static void sendImpact(
            ServerPlayer owner,
            LivingEntity target,
            float accumulatedDamage
    ) {
        if (owner == null || target == null) {
            return;
        }

        // There is no tick to validate here because the -1 impact marker is fixed.
        SyncResonanceVisualPacket packet = new SyncResonanceVisualPacket(
                target.m_19879_(),
                Math.max(0.0F, accumulatedDamage),
                -1
        );

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), packet);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), packet);
    }

    public static void clear(ServerPlayer owner, LivingEntity target) {
        if (owner == null || target == null) {
            return;
        }

        SyncResonanceVisualPacket packet = new SyncResonanceVisualPacket(target.m_19879_(), 0.0F, 0);

        CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), packet);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), packet);
    }
}
