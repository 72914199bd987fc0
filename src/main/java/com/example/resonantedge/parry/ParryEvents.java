/*
 * Server-side Forge handlers that connect ParryServerState to combat and to the player lifecycle.
 * An attack on a server player is cancelled outright while the just-parry invulnerability holds;
 * otherwise tryParry decides. A caught attack is cancelled, its verdict is sent to that player
 * alone, and the iron-sword counter is tried. Damage and end-of-tick events feed the state, and
 * logout drops the player's entry.
 */
package com.example.resonantedge.parry;

import com.example.resonantedge.weapon.network.SyncParryResultPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.iron.IronSwordReactiveSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Joins ParryServerState to the server's events: attacks are parried or blocked by the just-parry
 * invulnerability, the state ticks with the player, damage taken feeds completeness, and logout
 * clears the player.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ParryEvents {
    private ParryEvents() {
    }

    /** Only attacks with an attacker (melee or an owned projectile) can be parried. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().m_7639_() == null) {
            return;
        }
        // Invulnerability is checked before tryParry. A hit blocked this way never reaches
        // tryParry, sends no result packet and triggers no counter.
        if (ParryServerState.isJustParryInvulnerable(player)) {
            event.setCanceled(true);
            return;
        }
        ParryServerState.ParryResult result = ParryServerState.tryParry(player);
        // On NONE the event is left uncancelled, so the attack goes ahead as usual.
        if (result == ParryServerState.ParryResult.NONE) {
            return;
        }
        event.setCanceled(true);
        // The boolean is true only for a JUST result and false for any other caught result; the
        // packet goes to this player only.
        WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncParryResultPacket(result == ParryServerState.ParryResult.JUST));
        // The counter is reached only for attacks that tryParry caught, never for hits blocked by
        // invulnerability.
        IronSwordReactiveSkills.tryTriggerParryCounter(player);
    }

    /**
     * LOWEST priority lets every other handler adjust the amount first, so only damage still above
     * 0 after them is recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() > 0.0F) {
            ParryServerState.recordDamageTaken(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and only for server players, so the state advances once
        // per server tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            ParryServerState.tickPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ParryServerState.clearPlayer(player);
        }
    }
}
