/*
 * Holds one weapon skill's definition and its progress on a weapon: fixed id, text keys, unlock
 * costs, accent colour, slot type and slot cost, plus mutable unlocked and locked flags, an
 * optional unlock item and a quality tier. A skill is opened either through canUnlock followed by
 * unlock, which rolls a random quality the first time, or, while locked, through unlockWithItem
 * with the matching item id. Quality maps to a multiplier centred on 1.0.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.core.WeaponData;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;

public class SkillData {

    private final String id;
    private final String name;
    private final String description;
    private final int requiredMastery;
    private final int requiredSkillPoints;
    /**
     * Unlocked and locked are independent flags: unlockWithItem clears locked but leaves unlocked
     * as it is.
     */
    private boolean unlocked;
    private final int accentColor;

    private boolean locked;
    /**
     * Null means no item is needed; an id starting with resonantedge: and ending with
     * _uncarved_rune marks a rune-engraved skill, as tested by requiresRuneEngraving.
     */
    private String requiredUnlockItem;
    private final SkillSlotType slotType;
    private final int slotCost;

    // Quality tier: 1..5 once rolled, 0 until then.
    private int quality;

    public static final int MIN_QUALITY = 1;
    public static final int MAX_QUALITY = 5;
    public static final int LEGACY_DEFAULT_QUALITY = 3;

    public SkillData(
            String id,
            String name,
            String description,
            int requiredMastery,
            int requiredSkillPoints,
            int accentColor
    ) {
        this(
                id,
                name,
                description,
                requiredMastery,
                requiredSkillPoints,
                accentColor,
                SkillSlotType.ACTIVE,
                1
        );
    }

    public SkillData(
            String id,
            String name,
            String description,
            int requiredMastery,
            int requiredSkillPoints,
            int accentColor,
            SkillSlotType slotType,
            int slotCost
    ) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.requiredMastery = requiredMastery;
        this.requiredSkillPoints = requiredSkillPoints;
        this.accentColor = accentColor;

        // A null slot type falls back to ACTIVE and a cost below 1 is raised to 1, so a cost of 0
        // or -3 becomes 1 and every skill fills at least one slot.
        this.slotType = slotType != null ? slotType : SkillSlotType.ACTIVE;
        this.slotCost = Math.max(1, slotCost);

        this.unlocked = false;
        this.locked = false;
        this.requiredUnlockItem = null;
        this.quality = 0;
    }

    public SkillData copy() {
        SkillData copy = new SkillData(
                id,
                name,
                description,
                requiredMastery,
                requiredSkillPoints,
                accentColor,
                slotType,
                slotCost
        );
        // The constructor resets progress, so these lines carry unlocked, locked, the unlock item
        // and quality into the copy.
        copy.unlocked = unlocked;
        copy.locked = locked;
        copy.requiredUnlockItem = requiredUnlockItem;
        copy.quality = quality;
        return copy;
    }

    public SkillSlotType getSlotType() {
        return slotType;
    }

    public int getSlotCost() {
        return slotCost;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Builds a Component from the stored key with Component.m_237115_ on each call and returns
        // its getString() text.
        return Component.m_237115_(name).getString();
    }

    public String getDescription() {
        return Component.m_237115_(description).getString();
    }

    public int getRequiredMastery() {
        // Rune-engraved skills report 0 mastery and 0 skill points here; canUnlock compares the
        // raw fields but rejects such skills before reaching them.
        return requiresRuneEngraving() ? 0 : requiredMastery;
    }

    public int getRequiredSkillPoints() {
        return requiresRuneEngraving() ? 0 : requiredSkillPoints;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void unlock() {
        // A quality above 0 set earlier by setQuality, rollQuality or a copy survives a repeat
        // unlock.
        this.unlocked = true;

        // Roll quality only if none has been assigned yet.
        if (quality <= 0) {
            rollQuality();
        }
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        // Zero or negative resets the tier to unrolled; anything else is clamped, so 9 becomes 5.
        if (quality <= 0) {
            this.quality = 0;
            return;
        }

        this.quality = Math.max(MIN_QUALITY, Math.min(quality, MAX_QUALITY));
    }

    public int rollQuality() {
        // nextInt(100) gives 0..99, so tiers 1 to 5 come out 35%, 30%, 20%, 10% and 5%; a roll of
        // 70 is past 65 and below 85, giving tier 3. This overwrites quality whether or not the
        // skill is unlocked.
        int roll = ThreadLocalRandom.current().nextInt(100);

        if (roll < 35) {
            this.quality = 1;
        } else if (roll < 65) {
            this.quality = 2;
        } else if (roll < 85) {
            this.quality = 3;
        } else if (roll < 95) {
            this.quality = 4;
        } else {
            this.quality = 5;
        }

        return quality;
    }

    public int rerollQuality() {
        // A skill that is not unlocked keeps its quality and 0 is returned.
        if (!unlocked) {
            return 0;
        }

        return rollQuality();
    }

    public double getQualityMultiplier() {
        // Each tier step adds 0.075 around the tier-3 baseline; an unrolled quality of 0 also
        // yields 1.0.
        return switch (quality) {
            case 1 -> 0.85D;
            case 2 -> 0.925D;
            case 3 -> 1.0D;
            case 4 -> 1.075D;
            case 5 -> 1.15D;
            default -> 1.0D;
        };
    }

    public int getAccentColor() {
        return accentColor;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getRequiredUnlockItem() {
        return requiredUnlockItem;
    }

    public boolean requiresRuneEngraving() {
        return requiredUnlockItem != null
                && requiredUnlockItem.startsWith("resonantedge:")
                && requiredUnlockItem.endsWith("_uncarved_rune");
    }

    public void setRequiredUnlockItem(String requiredUnlockItem) {
        this.requiredUnlockItem = requiredUnlockItem;
    }

    public boolean canUnlock(WeaponData weaponData) {
        // Checks run in order and any failure returns false: null weapon, already unlocked, locked
        // or rune-engraved, then mastery or skill points below the raw requirements. Nothing is
        // spent here.
        if (weaponData == null) {
            return false;
        }
        if (unlocked) {
            return false;
        }
        if (locked || requiresRuneEngraving()) {
            return false;
        }
        if (weaponData.getMasteryLevel() < requiredMastery) {
            return false;
        }
        if (weaponData.getSkillPoints() < requiredSkillPoints) {
            return false;
        }
        return true;
    }

    public boolean canUnlockWithItem(String itemId) {
        // Only a locked skill that is not yet unlocked qualifies, and the item id must equal
        // requiredUnlockItem exactly.
        if (unlocked) {
            return false;
        }
        if (!locked) {
            return false;
        }
        if (requiredUnlockItem == null) {
            return false;
        }
        if (itemId == null) {
            return false;
        }
        return requiredUnlockItem.equals(itemId);
    }

    public boolean unlockWithItem(String itemId) {
        if (!canUnlockWithItem(itemId)) {
            return false;
        }
        // Only the locked flag clears; no quality is rolled and isUnlocked stays false until
        // unlock is called.
        locked = false;
        return true;
    }
}
