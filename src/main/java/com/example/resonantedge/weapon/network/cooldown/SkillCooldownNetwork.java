/*
 * Sends a weapon skill's cooldown length from the server to one player's client, over its own
 * channel whose only message is SyncWeaponSkillCooldownPacket. Common setup queues register, which
 * gives that message id 0 and marks it as server-to-client only. sendCooldown first stores the
 * cooldown through SkillCooldownPersistence and then hands off to sendCooldownSyncOnly. Callers
 * that only need to resend an already stored cooldown can call sendCooldownSyncOnly directly. Both
 * entry points return without doing anything when isValid rejects the arguments.
 */
package com.example.resonantedge.weapon.network.cooldown;

import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;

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
public final class SkillCooldownNetwork {
    /**
     * Each side reports version "1" and accepts only "1", so any change to the packet layout needs
     * all three strings changed together.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("resonantedge", "skill_cooldown_network"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    private static int packetId = 0;
    private static boolean registered = false;

    private SkillCooldownNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork moves register onto the main thread after the parallel setup phase, instead
        // of running it on a setup worker thread.
        event.enqueueWork(SkillCooldownNetwork::register);
    }

    private static void register() {
        if (registered) {
            return;
        }

        // Setting the flag before registering makes any later call a no-op, so the message can't
        // be registered twice and packetId stops at 1.
        registered = true;
        CHANNEL.registerMessage(
                packetId++,
                SyncWeaponSkillCooldownPacket.class,
                SyncWeaponSkillCooldownPacket::encode,
                SyncWeaponSkillCooldownPacket::decode,
                SyncWeaponSkillCooldownPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    /**
     * Salva a cooldown persistente no player e sincroniza o player correto.
     */
    public static void sendCooldown(ServerPlayer player, String skillId, long totalTicks) {
        // The check runs before the store as well as inside sendCooldownSyncOnly, so input that
        // would not be sent is not persisted either.
        if (!isValid(player, skillId, totalTicks)) {
            return;
        }

        SkillCooldownPersistence.store(player, skillId, totalTicks);
        sendCooldownSyncOnly(player, skillId, totalTicks);
    }

    /**
     * Apenas sincroniza o cliente, sem salvar a persistencia.
     */
    public static void sendCooldownSyncOnly(ServerPlayer player, String skillId, long totalTicks) {
        if (!isValid(player, skillId, totalTicks)) {
            return;
        }

        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncWeaponSkillCooldownPacket(skillId, totalTicks)
        );
    }

    private static boolean isValid(ServerPlayer player, String skillId, long totalTicks) {
        // A null or blank id such as " ", or a cooldown of 0 or fewer ticks, is rejected.
        return player != null && skillId != null && !skillId.isBlank() && totalTicks > 0L;
    }
}
