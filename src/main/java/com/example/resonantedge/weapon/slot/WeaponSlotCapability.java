/*
 * Holds one player's weapon designation: the UUID a stack's WEAPON_ID_TAG must carry, a stack left
 * over from older saves, client display state from sync packets, a parry override deadline, and a
 * record of the last state sent. serializeNBT persists only the designation and the legacy stack.
 * deserializeNBT resets everything else, and copyFrom reuses that round trip. needsSync compares
 * current values against what markSynced recorded, so callers send packets only on change.
 */
package com.example.resonantedge.weapon.slot;

import com.example.resonantedge.weapon.core.WeaponCategory;
import com.example.resonantedge.weapon.core.WeaponManager;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public final class WeaponSlotCapability {
    public static final String WEAPON_ID_TAG = "ResonantEdgeWeaponId";

    /**
     * Null means no weapon is designated.
     */
    private UUID designatedId;
    /**
     * Stack read from older saves that still has to be placed into the inventory; empty when there
     * is none.
     */
    private ItemStack legacyWeapon = ItemStack.f_41583_;

    // Display state received from sync packets; only a copy of the synced stack.
    private ItemStack remoteWeapon = ItemStack.f_41583_;
    /**
     * Set by applySyncedState only on the client, telling WeaponSlotManager to read remoteWeapon
     * instead of scanning the inventory.
     */
    private boolean remoteView;
    private boolean remoteHeld;

    // End time of the parry override, during which the weapon counts as active in the main hand.
    private long parryOverrideEndTime;

    /**
     * Record of the last state sent, which needsSync compares against. It is reset on load, so the
     * first check after deserializeNBT reports a change whenever an id, weapon or held flag is
     * present.
     */
    private UUID lastSyncedId;
    private ItemStack lastSyncedWeapon = ItemStack.f_41583_;
    private boolean lastSyncedHeld;

    public UUID getDesignatedId() {
        return designatedId;
    }

    /**
     * Any running parry override ends here, so it cannot carry over to a new or cleared
     * designation.
     */
    public void setDesignatedId(UUID id) {
        designatedId = id;
        parryOverrideEndTime = 0L;
    }

    /**
     * Returns null for an empty stack, a stack without a tag, or a tag without a UUID under
     * WEAPON_ID_TAG.
     */
    public static UUID getWeaponId(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128403_(WEAPON_ID_TAG)
                ? stack.m_41783_().m_128342_(WEAPON_ID_TAG) : null;
    }

    /**
     * Copies of the same tagged stack would all match; WeaponSlotManager.findWeaponIndex handles
     * that case.
     */
    public boolean matches(ItemStack stack) {
        return designatedId != null && isValidWeapon(stack) && designatedId.equals(getWeaponId(stack));
    }

    /**
     * Accepts only a non-null stack that passes the m_41619_ and m_41613_ checks and that
     * WeaponManager reports as a SWORD-category weapon.
     */
    public static boolean isValidWeapon(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41613_() == 1
                && WeaponManager.isWeapon(stack)
                && WeaponManager.getWeaponCategory(stack) == WeaponCategory.SWORD;
    }

    public boolean isRemoteView() {
        return remoteView;
    }

    public ItemStack getRemoteWeapon() {
        return remoteWeapon;
    }

    public boolean isRemoteHeld() {
        return remoteHeld;
    }

    public ItemStack getLegacyWeapon() {
        return legacyWeapon;
    }

    public void clearLegacyWeapon() {
        legacyWeapon = ItemStack.f_41583_;
    }

    public boolean isParryOverrideActive() {
        return getParryOverrideRemainingMillis() > 0L;
    }

    /**
     * Wall-clock based. For example, an end time of 5000 read at 4200 gives 800. An expired or
     * unset deadline of 0 clamps to 0.
     */
    public long getParryOverrideRemainingMillis() {
        return Math.max(0L, parryOverrideEndTime - Util.m_137550_());
    }

    public void beginParryOverride(long duration) {
        // A non-positive duration clears the override instead of storing a past deadline.
        parryOverrideEndTime = duration > 0L ? Util.m_137550_() + duration : 0L;
    }

    /**
     * Returns whether any deadline was stored, even an expired one, so callers can sync only when
     * something was cleared.
     */
    public boolean endParryOverride() {
        boolean changed = parryOverrideEndTime != 0L;
        parryOverrideEndTime = 0L;
        return changed;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // The version marker lets deserializeNBT tell this layout apart from unversioned data.
        tag.m_128405_("DesignationVersion", 1);
        if (designatedId != null) {
            tag.m_128362_("DesignatedWeapon", designatedId);
        }
        if (!legacyWeapon.m_41619_()) {
            tag.m_128365_("LegacyWeapon", legacyWeapon.m_41739_(new CompoundTag()));
        }
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        designatedId = tag.m_128403_("DesignatedWeapon") ? tag.m_128342_("DesignatedWeapon") : null;
        legacyWeapon = ItemStack.f_41583_;
        // A saved LegacyWeapon takes priority. The Items fallback runs only when
        // DesignationVersion is absent.
        if (tag.m_128441_("LegacyWeapon")) {
            legacyWeapon = ItemStack.m_41712_(tag.m_128469_("LegacyWeapon"));
        } else if (!tag.m_128441_("DesignationVersion") && tag.m_128441_("Items")) {
            // Unversioned data stored the weapon in a one-slot ItemStackHandler.
            ItemStackHandler oldInventory = new ItemStackHandler(1);
            oldInventory.deserializeNBT(tag);
            legacyWeapon = oldInventory.getStackInSlot(0).m_41777_();
        }

        // Remote, parry and sync state are runtime only and cleared on every load.
        remoteWeapon = ItemStack.f_41583_;
        remoteView = false;
        remoteHeld = false;
        parryOverrideEndTime = 0L;
        lastSyncedId = null;
        lastSyncedWeapon = ItemStack.f_41583_;
        lastSyncedHeld = false;
    }

    public void applySyncedState(UUID id, ItemStack weapon, boolean held, long parryMillis, boolean client) {
        designatedId = id;
        // On the server remoteWeapon stays empty and remoteView false, so inventory scanning
        // remains in use there.
        remoteWeapon = client ? weapon.m_41777_() : ItemStack.f_41583_;
        remoteView = client;
        remoteHeld = held;
        // parryMillis is a remaining duration that is turned back into a local deadline, so zero
        // or a negative value clears the override.
        beginParryOverride(parryMillis);
    }

    public boolean needsSync(ItemStack weapon, boolean held) {
        // A change in the id, the stack (per m_41728_) or the held flag requires a packet.
        return !Objects.equals(designatedId, lastSyncedId)
                || !ItemStack.m_41728_(lastSyncedWeapon, weapon)
                || held != lastSyncedHeld;
    }

    public void markSynced(ItemStack weapon, boolean held) {
        lastSyncedId = designatedId;
        // A copy is stored so that later edits to the live stack still differ from the record.
        lastSyncedWeapon = weapon.m_41777_();
        lastSyncedHeld = held;
    }

    /**
     * Only the designation and legacy stack carry over; this instance's transient state is reset,
     * and a null argument is ignored.
     */
    public void copyFrom(WeaponSlotCapability other) {
        if (other != null) {
            deserializeNBT(other.serializeNBT());
        }
    }
}
