/*
 * Tells clients how many crystal stacks a target carries and for how long, using a separate
 * channel with one server-to-client message. The public senders all go through send and encode the
 * event in the stack and tick fields. A positive tick count is a live state, -1 marks a burst, -2
 * marks an expiry, and stack 0 with 0 ticks clears the visual. Each packet goes to the owner
 * directly and to the players tracking the target, so the attacker and onlookers get the same
 * data.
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
public final class CrystalStackNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "crystal_stack_visual_network"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private CrystalStackNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(CrystalStackNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }
        // The flag keeps a second register call from registering the message again.
        registered = true;
        CHANNEL.registerMessage(
                packetId++,
                SyncCrystalStackVisualPacket.class,
                SyncCrystalStackVisualPacket::encode,
                SyncCrystalStackVisualPacket::decode,
                SyncCrystalStackVisualPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    public static void sendState(ServerPlayer owner, LivingEntity target, int stack, long remainingTicks) {
        if (owner == null || target == null || remainingTicks <= 0L) return;
        // Stack is clamped to 1..5, and ticks are capped at Integer.MAX_VALUE before narrowing to
        // int. For example, stack 7 with 3,000,000,000 ticks is sent as 5 and 2,147,483,647. Stack
        // 0 is raised to 1, which leaves 0 reserved for clear.
        send(owner, target, Math.max(1, Math.min(5, stack)), (int) Math.min(Integer.MAX_VALUE, remainingTicks));
    }

    public static void sendBurst(ServerPlayer owner, LivingEntity target, int stack) {
        // -1 is the burst marker. Unlike sendState there is no tick check here, and the null check
        // happens in send.
        send(owner, target, Math.max(1, Math.min(5, stack)), -1);
    }

    public static void sendExpire(ServerPlayer owner, LivingEntity target, int stack) {
        send(owner, target, Math.max(1, Math.min(5, stack)), -2);
    }

    public static void clear(ServerPlayer owner, LivingEntity target) {
        // The clamping senders never produce stack 0, so a stack of 0 on the client can only come
        // from this call.
        send(owner, target, 0, 0);
    }

    private static void send(ServerPlayer owner, LivingEntity target, int stack, int remainingTicks) {
        if (owner == null || target == null) return;
        // The target is identified by the int from m_19879_, and the same packet object is reused
        // for both sends.
        SyncCrystalStackVisualPacket packet = new SyncCrystalStackVisualPacket(target.m_19879_(), stack, remainingTicks);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), packet);
        // The owner is sent the packet directly even when it is not tracking the target.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), packet);
    }
}
