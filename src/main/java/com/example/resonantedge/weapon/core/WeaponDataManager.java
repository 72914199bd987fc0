/*
 * Stores a weapon's progression on an ItemStack as one compound tag under ROOT_TAG, and rebuilds a
 * WeaponData from it. getData is the entry point. It reads the stored compound through
 * getWeaponType and loadData, or builds default data for the given type and writes it back at once
 * through saveData. saveData writes a new compound from scratch each time it runs, so a key it
 * does not write, such as the legacy spirit recovery keys, is gone after the next save. loadData
 * restores fields in a fixed order, reads legacy keys as fallbacks and runs the skill-lock
 * migration before the loadout slots are applied.
 */
package com.example.resonantedge.weapon.core;

import com.example.resonantedge.weapon.skill.RuneAcquisition;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillSlotType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

public class WeaponDataManager {
    /**
     * Every key below is stored inside this one nested compound. The HISTORY_ keys sit one level
     * deeper, inside each inheritance history entry.
     */
    private static final String ROOT_TAG = "ResonantEdgeWeaponData";
    private static final String WEAPON_TYPE = "WeaponType";
    private static final String MASTERY_LEVEL = "MasteryLevel";
    private static final String MASTERY = "Mastery";
    private static final String SKILL_POINTS = "SkillPoints";
    private static final String ATTACK_POWER_LEVEL = "AttackPowerLevel";
    private static final String DURABILITY_LEVEL = "DurabilityLevel";
    private static final String SKILL_POWER_LEVEL = "SkillPowerLevel";
    /**
     * The legacy keys are only read, as fallbacks in loadData, and never written, so they
     * disappear once a loaded weapon is saved again.
     */
    private static final String LEGACY_SPIRIT_RECOVERY_LEVEL = "SpiritRecoveryLevel";
    private static final String SKILLS = "Skills";
    private static final String SKILL_ID = "SkillId";
    private static final String UNLOCKED = "Unlocked";
    private static final String LOCKED = "Locked";
    private static final String QUALITY = "Quality";
    private static final String SKILL_LOCK_SCHEMA_VERSION = "SkillLockSchemaVersion";
    /**
     * saveData writes this with every save, and loadData runs migrateSkillLocks when the stored
     * value is lower or missing. Raising it makes the lock migration run once more on each weapon
     * saved under the old number.
     */
    private static final int CURRENT_SKILL_LOCK_SCHEMA_VERSION = 3;
    private static final String SKILL_LOADOUT = "SkillLoadout";
    private static final String ACTIVE_SLOTS = "ActiveSlots";
    private static final String REACTIVE_SLOTS = "ReactiveSlots";
    private static final String PASSIVE_SLOTS = "PassiveSlots";
    private static final String SLOT_INDEX = "SlotIndex";
    /**
     * This holds the same string as SKILL_ID, but it is used inside the loadout slot entries,
     * which saveLoadoutSlots writes.
     */
    private static final String SLOT_SKILL_ID = "SkillId";
    private static final String INHERITED_ATTACK_POWER = "InheritedAttackPower";
    private static final String INHERITED_DURABILITY = "InheritedDurability";
    private static final String INHERITED_SKILL_POWER = "InheritedSkillPower";
    private static final String LEGACY_INHERITED_SPIRIT_RECOVERY = "InheritedSpiritRecovery";
    private static final String INHERITANCE_COUNT = "InheritanceCount";
    private static final String INHERITED_SKILLS = "InheritedSkills";
    private static final String INHERITED_SKILL_QUALITIES = "InheritedSkillQualities";
    private static final String INHERITED_SKILL_QUALITY = "Quality";
    private static final String INHERITANCE_HISTORY = "InheritanceHistory";
    private static final String LEGACY_ECHOES = "LegacyEchoes";
    private static final String HISTORY_WEAPON_TYPE = "SourceWeaponType";
    private static final String HISTORY_MASTERY_LEVEL = "SourceMasteryLevel";
    private static final String HISTORY_ATTACK_POWER = "SourceAttackPowerLevel";
    private static final String HISTORY_DURABILITY = "SourceDurabilityLevel";
    /**
     * This holds the same string as INHERITED_SKILLS, but it is used inside each history entry
     * rather than at the top level of the weapon compound.
     */
    private static final String HISTORY_SKILLS = "InheritedSkills";

    /**
     * Returns null when the stack check fails or weaponType is null. The type stored in the tag
     * takes precedence over the argument: if it names a valid constant, that type is loaded even
     * when it differs from weaponType. The argument is used only when the stored type is missing
     * or unrecognised. Each call that loads returns a new WeaponData, so changes to it reach the
     * stack only through saveData.
     */
    public static WeaponData getData(ItemStack stack, WeaponType weaponType) {
        if (stack.m_41619_() || weaponType == null) {
            return null;
        }

        CompoundTag rootTag = stack.m_41784_();
        if (rootTag.m_128425_(ROOT_TAG, 10)) {
            CompoundTag weaponTag = rootTag.m_128469_(ROOT_TAG);
            WeaponType storedType = getWeaponType(weaponTag);
            if (storedType != null) {
                return loadData(weaponTag, storedType);
            }
        }

        // This is reached on first access or when the stored type name is missing or unknown.
        // Saving right away replaces any unreadable compound with defaults, so a plain read can
        // change the stack.
        WeaponData data = new WeaponData(weaponType);
        saveData(stack, data);
        return data;
    }

    /**
     * Nothing is merged with the previous compound. The whole weapon compound is rebuilt from data
     * and swapped in at the end, so the stored state mirrors data exactly.
     */
    public static void saveData(ItemStack stack, WeaponData data) {
        if (stack.m_41619_() || data == null) {
            return;
        }

        CompoundTag rootTag = stack.m_41784_();
        CompoundTag weaponTag = new CompoundTag();
        weaponTag.m_128359_(WEAPON_TYPE, data.getWeaponType().name());
        weaponTag.m_128405_(MASTERY_LEVEL, data.getMasteryLevel());
        weaponTag.m_128405_(MASTERY, data.getMastery());
        weaponTag.m_128405_(SKILL_POINTS, data.getSkillPoints());
        weaponTag.m_128405_(ATTACK_POWER_LEVEL, data.getAttackPowerLevel());
        weaponTag.m_128405_(DURABILITY_LEVEL, data.getDurabilityLevel());
        weaponTag.m_128405_(SKILL_POWER_LEVEL, data.getSkillPowerLevel());
        weaponTag.m_128405_(INHERITED_ATTACK_POWER, data.getInheritedAttackPower());
        weaponTag.m_128405_(INHERITED_DURABILITY, data.getInheritedDurability());
        weaponTag.m_128405_(INHERITED_SKILL_POWER, data.getInheritedSkillPower());
        weaponTag.m_128405_(INHERITANCE_COUNT, data.getInheritanceCount());
        // Stamping the current version means that data written here is never migrated again when
        // it is next loaded.
        weaponTag.m_128405_(SKILL_LOCK_SCHEMA_VERSION, CURRENT_SKILL_LOCK_SCHEMA_VERSION);

        // Each skill entry carries an id, both flags and a quality. loadData skips any entry that
        // lacks an id string.
        ListTag skillList = new ListTag();
        for (SkillData skill : data.getSkills()) {
            CompoundTag skillTag = new CompoundTag();
            skillTag.m_128359_(SKILL_ID, skill.getId());
            skillTag.m_128379_(UNLOCKED, skill.isUnlocked());
            skillTag.m_128379_(LOCKED, skill.isLocked());
            skillTag.m_128405_(QUALITY, skill.getQuality());
            skillList.add(skillTag);
        }
        weaponTag.m_128365_(SKILLS, skillList);

        // Each slot type gets its own list under one loadout compound. Empty slots are left out by
        // saveLoadoutSlots.
        CompoundTag loadoutTag = new CompoundTag();
        saveLoadoutSlots(loadoutTag, ACTIVE_SLOTS, data.getSkillLoadout().getSlots(SkillSlotType.ACTIVE));
        saveLoadoutSlots(loadoutTag, REACTIVE_SLOTS, data.getSkillLoadout().getSlots(SkillSlotType.REACTIVE));
        saveLoadoutSlots(loadoutTag, PASSIVE_SLOTS, data.getSkillLoadout().getSlots(SkillSlotType.PASSIVE));
        weaponTag.m_128365_(SKILL_LOADOUT, loadoutTag);

        ListTag inheritedSkillList = new ListTag();
        for (String skillId : data.getInheritedSkillIds()) {
            inheritedSkillList.add(StringTag.m_129297_(skillId));
        }
        weaponTag.m_128365_(INHERITED_SKILLS, inheritedSkillList);

        // Qualities go in a separate list that holds the same ids as the inherited skill list.
        // loadData reads them into a map, so the two lists only need to agree by id, not by
        // position.
        ListTag inheritedSkillQualityList = new ListTag();
        for (String skillId : data.getInheritedSkillIds()) {
            CompoundTag inheritedSkillQualityTag = new CompoundTag();
            inheritedSkillQualityTag.m_128359_(SKILL_ID, skillId);
            inheritedSkillQualityTag.m_128405_(QUALITY, data.getInheritedSkillQuality(skillId));
            inheritedSkillQualityList.add(inheritedSkillQualityTag);
        }
        weaponTag.m_128365_(INHERITED_SKILL_QUALITIES, inheritedSkillQualityList);

        ListTag echoList = new ListTag();
        for (String echoId : data.getLegacyEchoes()) {
            echoList.add(StringTag.m_129297_(echoId));
        }
        weaponTag.m_128365_(LEGACY_ECHOES, echoList);

        ListTag historyList = new ListTag();
        for (WeaponData.InheritanceRecord record : data.getInheritanceHistory()) {
            CompoundTag historyTag = new CompoundTag();
            // These three keys are written as literals. loadData reads them with the same
            // literals, and a missing ParentIndex or SourceSkillPower becomes -1.
            historyTag.m_128405_("ParentIndex", record.getParentIndex());
            historyTag.m_128379_("ParentKnown", record.isParentKnown());
            historyTag.m_128405_("SourceSkillPower", record.getSourceSkillPowerLevel());
            historyTag.m_128359_(HISTORY_WEAPON_TYPE, record.getSourceWeaponType());
            historyTag.m_128405_(HISTORY_MASTERY_LEVEL, record.getSourceMasteryLevel());
            historyTag.m_128405_(HISTORY_ATTACK_POWER, record.getSourceAttackPowerLevel());
            historyTag.m_128405_(HISTORY_DURABILITY, record.getSourceDurabilityLevel());

            ListTag historySkillList = new ListTag();
            for (String skillId : record.getInheritedSkills()) {
                historySkillList.add(StringTag.m_129297_(skillId));
            }
            historyTag.m_128365_(HISTORY_SKILLS, historySkillList);
            historyList.add(historyTag);
        }
        weaponTag.m_128365_(INHERITANCE_HISTORY, historyList);

        // This is the only write to the stack's tag. Everything above is built in a detached
        // compound.
        rootTag.m_128365_(ROOT_TAG, weaponTag);
    }

    /**
     * Starts from the defaults of new WeaponData(weaponType) and then overwrites them in this
     * order: core levels, inheritance totals, skills, lock migration, rune setup, loadout,
     * inherited skills, inherited qualities, echoes and history. A list that is missing still
     * produces an empty collection, so every load method is still called.
     */
    private static WeaponData loadData(CompoundTag tag, WeaponType weaponType) {
        WeaponData data = new WeaponData(weaponType);
        int masteryLevel = tag.m_128451_(MASTERY_LEVEL);
        int mastery = tag.m_128451_(MASTERY);
        int skillPoints = tag.m_128451_(SKILL_POINTS);
        int attackPowerLevel = tag.m_128451_(ATTACK_POWER_LEVEL);
        int durabilityLevel = tag.m_128451_(DURABILITY_LEVEL);
        // Older saves stored skill power under the spirit recovery key
        int skillPowerLevel = tag.m_128425_(SKILL_POWER_LEVEL, 3)
                ? tag.m_128451_(SKILL_POWER_LEVEL)
                : tag.m_128451_(LEGACY_SPIRIT_RECOVERY_LEVEL);

        data.loadSavedData(masteryLevel, mastery, skillPoints, attackPowerLevel, durabilityLevel, skillPowerLevel);

        int inheritedAttackPower = tag.m_128451_(INHERITED_ATTACK_POWER);
        int inheritedDurability = tag.m_128451_(INHERITED_DURABILITY);
        // This uses the same new-key-then-legacy-key fallback as skillPowerLevel, applied to the
        // inherited total.
        int inheritedSkillPower = tag.m_128425_(INHERITED_SKILL_POWER, 3)
                ? tag.m_128451_(INHERITED_SKILL_POWER)
                : tag.m_128451_(LEGACY_INHERITED_SPIRIT_RECOVERY);
        int inheritanceCount = tag.m_128451_(INHERITANCE_COUNT);
        data.loadInheritanceData(inheritedAttackPower, inheritedDurability, inheritedSkillPower, inheritanceCount);

        if (tag.m_128425_(SKILLS, 9)) {
            ListTag skillList = tag.m_128437_(SKILLS, 10);
            for (int i = 0; i < skillList.size(); i++) {
                CompoundTag skillTag = skillList.m_128728_(i);
                // An entry without an id string is dropped rather than loaded under a blank id.
                if (!skillTag.m_128425_(SKILL_ID, 8)) {
                    continue;
                }

                String skillId = skillTag.m_128461_(SKILL_ID);
                boolean unlocked = skillTag.m_128471_(UNLOCKED);
                boolean locked = skillTag.m_128471_(LOCKED);
                // Saves from before qualities existed get a quality derived from the unlock flag.
                // For example, {SkillId:"sharpen", Unlocked:true} without a Quality key loads with
                // quality 3, while the same entry with Unlocked false loads with quality 0.
                int quality = skillTag.m_128425_(QUALITY, 3)
                        ? skillTag.m_128451_(QUALITY)
                        : unlocked
                        ? 3
                        : 0;
                data.loadSkillData(skillId, unlocked, locked, quality);
            }
        }

        // A missing version counts as 0, so any save from before the version key existed is
        // migrated.
        int savedSkillLockSchemaVersion = tag.m_128425_(SKILL_LOCK_SCHEMA_VERSION, 3)
                ? tag.m_128451_(SKILL_LOCK_SCHEMA_VERSION)
                : 0;
        if (savedSkillLockSchemaVersion < CURRENT_SKILL_LOCK_SCHEMA_VERSION) {
            migrateSkillLocks(data, weaponType);
            // The new version is written into the tag passed in, so loading this same compound
            // again skips the migration even before saveData runs.
            tag.m_128405_(SKILL_LOCK_SCHEMA_VERSION, CURRENT_SKILL_LOCK_SCHEMA_VERSION);
        }
        // This runs on the skills after they have been loaded and migrated, and before the loadout
        // slots are restored.
        RuneAcquisition.configure(data.getSkills(), weaponType);

        // Without a loadout compound, the default loadout of the new WeaponData is kept.
        if (tag.m_128425_(SKILL_LOADOUT, 10)) {
            CompoundTag loadoutTag = tag.m_128469_(SKILL_LOADOUT);
            data.getSkillLoadout().loadSlots(SkillSlotType.ACTIVE,
                    loadLoadoutSlots(loadoutTag, ACTIVE_SLOTS, data.getSkillLoadout().getMaxActiveSlots()));
            data.getSkillLoadout().loadSlots(SkillSlotType.REACTIVE,
                    loadLoadoutSlots(loadoutTag, REACTIVE_SLOTS, data.getSkillLoadout().getMaxReactiveSlots()));
            data.getSkillLoadout().loadSlots(SkillSlotType.PASSIVE,
                    loadLoadoutSlots(loadoutTag, PASSIVE_SLOTS, data.getSkillLoadout().getMaxPassiveSlots()));
        }

        List<String> inheritedSkills = new ArrayList<>();
        if (tag.m_128425_(INHERITED_SKILLS, 9)) {
            ListTag inheritedSkillList = tag.m_128437_(INHERITED_SKILLS, 8);
            for (int i = 0; i < inheritedSkillList.size(); i++) {
                inheritedSkills.add(inheritedSkillList.m_128778_(i));
            }
        }
        data.loadInheritedSkills(inheritedSkills);

        Map<String, Integer> inheritedSkillQualities = new HashMap<>();
        if (tag.m_128425_(INHERITED_SKILL_QUALITIES, 9)) {
            ListTag inheritedSkillQualityList = tag.m_128437_(INHERITED_SKILL_QUALITIES, 10);
            for (int i = 0; i < inheritedSkillQualityList.size(); i++) {
                CompoundTag qualityTag = inheritedSkillQualityList.m_128728_(i);
                if (!qualityTag.m_128425_(SKILL_ID, 8)) {
                    continue;
                }
                String skillId = qualityTag.m_128461_(SKILL_ID);
                // A missing quality defaults to 3 here, unlike regular skills, where the default
                // depends on the unlock flag.
                int quality = qualityTag.m_128425_(QUALITY, 3)
                        ? qualityTag.m_128451_(QUALITY)
                        : 3;
                inheritedSkillQualities.put(skillId, quality);
            }
        }
        data.loadInheritedSkillQualities(inheritedSkillQualities);

        List<String> echoes = new ArrayList<>();
        if (tag.m_128425_(LEGACY_ECHOES, 9)) {
            ListTag echoList = tag.m_128437_(LEGACY_ECHOES, 8);
            for (int i = 0; i < echoList.size(); i++) {
                echoes.add(echoList.m_128778_(i));
            }
        }
        data.loadLegacyEchoes(echoes);

        List<WeaponData.InheritanceRecord> history = new ArrayList<>();
        if (tag.m_128425_(INHERITANCE_HISTORY, 9)) {
            ListTag historyList = tag.m_128437_(INHERITANCE_HISTORY, 10);
            for (int i = 0; i < historyList.size(); i++) {
                CompoundTag historyTag = historyList.m_128728_(i);
                // History entries are not filtered; a missing field takes whatever its tag getter
                // returns. ParentIndex and SourceSkillPower fall back to -1 below, which marks
                // entries saved before those fields existed.
                String sourceWeaponType = historyTag.m_128461_(HISTORY_WEAPON_TYPE);
                int sourceMasteryLevel = historyTag.m_128451_(HISTORY_MASTERY_LEVEL);
                int sourceAttackPower = historyTag.m_128451_(HISTORY_ATTACK_POWER);
                int sourceDurability = historyTag.m_128451_(HISTORY_DURABILITY);

                List<String> historySkills = new ArrayList<>();
                if (historyTag.m_128425_(HISTORY_SKILLS, 9)) {
                    ListTag historySkillList = historyTag.m_128437_(HISTORY_SKILLS, 8);
                    for (int j = 0; j < historySkillList.size(); j++) {
                        historySkills.add(historySkillList.m_128778_(j));
                    }
                }

                history.add(new WeaponData.InheritanceRecord(
                        sourceWeaponType,
                        sourceMasteryLevel,
                        sourceAttackPower,
                        sourceDurability,
                        historySkills,
                        historyTag.m_128425_("ParentIndex", 3)
                                ? historyTag.m_128451_("ParentIndex")
                                : -1,
                        historyTag.m_128471_("ParentKnown"),
                        historyTag.m_128425_("SourceSkillPower", 3)
                                ? historyTag.m_128451_("SourceSkillPower")
                                : -1
                ));
            }
        }
        data.loadInheritanceHistory(history);

        return data;
    }

    /**
     * Only filled slots are written, each with its own index, so a gap survives by index rather
     * than by list position. For example, ["a", null, "c"] becomes [{SlotIndex:0, SkillId:"a"},
     * {SlotIndex:2, SkillId:"c"}].
     */
    private static void saveLoadoutSlots(CompoundTag loadoutTag, String key, List<String> slots) {
        ListTag slotList = new ListTag();
        for (int i = 0; i < slots.size(); i++) {
            String skillId = slots.get(i);
            if (skillId == null || skillId.isEmpty()) {
                continue;
            }
            CompoundTag slotTag = new CompoundTag();
            slotTag.m_128405_(SLOT_INDEX, i);
            slotTag.m_128359_(SLOT_SKILL_ID, skillId);
            slotList.add(slotTag);
        }
        loadoutTag.m_128365_(key, slotList);
    }

    /**
     * Returns exactly maxSlots entries, with null for an empty slot, even when the key is absent.
     * An entry whose index is outside [0, maxSlots) or whose id is empty is ignored, and for a
     * duplicate index the later entry wins. For example, with maxSlots 2, the entries (0, "a") and
     * (2, "c") produce ["a", null].
     */
    private static List<String> loadLoadoutSlots(CompoundTag loadoutTag, String key, int maxSlots) {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < maxSlots; i++) {
            slots.add(null);
        }
        if (!loadoutTag.m_128425_(key, 9)) {
            return slots;
        }

        ListTag slotList = loadoutTag.m_128437_(key, 10);
        for (int i = 0; i < slotList.size(); i++) {
            CompoundTag slotTag = slotList.m_128728_(i);
            int slotIndex = slotTag.m_128451_(SLOT_INDEX);
            String skillId = slotTag.m_128461_(SLOT_SKILL_ID);
            if (slotIndex >= 0 && slotIndex < maxSlots && skillId != null && !skillId.isEmpty()) {
                slots.set(slotIndex, skillId);
            }
        }
        return slots;
    }

    /**
     * The stored value is the enum constant name written by saveData through name(), not getId. A
     * missing key, or a name that valueOf rejects, yields null, which makes getData fall back to
     * fresh default data.
     */
    private static WeaponType getWeaponType(CompoundTag tag) {
        if (!tag.m_128425_(WEAPON_TYPE, 8)) {
            return null;
        }
        String name = tag.m_128461_(WEAPON_TYPE);
        try {
            return WeaponType.valueOf(name);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    // Applies the per-weapon skill lock rules to data saved under an older schema
    private static void migrateSkillLocks(WeaponData data, WeaponType weaponType) {
        if (data == null || weaponType == null) {
            return;
        }

        // Only these four types have rules; data for any other type passes through unchanged.
        // Skills that are already unlocked keep the lock flag they were loaded with.
        if (weaponType == WeaponType.IRON_SWORD) {
            lockSkillIfNotUnlocked(data, "iron_wall_stance");
            lockSkillIfNotUnlocked(data, "sharpen");
            lockSkillIfNotUnlocked(data, "steel_core");
        }
        if (weaponType == WeaponType.GOLDEN_SWORD) {
            lockSkillIfNotUnlocked(data, "jackpot");
            lockSkillIfNotUnlocked(data, "greed");
            lockSkillIfNotUnlocked(data, "bankruptcy");
        }
        if (weaponType == WeaponType.DIAMOND_SWORD) {
            lockSkillIfNotUnlocked(data, "full_stomach");
            lockSkillIfNotUnlocked(data, "purity");
            lockSkillIfNotUnlocked(data, "light_path");
            // Unlike the other rules, this clears the lock without regard to the unlock state.
            removeSkillLock(data, "completeness");
        }
        if (weaponType == WeaponType.NETHERITE_SWORD) {
            lockSkillIfNotUnlocked(data, "ruin_blade");
            lockSkillIfNotUnlocked(data, "death_refusal");
            lockSkillIfNotUnlocked(data, "inferno_release");
        }
    }

    /**
     * Does nothing when the data has no skill with this id.
     */
    private static void lockSkillIfNotUnlocked(WeaponData data, String skillId) {
        SkillData skill = data.getSkill(skillId);
        if (skill != null && !skill.isUnlocked()) {
            skill.setLocked(true);
        }
    }

    private static void removeSkillLock(WeaponData data, String skillId) {
        SkillData skill = data.getSkill(skillId);
        if (skill == null) {
            return;
        }
        skill.setLocked(false);
    }
}
