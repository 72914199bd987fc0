/*
 * Keeps each player's spirit in a static map keyed by the player's m_20148_ value, and reads as
 * 100 when there is no entry. setSpirit clamps to the range 0 to 300, stores the result, and sends
 * a SyncSpiritPacket when the player is a ServerPlayer. setClientSpirit clamps and stores without
 * sending anything. The threshold queries all read the stored value, and naturalRecovery refills
 * only up to 100.
 */
package com.example.resonantedge.spirit;

import com.example.resonantedge.weapon.network.SyncSpiritPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

public class SpiritSystem {

    private static final double DEFAULT_SPIRIT = 100.0;
    private static final double MAX_SPIRIT = 300.0;
    private static final double NORMAL_MAX_SPIRIT = 100.0;
    /**
     * The map is private and nothing here removes entries, so a value stays until it is
     * overwritten. It is held only in memory.
     */
    private static final Map<UUID, Double> SPIRIT_VALUES = new ConcurrentHashMap<>();

    public static double getSpirit(Player player) {
        // A null player reads as the default of 100 and does not throw.
        if (player == null) {
            return DEFAULT_SPIRIT;
        }
        return SPIRIT_VALUES.getOrDefault(player.m_20148_(), DEFAULT_SPIRIT);
    }

    public static void setSpirit(Player player, double amount) {
        if (player == null) {
            return;
        }

        // Clamp example: setting 350 stores 300, and setting -10 stores 0.
        double clamped = Math.max(0.0, Math.min(amount, MAX_SPIRIT));
        SPIRIT_VALUES.put(player.m_20148_(), clamped);
        // The clamped value is what gets sent, so the client receives the same number the map
        // holds.
        syncToClient(player, clamped);
    }

    public static void setClientSpirit(Player player, double amount) {
        if (player == null) {
            return;
        }

        double clamped = Math.max(0.0, Math.min(amount, MAX_SPIRIT));
        SPIRIT_VALUES.put(player.m_20148_(), clamped);
    }

    public static void addSpirit(Player player, double amount) {
        if (player == null) {
            return;
        }

        // This goes through setSpirit, so additions cap at 300 and trigger a sync. A negative
        // amount subtracts.
        setSpirit(player, getSpirit(player) + amount);
    }

    public static boolean consumeSpirit(Player player, double amount) {
        // Negative amounts are rejected so this method cannot be used to add spirit.
        if (player == null || amount < 0.0) {
            return false;
        }

        double spirit = getSpirit(player);
        // Consumption is all or nothing. With 30 spirit, consuming 40 returns false and leaves 30,
        // while consuming exactly 30 succeeds and leaves 0.
        if (spirit < amount) {
            return false;
        }

        setSpirit(player, spirit - amount);
        return true;
    }

    public static double getMaxSpirit() {
        return MAX_SPIRIT;
    }

    public static double getNormalMaxSpirit() {
        return NORMAL_MAX_SPIRIT;
    }

    /**
     * A player at exactly 25 counts as exhausted.
     */
    public static boolean isExhausted(Player player) {
        return getSpirit(player) <= 25.0;
    }

    public static boolean hasResonanceLevel1(Player player) {
        return getSpirit(player) >= 100.0;
    }

    public static boolean hasResonanceLevel2(Player player) {
        return getSpirit(player) >= 200.0;
    }

    public static boolean hasResonanceLevel3(Player player) {
        return getSpirit(player) >= 300.0;
    }

    public static boolean hasHighSpiritLevel1(Player player) {
        return getSpirit(player) >= 150.0;
    }

    /**
     * This shares the 200 threshold with hasResonanceLevel2.
     */
    public static boolean hasHighSpiritLevel2(Player player) {
        return getSpirit(player) >= 200.0;
    }

    public static boolean hasHighSpiritLevel3(Player player) {
        return getSpirit(player) >= 250.0;
    }

    /**
     * Because stored values are clamped to 300, this is true only at exactly 300.
     */
    public static boolean hasMaxSpirit(Player player) {
        return getSpirit(player) >= MAX_SPIRIT;
    }

    public static void naturalRecovery(Player player, double recoveryPerTick) {
        if (player == null || recoveryPerTick <= 0.0) {
            return;
        }

        double spirit = getSpirit(player);

        // Natural recovery only refills up to the normal cap, never into resonance levels
        if (spirit >= NORMAL_MAX_SPIRIT) {
            return;
        }

        // At 99.95 with 0.1 per tick the sum is 100.05, which min caps to 100.
        setSpirit(player, Math.min(NORMAL_MAX_SPIRIT, spirit + recoveryPerTick));
    }

    private static void syncToClient(Player player, double spirit) {
        // Players that are not ServerPlayer instances get no packet, but the caller has already
        // stored the value in the map.
        if (!(player instanceof ServerPlayer)) {
            return;
        }

        ServerPlayer serverPlayer = (ServerPlayer) player;

        WeaponNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncSpiritPacket(spirit)
        );
    }
}
