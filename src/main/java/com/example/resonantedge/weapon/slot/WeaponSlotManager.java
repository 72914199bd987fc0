/*
 * Static helpers that locate, designate, query and sync a player's designated sword through the
 * WeaponSlotCapability attached to that player. The server finds the weapon by scanning the
 * eligible inventory slots for the single stack whose tag id matches the designation. A client
 * with remoteView set uses the synced copy instead. handleInventorySlotClick and
 * migrateLegacyWeapon change the designation. syncIfWeaponChanged, notifyWeaponChanged and the
 * parry methods push SyncWeaponSlotPacket snapshots to the player and to everyone tracking them.
 */
package com.example.resonantedge.weapon.slot;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.SyncWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class WeaponSlotManager {
    private WeaponSlotManager() {
    }

    public static WeaponSlotCapability getCapability(Player player) {
        // A null player or a missing capability yields null, which callers here check before use.
        return player == null ? null
                : player.getCapability(WeaponSlotProvider.WEAPON_SLOT).resolve().orElse(null);
    }

    public static boolean isValidWeapon(ItemStack stack) {
        return WeaponSlotCapability.isValidWeapon(stack);
    }

    public static boolean isDesignatedWeapon(Player player, ItemStack stack) {
        WeaponSlotCapability cap = getCapability(player);
        return cap != null && cap.matches(stack);
    }

    public static boolean isInventoryWeaponIndex(int index) {
        // Indices 0 to 35 and 40 are eligible; 36 to 39 are never scanned or accepted for
        // designation.
        return (index >= 0 && index < 36) || index == 40;
    }

    /**
     * Returns the only matching index, or -1 when there is no capability, no designation, no
     * match, or more than one match. For example, matches at 3 and 12 give -1.
     */
    public static int findWeaponIndex(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        if (cap == null || cap.getDesignatedId() == null) {
            return -1;
        }
        int found = -1;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (isInventoryWeaponIndex(i) && cap.matches(player.m_150109_().m_8020_(i))) {
                if (found != -1) {
                    // More than one stack carries the designated id.
                    // Do not guess which sword is "the" weapon.
                    return -1;
                }
                found = i;
            }
        }
        return found;
    }

    public static ItemStack getWeapon(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        if (cap == null) {
            return ItemStack.f_41583_;
        }
        // The client copy returns the synced stack; otherwise the stack in the matching inventory
        // slot is returned.
        if (cap.isRemoteView()) {
            return cap.getRemoteWeapon();
        }
        int index = findWeaponIndex(player);
        return index < 0 ? ItemStack.f_41583_ : player.m_150109_().m_8020_(index);
    }

    public static boolean hasWeapon(Player player) {
        return !getWeapon(player).m_41619_();
    }

    /**
     * The weapon counts as held only when its slot is 0 to 8 and equals f_35977_. A weapon found
     * at a higher index is carried but not held.
     */
    public static boolean isDesignatedWeaponHeld(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        if (cap == null) {
            return false;
        }
        if (cap.isRemoteView()) {
            return cap.isRemoteHeld() && !cap.getRemoteWeapon().m_41619_();
        }
        int index = findWeaponIndex(player);
        return index >= 0 && index < 9 && index == player.m_150109_().f_35977_;
    }

    public static boolean isWeaponMainHandActive(Player player) {
        // An active parry override counts as main-hand use even when the weapon is not held.
        return isDesignatedWeaponHeld(player) || isParryOverrideActive(player);
    }

    public static boolean isParryOverrideActive(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        // The override is ignored once no weapon is found, even before its deadline passes.
        return cap != null && hasWeapon(player) && cap.isParryOverrideActive();
    }

    public static long getParryOverrideRemainingMillis(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        return cap != null && hasWeapon(player) ? cap.getParryOverrideRemainingMillis() : 0L;
    }

    public static void beginParryOverride(Player player, long durationMillis) {
        WeaponSlotCapability cap = getCapability(player);
        // A missing capability, no weapon, or a non-positive duration does nothing. Otherwise the
        // new deadline is sent to clients immediately.
        if (cap == null || !hasWeapon(player) || durationMillis <= 0L) {
            return;
        }
        cap.beginParryOverride(durationMillis);
        notifyWeaponChanged(player);
    }

    public static void endParryOverride(Player player) {
        WeaponSlotCapability cap = getCapability(player);
        // Syncs only when a deadline was actually cleared.
        if (cap != null && cap.endParryOverride()) {
            notifyWeaponChanged(player);
        }
    }

    public static WeaponData getWeaponData(Player player) {
        ItemStack weapon = getWeapon(player);
        return weapon.m_41619_() ? null : WeaponManager.getWeaponData(weapon);
    }

    public static void handleInventorySlotClick(ServerPlayer player, int inventoryIndex, ItemStack expected) {
        // Returns early unless the player and menu checks pass, the cursor stack is empty and the
        // index is eligible. The stack must then be a valid sword equal to expected, so a click
        // based on stale contents does nothing.
        if (player == null || !player.m_6084_() || player.m_5833_()
                || player.f_36096_ != player.f_36095_
                || !player.f_36096_.m_142621_().m_41619_()
                || !isInventoryWeaponIndex(inventoryIndex)) {
            return;
        }

        ItemStack stack = player.m_150109_().m_8020_(inventoryIndex);
        if (!isValidWeapon(stack) || !ItemStack.m_41728_(stack, expected)) {
            return;
        }

        WeaponSlotCapability cap = getCapability(player);
        if (cap == null) {
            return;
        }

        // Clicking the stack that is already the unique designated weapon clears the designation.
        // Any other valid sword gets a fresh random UUID in its tag and becomes the designation,
        // and the previously designated stack keeps its old id but no longer matches.
        boolean clear = cap.matches(stack) && findWeaponIndex(player) == inventoryIndex;
        if (clear) {
            cap.setDesignatedId(null);
        } else {
            UUID id = UUID.randomUUID();
            stack.m_41784_().m_128362_(WeaponSlotCapability.WEAPON_ID_TAG, id);
            cap.setDesignatedId(id);
        }

        // Mark the inventory changed and push the updated contents to the client.
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        // This runs after setDesignatedId, so both the packet and the markSynced record carry the
        // new state.
        syncToTrackingAndSelf(player);
        player.m_5661_(Component.m_237115_(clear
                ? "message.resonantedge.weapon_cleared"
                : "message.resonantedge.weapon_designated"), true);
    }

    /**
     * Places a stack from older saves into the slot returned by m_36062_. With no such slot (a
     * negative result) the stack stays in the capability and is tried again on the next call.
     */
    public static void migrateLegacyWeapon(ServerPlayer player) {
        WeaponSlotCapability cap = getCapability(player);
        if (cap == null || cap.getLegacyWeapon().m_41619_()) {
            return;
        }
        int empty = player.m_150109_().m_36062_();
        if (empty < 0) {
            return;
        }
        ItemStack stack = cap.getLegacyWeapon();
        // The stack is designated only if it is a valid sword and nothing is designated yet;
        // otherwise it is placed as an ordinary item.
        if (isValidWeapon(stack) && cap.getDesignatedId() == null) {
            UUID id = UUID.randomUUID();
            stack.m_41784_().m_128362_(WeaponSlotCapability.WEAPON_ID_TAG, id);
            cap.setDesignatedId(id);
        }
        player.m_150109_().m_6836_(empty, stack);
        cap.clearLegacyWeapon();
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.m_5661_(Component.m_237115_("message.resonantedge.weapon_migrated"), false);
    }

    private static SyncWeaponSlotPacket snapshot(ServerPlayer player) {
        WeaponSlotCapability cap = getCapability(player);
        // The packet identifies the player by m_19879_ and carries the remaining parry millis
        // rather than the absolute deadline.
        return new SyncWeaponSlotPacket(player.m_19879_(), cap == null ? null : cap.getDesignatedId(),
                getWeapon(player), isDesignatedWeaponHeld(player), getParryOverrideRemainingMillis(player));
    }

    /**
     * Sends to the player and all trackers, then records the sent state so syncIfWeaponChanged
     * stays quiet until something changes.
     */
    public static void syncToTrackingAndSelf(ServerPlayer player) {
        WeaponNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), snapshot(player));
        WeaponSlotCapability cap = getCapability(player);
        if (cap != null) {
            cap.markSynced(getWeapon(player), isDesignatedWeaponHeld(player));
        }
    }

    /**
     * Sends the target's state to one receiver only, without touching the markSynced record.
     */
    public static void syncToPlayer(ServerPlayer target, ServerPlayer receiver) {
        WeaponNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> receiver), snapshot(target));
    }

    /**
     * Each call first tries migration, so a pending legacy stack is placed as soon as a slot frees
     * up.
     */
    public static void syncIfWeaponChanged(ServerPlayer player) {
        migrateLegacyWeapon(player);
        WeaponSlotCapability cap = getCapability(player);
        if (cap == null) {
            return;
        }
        // With no weapon found, any parry override ends.
        if (!hasWeapon(player)) {
            cap.endParryOverride();
        }
        // A packet goes out only when the id, stack or held flag differs from the last sent state.
        if (cap.needsSync(getWeapon(player), isDesignatedWeaponHeld(player))) {
            syncToTrackingAndSelf(player);
        }
    }

    public static void notifyWeaponChanged(Player player) {
        // Only server players send, so on a client this does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            syncToTrackingAndSelf(serverPlayer);
        }
    }
}
