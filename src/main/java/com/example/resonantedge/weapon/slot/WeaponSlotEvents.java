package com.example.resonantedge.weapon.slot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Joins the designated-weapon capability to the host: registered on the mod bus, attached to
 * every player, carried over on respawn, and synced to the owner and to players who start
 * tracking it.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponSlotEvents {
    private static final ResourceLocation KEY = ResourceLocation.fromNamespaceAndPath("resonantedge", "weapon_slot");

    private WeaponSlotEvents() {
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
            event.register(WeaponSlotCapability.class);
        }
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(KEY, new WeaponSlotProvider());
        }
    }

    /** The old player's capabilities are invalidated on death, so they are revived to be read. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        original.reviveCaps();
        WeaponSlotCapability cap = WeaponSlotManager.getCapability(event.getEntity());
        if (cap != null) {
            cap.copyFrom(WeaponSlotManager.getCapability(original));
        }
        original.invalidateCaps();
    }

    /** Also moves a legacy weapon back into the inventory (syncIfWeaponChanged migrates first). */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            WeaponSlotManager.syncIfWeaponChanged(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer receiver) {
            WeaponSlotManager.syncToPlayer(target, receiver);
        }
    }
}
