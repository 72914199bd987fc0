/*
 * Tracks which skill ids sit in a weapon's active, reactive and passive slots, each kept as a
 * fixed-size list where null marks an empty slot. A skill costing n slots is written into n
 * consecutive entries of one list, and equipSkill refuses an id already present in any list.
 * Removing a skill by id clears every entry of it in all three lists, so multi-slot skills leave
 * and move as a unit. Readers get copies, and loadSlots restores saved lists.
 */
package com.example.resonantedge.weapon.skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkillLoadout {

    public static final int BASE_ACTIVE_SLOTS = 5;
    public static final int BASE_REACTIVE_SLOTS = 2;
    public static final int BASE_PASSIVE_SLOTS = 2;

    /**
     * Sizes are fixed at construction; afterwards entries are only set, never added or removed.
     */
    private final List<String> activeSlots;
    private final List<String> reactiveSlots;
    private final List<String> passiveSlots;

    public SkillLoadout() {
        this(
                BASE_ACTIVE_SLOTS,
                BASE_REACTIVE_SLOTS,
                BASE_PASSIVE_SLOTS
        );
    }

    public SkillLoadout(int activeSlotCount, int reactiveSlotCount, int passiveSlotCount) {
        this.activeSlots = createEmptySlots(activeSlotCount);
        this.reactiveSlots = createEmptySlots(reactiveSlotCount);
        this.passiveSlots = createEmptySlots(passiveSlotCount);
    }

    private List<String> createEmptySlots(int count) {
        // A negative count gives an empty list, so that slot type has no capacity instead of
        // throwing.
        int safeCount = Math.max(0, count);
        List<String> slots = new ArrayList<>(safeCount);

        for (int i = 0; i < safeCount; i++) {
            slots.add(null);
        }

        return slots;
    }

    private List<String> getMutableSlots(SkillSlotType type) {
        // A null type falls back to the active list; the switch covers all three enum values.
        if (type == null) {
            return activeSlots;
        }

        return switch (type) {
            case REACTIVE -> reactiveSlots;
            case PASSIVE -> passiveSlots;
            case ACTIVE -> activeSlots;
        };
    }

    public List<String> getSlots(SkillSlotType type) {
        // Returns a read-only snapshot, so later equips do not show up in it and callers cannot
        // edit the live slots.
        return Collections.unmodifiableList(new ArrayList<>(getMutableSlots(type)));
    }

    public int getMaxSlots(SkillSlotType type) {
        return getMutableSlots(type).size();
    }

    public int getMaxActiveSlots() {
        return activeSlots.size();
    }

    public int getMaxReactiveSlots() {
        return reactiveSlots.size();
    }

    public int getMaxPassiveSlots() {
        return passiveSlots.size();
    }

    public String getSkillAt(SkillSlotType type, int slotIndex) {
        List<String> slots = getMutableSlots(type);

        // Out-of-range indexes read as empty rather than throwing.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return null;
        }

        return slots.get(slotIndex);
    }

    public boolean equipSkill(SkillSlotType type, int startSlot, String skillId, int slotCost) {
        if (type == null || skillId == null || skillId.isEmpty() || slotCost <= 0) {
            return false;
        }

        List<String> slots = getMutableSlots(type);

        // The whole span must fit: with 5 slots, start 3 and cost 3 reach index 5 and are refused,
        // while start 2 fits exactly.
        if (startSlot < 0 || startSlot + slotCost > slots.size()) {
            return false;
        }

        // An id equipped anywhere, in any slot type, blocks equipping; replaceSkill is the way to
        // move it.
        if (isSkillEquipped(skillId)) {
            return false;
        }

        // Every target slot is checked before any is written, so a refused equip leaves the
        // loadout unchanged.
        for (int i = startSlot; i < startSlot + slotCost; i++) {
            if (slots.get(i) != null) {
                return false;
            }
        }

        for (int i = startSlot; i < startSlot + slotCost; i++) {
            slots.set(i, skillId);
        }

        return true;
    }

    public boolean unequipSkillAt(SkillSlotType type, int slotIndex) {
        // The index only picks the skill; unequipSkill then clears every slot that skill holds in
        // all lists.
        String skillId = getSkillAt(type, slotIndex);

        if (skillId == null) {
            return false;
        }

        return unequipSkill(skillId);
    }

    public boolean replaceSkill(SkillSlotType type, int start, String id, int cost) {
        // The range test is written as start > max - cost so start + cost is never computed and
        // cannot overflow; with 2 slots, cost 2 allows only start 0.
        if (type == null
                || id == null
                || id.isEmpty()
                || cost <= 0
                || start < 0
                || cost > getMaxSlots(type)
                || start > getMaxSlots(type) - cost) {
            return false;
        }

        // Skills touching the range are removed whole, so a 2-slot skill in slots 1-2 replaced at
        // start 2 with cost 1 also frees slot 1. The new id is added so an already equipped skill
        // is cleared from its old place first.
        Set<String> displaced = new HashSet<>();

        for (int i = start; i < start + cost; i++) {
            String current = getSkillAt(type, i);

            if (current != null) {
                displaced.add(current);
            }
        }

        displaced.add(id);

        for (String current : displaced) {
            unequipSkill(current);
        }

        // After the clearing, the range is empty and the id is no longer equipped, so the earlier
        // argument checks decide this call.
        return equipSkill(type, start, id, cost);
    }

    public boolean unequipSkill(String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return false;
        }

        boolean changed = false;

        // Non-short-circuit |= makes all three lists get cleared even after one reports a change.
        changed |= clearSkillFromSlots(activeSlots, skillId);
        changed |= clearSkillFromSlots(reactiveSlots, skillId);
        changed |= clearSkillFromSlots(passiveSlots, skillId);

        return changed;
    }

    private boolean clearSkillFromSlots(List<String> slots, String skillId) {
        boolean changed = false;

        for (int i = 0; i < slots.size(); i++) {
            if (skillId.equals(slots.get(i))) {
                slots.set(i, null);
                changed = true;
            }
        }

        return changed;
    }

    public boolean isSkillEquipped(String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return false;
        }

        return activeSlots.contains(skillId)
                || reactiveSlots.contains(skillId)
                || passiveSlots.contains(skillId);
    }

    public int getSkillStartSlot(SkillSlotType type, String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return -1;
        }

        // Because equipSkill writes a skill into consecutive slots, its first match is its start;
        // -1 when absent.
        return getMutableSlots(type).indexOf(skillId);
    }

    public int getOccupiedSlotCount(SkillSlotType type, String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return 0;
        }

        int count = 0;

        for (String slotSkillId : getMutableSlots(type)) {
            if (skillId.equals(slotSkillId)) {
                count++;
            }
        }

        return count;
    }

    public void clear() {
        clearSlots(activeSlots);
        clearSlots(reactiveSlots);
        clearSlots(passiveSlots);
    }

    private void clearSlots(List<String> slots) {
        for (int i = 0; i < slots.size(); i++) {
            slots.set(i, null);
        }
    }

    public void loadSlots(SkillSlotType type, List<String> savedSlots) {
        List<String> slots = getMutableSlots(type);
        // Cleared first, so a null save leaves every slot empty instead of keeping old entries.
        clearSlots(slots);

        if (savedSlots == null) {
            return;
        }

        // Saved entries beyond this list's size are dropped, a shorter save leaves the tail empty,
        // and empty strings stay null.
        int count = Math.min(slots.size(), savedSlots.size());

        for (int i = 0; i < count; i++) {
            String skillId = savedSlots.get(i);

            if (skillId == null || skillId.isEmpty()) {
                continue;
            }

            slots.set(i, skillId);
        }
    }
}
