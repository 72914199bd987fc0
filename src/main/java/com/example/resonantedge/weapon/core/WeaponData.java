/*
 * Tracks one weapon's progression: gaining mastery raises its level and grants skill points up to
 * MAX_SP, which are spent on attack, durability or skill-power levels. It also keeps its own
 * copies of the skill definitions for its type, with unlock, lock and quality state, plus an equip
 * loadout. Values carried over from earlier generations (inherited levels, inherited skill ids
 * with qualities, legacy echoes and the history records) sit beside the current generation's
 * values. The total getters and multipliers combine the two, and resetCurrentGenerationProgress
 * wipes only the current generation. The load methods restore saved state and clamp bad values.
 */
package com.example.resonantedge.weapon.core;

import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillManager;
import com.example.resonantedge.weapon.skill.SkillSlotType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class WeaponData {
    /**
     * processLevelUp and loadSavedData enforce this cap; the spend methods only check that at
     * least one point is left.
     */
    public static final int MAX_SP = 30;
    /**
     * Each total skill-power level adds 1% to getSkillPowerMultiplier.
     */
    public static final double SKILL_POWER_PER_LEVEL = 0.01D;
    public static final int INHERITABLE_MASTERY_LEVEL = 20;
    public static final int BASE_INHERITED_SKILLS = 3;
    /**
     * Caps inheritedSkillIds in both add and load paths, and caps the skill list stored in each
     * InheritanceRecord.
     */
    public static final int MAX_INHERITED_SKILLS = 6;

    private final WeaponType weaponType;

    private int masteryLevel; // 熟練度Lv。20以上で継承可能。
    /**
     * Progress toward the next level only: each level-up subtracts the requirement, so this is a
     * remainder, not a lifetime total.
     */
    private int mastery;
    private int skillPoints;
    private int attackPowerLevel;
    private int durabilityLevel;
    private int skillPowerLevel;
    /**
     * The three inherited bonuses are added to the matching own level in the getTotal* methods and
     * survive resetCurrentGenerationProgress.
     */
    private int inheritedAttackPower;
    private int inheritedDurability;
    private int inheritedSkillPower;
    private int inheritanceCount; // 0 = 第一世代

    private final List<SkillData> skills = new ArrayList<SkillData>();
    private final SkillLoadout skillLoadout = new SkillLoadout();
    /**
     * Kept in step with inheritedSkillQualities: every add, clear and load path below changes both
     * together.
     */
    private final List<String> inheritedSkillIds = new ArrayList<String>();
    private final Map<String, Integer> inheritedSkillQualities = new HashMap<String, Integer>();
    private final List<InheritanceRecord> inheritanceHistory = new ArrayList<InheritanceRecord>();
    /** 系譜エコーのID一覧。重複なし。 */
    private final List<String> legacyEchoes = new ArrayList<String>();

    public WeaponData(WeaponType weaponType) {
        if (weaponType == null) {
            throw new IllegalArgumentException("weaponType cannot be null");
        }

        this.weaponType = weaponType;

        this.masteryLevel = 0;
        this.mastery = 0;
        this.skillPoints = 0;
        this.attackPowerLevel = 0;
        this.durabilityLevel = 0;
        this.skillPowerLevel = 0;
        this.inheritedAttackPower = 0;
        this.inheritedDurability = 0;
        this.inheritedSkillPower = 0;
        this.inheritanceCount = 0;

        // Must run after weaponType is assigned, because initializeSkills picks the skill set from
        // it.
        initializeSkills();
    }

    /**
     * 武器種ごとの初期スキルを設定する。
     * 該当する武器種がなければスキル一覧は空のまま。
     */
    private void initializeSkills() {
        skills.clear();

        if (weaponType == WeaponType.WOODEN_SWORD) {
            // Entries are added through copy() rather than the SkillManager entries themselves;
            // all later per-weapon state changes act on these list entries.
            for (SkillData skill : SkillManager.getWoodenSwordSkills()) {
                skills.add(skill.copy());
            }
        } else if (weaponType == WeaponType.STONE_SWORD) {
            for (SkillData skill : SkillManager.getStoneSwordSkills()) {
                skills.add(skill.copy());
            }
        } else if (weaponType == WeaponType.IRON_SWORD) {
            for (SkillData skill : SkillManager.getIronSwordSkills()) {
                skills.add(skill.copy());
            }
        } else if (weaponType == WeaponType.GOLDEN_SWORD) {
            for (SkillData skill : SkillManager.getGoldenSwordSkills()) {
                skills.add(skill.copy());
            }
        } else if (weaponType == WeaponType.DIAMOND_SWORD) {
            for (SkillData skill : SkillManager.getDiamondSwordSkills()) {
                skills.add(skill.copy());
            }
        } else if (weaponType == WeaponType.NETHERITE_SWORD) {
            for (SkillData skill : SkillManager.getNetheriteSwordSkills()) {
                skills.add(skill.copy());
            }
        }
    }

    public WeaponType getWeaponType() {
        return weaponType;
    }

    public WeaponCategory getWeaponCategory() {
        return weaponType.getCategory();
    }

    public int getMasteryLevel() {
        return masteryLevel;
    }

    public int getMastery() {
        return mastery;
    }

    public int getSkillPoints() {
        return skillPoints;
    }

    public int getAttackPowerLevel() {
        return attackPowerLevel;
    }

    public int getDurabilityLevel() {
        return durabilityLevel;
    }

    public int getSkillPowerLevel() {
        return skillPowerLevel;
    }

    public int getInheritedAttackPower() {
        return inheritedAttackPower;
    }

    public int getInheritedDurability() {
        return inheritedDurability;
    }

    public int getInheritedSkillPower() {
        return inheritedSkillPower;
    }

    public int getTotalAttackPowerLevel() {
        return attackPowerLevel + inheritedAttackPower;
    }

    public int getTotalDurabilityLevel() {
        return durabilityLevel + inheritedDurability;
    }

    public int getTotalSkillPowerLevel() {
        return skillPowerLevel + inheritedSkillPower;
    }

    /**
     * Example: own level 7 plus inherited 5 gives 1.0 + 12 × 0.01 = 1.12.
     */
    public double getSkillPowerMultiplier() {
        return 1.0D + getTotalSkillPowerLevel() * SKILL_POWER_PER_LEVEL;
    }

    public int getInheritanceCount() {
        return inheritanceCount;
    }

    /**
     * Returns the live list, so changes made by callers affect this weapon directly.
     */
    public List<SkillData> getSkills() {
        return skills;
    }

    /**
     * Linear scan that returns the first entry with a matching id; a null id or no match gives
     * null.
     */
    public SkillData getSkill(String skillId) {
        if (skillId == null) {
            return null;
        }

        for (SkillData skill : skills) {
            if (skill.getId().equals(skillId)) {
                return skill;
            }
        }

        return null;
    }

    public boolean isSkillUnlocked(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }
        return skill.isUnlocked();
    }

    /**
     * 通常解放済み、または前世代から継承済みのスキルを発動可能か判定する。
     */
    public boolean hasUsableSkill(String skillId) {
        if (skillId == null) {
            return false;
        }

        if (isSkillUnlocked(skillId)) {
            return true;
        }

        // Inherited ids count as usable even when this weapon's own list has no such skill.
        return inheritedSkillIds.contains(skillId);
    }

    public boolean isSkillLocked(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }
        return skill.isLocked();
    }

    /**
     * スキルを解放する。
     * 成功時は必要SPを消費し、スキルをUnlocked状態にする。
     */
    public boolean unlockSkill(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }

        if (skill.isUnlocked()) {
            return false;
        }

        // canUnlock receives the whole WeaponData, so its rule may read any state here; points are
        // deducted only after it passes.
        if (!skill.canUnlock(this)) {
            return false;
        }

        // An already-unlocked skill returned false above, so it is never charged twice.
        skillPoints -= skill.getRequiredSkillPoints();
        skill.unlock();
        return true;
    }

    public boolean canUnlockSkill(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }
        return skill.canUnlock(this);
    }

    /**
     * 指定アイテムでスキルのロックを解除可能か判定する。
     */
    public boolean canUnlockSkillWithItem(String skillId, Item item) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }

        if (item == null) {
            return false;
        }

        // The skill matches against the string form of the registry's result for this item.
        String itemId = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        return skill.canUnlockWithItem(itemId);
    }

    /**
     * 指定アイテムでスキルのロックを解除する。ロックが外れたら true を返す。
     */
    public boolean unlockSkillLock(String skillId, Item item) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return false;
        }

        if (item == null) {
            return false;
        }

        // The lock is removed only for a skill that is locked and not yet unlocked.
        if (!skill.isLocked()) {
            return false;
        }

        if (skill.isUnlocked()) {
            return false;
        }

        String itemId = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        if (!skill.canUnlockWithItem(itemId)) {
            return false;
        }

        skill.unlockWithItem(itemId);
        // unlockWithItem has already run here, but the result reports whether the lock is actually
        // gone, so this can return false after consuming the attempt.
        return !skill.isLocked();
    }

    /**
     * 保存データからスキルの解放・ロック状態を復元する。
     * 句位を指定しない場合、解放済みスキルは句位3として復元する。
     */
    public void loadSkillData(String skillId, boolean unlocked, boolean locked) {
        // Quality 3 is the default for unlocked skills and 0 for locked ones.
        loadSkillData(skillId, unlocked, locked, unlocked ? 3 : 0);
    }

    public void loadSkillData(String skillId, boolean unlocked, boolean locked, int quality) {
        SkillData skill = getSkill(skillId);
        if (skill == null) {
            return;
        }
        skill.setUnlocked(unlocked);
        // The lock flag is restored independently of the unlocked flag.
        skill.setLocked(locked);
        if (unlocked) {
            // A non-positive saved quality on an unlocked skill becomes 3; a not-unlocked skill
            // always gets 0.
            skill.setQuality(quality > 0 ? quality : 3);
        } else {
            skill.setQuality(0);
        }
    }

    public SkillLoadout getSkillLoadout() {
        return skillLoadout;
    }

    public SkillData getUsableSkillDefinition(String skillId) {
        if (skillId == null || !hasUsableSkill(skillId)) {
            return null;
        }

        // Prefers this weapon's own entry, which carries its unlock state.
        SkillData localSkill = getSkill(skillId);
        if (localSkill != null) {
            return localSkill;
        }

        // Only reachable for an inherited id that is missing from this weapon's own skill list.
        return SkillManager.getSkillDefinition(skillId);
    }

    public boolean equipSkill(String skillId, int startSlot) {
        SkillData skill = getUsableSkillDefinition(skillId);
        if (skill == null) {
            return false;
        }
        // The loadout decides whether the skill fits, using its slot type, its slot cost and the
        // requested start slot.
        return skillLoadout.equipSkill(skill.getSlotType(), startSlot, skillId, skill.getSlotCost());
    }

    public boolean unequipSkillAt(SkillSlotType slotType, int slotIndex) {
        return skillLoadout.unequipSkillAt(slotType, slotIndex);
    }

    public boolean unequipSkill(String skillId) {
        return skillLoadout.unequipSkill(skillId);
    }

    public boolean isSkillEquipped(String skillId) {
        return skillLoadout.isSkillEquipped(skillId);
    }

    public boolean hasEquippedUsableSkill(String skillId) {
        // Both conditions matter: a skill left equipped after losing usability does not count.
        return hasUsableSkill(skillId) && isSkillEquipped(skillId);
    }

    /** 通常解放済みスキルの句位を返す。未解放なら 0。 */
    public int getSkillQuality(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null || !skill.isUnlocked()) {
            return 0;
        }
        return skill.getQuality();
    }

    /** 通常解放済み、または継承済みスキルの句位を返す。未所持なら 0。 */
    public int getUsableSkillQuality(String skillId) {
        if (skillId == null) {
            return 0;
        }
        int normalQuality = getSkillQuality(skillId);
        if (normalQuality > 0) {
            return normalQuality;
        }
        // Inherited quality comes from the map; an inherited id with no map entry gives 3, and an
        // id that is not owned at all gives 0.
        return inheritedSkillQualities.getOrDefault(skillId, inheritedSkillIds.contains(skillId) ? 3 : 0);
    }

    /** 句位が効果量へ与える標準倍率。句位3を1.0とし、0.85〜1.15 の小さな幅にする。 */
    public double getUsableSkillQualityMultiplier(String skillId) {
        int quality = getUsableSkillQuality(skillId);
        // Unknown values, including 0 for a skill that is not owned, fall to the neutral 1.0.
        switch (quality) {
            case 1: return 0.85D;
            case 2: return 0.925D;
            case 3: return 1.0D;
            case 4: return 1.075D;
            case 5: return 1.15D;
            default: return 1.0D;
        }
    }

    /** 句位倍率と武器SPの「技量」補正を合成する。 */
    public double getUsableSkillEffectMultiplier(String skillId) {
        // Example: quality 5 with total skill-power level 10 gives 1.15 × 1.10 = 1.265.
        return getUsableSkillQualityMultiplier(skillId) * getSkillPowerMultiplier();
    }

    /**
     * スキルのクールダウンを算出する。自壊(bankruptcy)を装備している場合のみ、
     * 空きスロット1つにつき5%（自壊の効果倍率込み）短縮する。
     * 短縮上限は50%で、元値が20tick以上なら最低20tick、未満なら最低1tickを保持する。
     *
     * 元値が0以下なら0、自壊未装備なら元値をそのまま返す。
     */
    public long getEffectiveSkillCooldown(long baseCooldownTicks) {
        if (baseCooldownTicks <= 0L) {
            return 0L;
        }
        if (!hasEquippedUsableSkill("bankruptcy")) {
            return baseCooldownTicks;
        }

        // Capacity is summed across all three slot kinds.
        int totalSlots = skillLoadout.getMaxActiveSlots()
                + skillLoadout.getMaxReactiveSlots()
                + skillLoadout.getMaxPassiveSlots();
        int occupiedSlots = 0;
        // Counts every non-null entry across all slot types, so a skill that takes several slots
        // is counted once per slot it fills.
        for (SkillSlotType type : SkillSlotType.values()) {
            for (String equippedSkillId : skillLoadout.getSlots(type)) {
                if (equippedSkillId != null) {
                    occupiedSlots++;
                }
            }
        }
        // Clamped so a loadout reporting more entries than capacity cannot produce a negative
        // count.
        int emptySlots = Math.max(0, totalSlots - occupiedSlots);
        double bankruptcyMultiplier = getUsableSkillEffectMultiplier("bankruptcy");
        // Example: 5 empty slots with multiplier 1.0 give 0.25, so a 100-tick cooldown becomes 75.
        // Twelve empty slots would give 0.60, which is capped at 0.50.
        double reduction = Math.min(0.50D, emptySlots * 0.05D * bankruptcyMultiplier);
        long effectiveCooldown = Math.round(baseCooldownTicks * (1.0D - reduction));
        // Example: base 30 with a 50% cut gives 15, which is raised to 20. Base 10 with a 50% cut
        // gives 5, which stays at 5 because the floor is 1.
        long minimumCooldown = baseCooldownTicks >= 20L ? 20L : 1L;
        return Math.max(minimumCooldown, effectiveCooldown);
    }

    /** 解放済みスキルの句位だけを再抽選する。未解放なら 0。 */
    public int rerollSkillQuality(String skillId) {
        SkillData skill = getSkill(skillId);
        if (skill == null || !skill.isUnlocked()) {
            return 0;
        }
        // How the new value is drawn is up to SkillData.
        return skill.rerollQuality();
    }

    // ===== 熟練度・継承・SP =====

    /** 継承可能か。熟練度LvがINHERITABLE_MASTERY_LEVEL以上で継承可能。 */
    public boolean canInherit() {
        return masteryLevel >= INHERITABLE_MASTERY_LEVEL;
    }

    /**
     * 熟練度を加算し、必要熟練度に達したらLvを上げる。
     */
    public void addMastery(int amount) {
        // Zero or negative amounts are ignored, so mastery never goes down through this method.
        if (amount <= 0) {
            return;
        }

        // Lv上限到達後は何もしない
        if (this.masteryLevel >= Integer.MAX_VALUE) {
            return;
        }

        // Summed as a long and capped at Integer.MAX_VALUE, so 2,000,000,000 + 500,000,000 stores
        // 2,147,483,647 instead of wrapping.
        long newMastery = (long) this.mastery + amount;
        this.mastery = (int) Math.min((long) Integer.MAX_VALUE, newMastery);

        processLevelUp();
    }

    private void processLevelUp() {
        // 必要熟練度を満たす限りLvを上げ、SPはMAX_SPまで加算する。
        while (masteryLevel < Integer.MAX_VALUE) {
            // Recomputed on each pass because the requirement grows with the level.
            int required = getRequiredMasteryForNextLevel();

            if (mastery < required) {
                break;
            }

            // Example: level 0 with mastery 25. Level 1 costs 10, leaving 15. Level 2 costs 15,
            // leaving 0. Level 3 would need 20, so the loop stops with two levels and up to two
            // points gained.
            mastery -= required;
            masteryLevel++;
            // Levels keep rising once points reach MAX_SP; only the point grant stops.
            if (skillPoints < MAX_SP) {
                skillPoints++;
            }
        }
    }

    /** 次のLvに必要な熟練度。10 + Lv×5、Lv30以上はその2倍。 */
    public int getRequiredMasteryForNextLevel() {
        // Example: level 0 needs 10, level 10 needs 60, level 29 needs 155, and level 30 needs (10
        // + 150) × 2 = 320.
        long baseRequirement = 10L + (long) masteryLevel * 5L;
        long adjustedRequirement = masteryLevel >= 30 ? baseRequirement * 2L : baseRequirement;
        return (int) Math.min((long) Integer.MAX_VALUE, adjustedRequirement);
    }

    /** SPを攻撃力Lvに消費する（SP上限30）。 */
    public boolean spendSPForAttackPower() {
        // One point buys one level, and the level itself has no cap.
        if (skillPoints <= 0) {
            return false;
        }
        skillPoints--;
        attackPowerLevel++;
        return true;
    }

    /** SPを耐久度Lvに消費する（SP上限30）。 */
    public boolean spendSPForDurability() {
        if (skillPoints <= 0) {
            return false;
        }
        skillPoints--;
        durabilityLevel++;
        return true;
    }

    /** SPを技量Lvに消費する。 */
    public boolean spendSPForSkillPower() {
        if (skillPoints <= 0) {
            return false;
        }
        skillPoints--;
        skillPowerLevel++;
        return true;
    }

    // ===== 継承スキル =====

    /** 継承スキルIDの一覧（読み取り専用）。 */
    public List<String> getInheritedSkillIds() {
        return Collections.unmodifiableList(inheritedSkillIds);
    }

    /** 継承スキルを句位3で追加する。重複時やMAX_INHERITED_SKILLS(6)到達時は追加しない。 */
    public boolean addInheritedSkill(String skillId) {
        return addInheritedSkill(skillId, 3);
    }

    /** 継承スキルを句位（1-5、0以下は3）付きで追加する。 */
    public boolean addInheritedSkill(String skillId, int quality) {
        // A null or empty id, a duplicate, or a full list each return false and leave both
        // collections untouched.
        if (skillId == null || skillId.isEmpty()) {
            return false;
        }
        if (inheritedSkillIds.contains(skillId)) {
            return false;
        }
        if (inheritedSkillIds.size() >= MAX_INHERITED_SKILLS) {
            return false;
        }
        inheritedSkillIds.add(skillId);
        // Stored clamped: 0 or below becomes 3, and anything above 5 becomes 5.
        inheritedSkillQualities.put(skillId, clampInheritedQuality(quality));
        return true;
    }

    public void clearInheritedSkills() {
        inheritedSkillIds.clear();
        inheritedSkillQualities.clear();
    }

    /** 継承スキル一覧をロードする。句位はすべて3になる。 */
    public void loadInheritedSkills(List<String> skillIds) {
        // Both collections are cleared even when the input is null, so null loads an empty
        // inherited set.
        inheritedSkillIds.clear();
        inheritedSkillQualities.clear();
        if (skillIds == null) {
            return;
        }
        for (String skillId : skillIds) {
            // The cap counts only accepted ids, so skipped nulls, empty strings and duplicates do
            // not use up slots.
            if (inheritedSkillIds.size() >= MAX_INHERITED_SKILLS) {
                break;
            }
            if (skillId != null && !skillId.isEmpty() && !inheritedSkillIds.contains(skillId)) {
                inheritedSkillIds.add(skillId);
                inheritedSkillQualities.put(skillId, 3);
            }
        }
    }

    /** 子武器に継承済みのスキルの句位を返す。未継承は 0。 */
    public int getInheritedSkillQuality(String skillId) {
        if (skillId == null || !inheritedSkillIds.contains(skillId)) {
            return 0;
        }
        // An inherited id missing from the map reads as quality 3.
        return inheritedSkillQualities.getOrDefault(skillId, 3);
    }

    public Map<String, Integer> getInheritedSkillQualities() {
        return Collections.unmodifiableMap(inheritedSkillQualities);
    }

    /**
     * Only ids already in inheritedSkillIds are updated, and loadInheritedSkills resets every
     * quality to 3. Call this after loadInheritedSkills, or the loaded qualities are lost.
     */
    public void loadInheritedSkillQualities(Map<String, Integer> qualities) {
        if (qualities == null) {
            return;
        }
        for (String skillId : inheritedSkillIds) {
            Integer quality = qualities.get(skillId);
            if (quality == null) {
                continue;
            }
            inheritedSkillQualities.put(skillId, clampInheritedQuality(quality));
        }
    }

    private int clampInheritedQuality(int quality) {
        // Examples: -2 or 0 gives 3, 4 stays 4, and 7 gives 5.
        return quality <= 0 ? 3 : Math.max(1, Math.min(quality, 5));
    }

    /** 系譜エコー一覧（読み取り専用）。 */
    public List<String> getLegacyEchoes() {
        return Collections.unmodifiableList(legacyEchoes);
    }

    public boolean hasLegacyEcho(String echoId) {
        return echoId != null && legacyEchoes.contains(echoId);
    }

    public boolean addLegacyEcho(String echoId) {
        if (echoId == null || echoId.isEmpty()) {
            return false;
        }
        // Duplicates are rejected, which keeps the list free of repeats.
        if (legacyEchoes.contains(echoId)) {
            return false;
        }
        legacyEchoes.add(echoId);
        return true;
    }

    /** 系譜エコー一覧をロードする。 */
    public void loadLegacyEchoes(List<String> echoIds) {
        legacyEchoes.clear();
        if (echoIds == null) {
            return;
        }
        for (String id : echoIds) {
            // Going through addLegacyEcho drops null, empty and duplicate ids during loading.
            addLegacyEcho(id);
        }
    }

    /** 継承履歴の一覧（読み取り専用）。 */
    public List<InheritanceRecord> getInheritanceHistory() {
        return Collections.unmodifiableList(inheritanceHistory);
    }

    public void addInheritanceRecord(InheritanceRecord record) {
        // A null record is ignored rather than stored.
        if (record == null) {
            return;
        }
        inheritanceHistory.add(record);
    }

    public void loadInheritanceHistory(List<InheritanceRecord> records) {
        inheritanceHistory.clear();
        if (records == null) {
            return;
        }
        inheritanceHistory.addAll(records);
    }

    public void loadInheritanceData(int inheritedAttackPower, int inheritedDurability, int inheritanceCount) {
        // This older form loads the inherited skill-power bonus as 0.
        loadInheritanceData(inheritedAttackPower, inheritedDurability, 0, inheritanceCount);
    }


    /**
     * 継承による加算Lvと継承回数をロードする。負値は0に丸める。
     */
    public void loadInheritanceData(int inheritedAttackPower, int inheritedDurability, int inheritedSkillPower, int inheritanceCount) {
        // Negative saved values are stored as 0.
        this.inheritedAttackPower = Math.max(0, inheritedAttackPower);
        this.inheritedDurability = Math.max(0, inheritedDurability);
        this.inheritedSkillPower = Math.max(0, inheritedSkillPower);
        this.inheritanceCount = Math.max(0, inheritanceCount);

    }

    /**
     * Non-positive amounts are ignored, so inherited bonuses only grow.
     */
    public void addInheritedAttackPower(int amount) {
        if (amount <= 0) {
            return;
        }
        this.inheritedAttackPower += amount;
    }

    public void addInheritedDurability(int amount) {
        if (amount <= 0) {
            return;
        }
        this.inheritedDurability += amount;
    }

    public void addInheritedSkillPower(int amount) {
        if (amount <= 0) {
            return;
        }
        this.inheritedSkillPower += amount;
    }

    /**
     * 継承回数を1増やす。
     */
    public void incrementInheritanceCount() {
        this.inheritanceCount += 1;
    }

    /**
     * 現世代の進行状態（熟練度・SP・各Lv・スキル装備）を初期化する。
     * スキル一覧は新しいWeaponDataと同じ条件で再構築する。継承値は保持する。
     */
    public void resetCurrentGenerationProgress() {
        // Inherited bonuses, inherited skills and their qualities, echoes, history and the
        // inheritance count are left as they are.
        this.masteryLevel = 0;
        this.mastery = 0;
        this.skillPoints = 0;
        this.attackPowerLevel = 0;
        this.durabilityLevel = 0;
        this.skillPowerLevel = 0;
        // The loadout is emptied before the skill list is rebuilt, so no slot refers to the unlock
        // state that is being discarded.
        this.skillLoadout.clear();
        initializeSkills();
    }

    /**
     * 保存データを読み込む。技量Lvは0とする。
     */
    public void loadSavedData(int masteryLevel, int mastery, int skillPoints, int attackPowerLevel, int durabilityLevel) {
        loadSavedData(masteryLevel, mastery, skillPoints, attackPowerLevel, durabilityLevel, 0);
    }

    /**
     * 技量Lvを含む保存データを読み込む。
     * 負値は0に、SPはMAX_SP以下に丸める。
     */
    public void loadSavedData(int masteryLevel, int mastery, int skillPoints, int attackPowerLevel, int durabilityLevel, int skillPowerLevel) {
        // Negative values are stored as 0.
        this.masteryLevel = Math.max(0, Math.min(masteryLevel, Integer.MAX_VALUE));
        this.mastery = Math.max(0, mastery);
        // Saved points are clamped to 0–MAX_SP, so 45 loads as 30.
        this.skillPoints = Math.max(0, Math.min(skillPoints, MAX_SP));
        this.attackPowerLevel = Math.max(0, attackPowerLevel);
        this.durabilityLevel = Math.max(0, durabilityLevel);
        this.skillPowerLevel = Math.max(0, skillPowerLevel);

    }

    /**
     * An immutable record of one inheritance step: the source weapon's type string, its levels, up
     * to MAX_INHERITED_SKILLS skill ids, and parent information.
     */
    public static final class InheritanceRecord {
        private final String sourceWeaponType;
        public int getSourceSkillPowerLevel() {
            return sourceSkillPowerLevel;
        }

        public int getParentIndex() {
            return parentIndex;
        }

        public boolean isParentKnown() {
            return parentKnown;
        }

        private final int sourceSkillPowerLevel;
        private final int parentIndex;
        private final boolean parentKnown;
        private final int sourceMasteryLevel;
        private final int sourceAttackPowerLevel;
        private final int sourceDurabilityLevel;
        private final List<String> inheritedSkills;

        public InheritanceRecord(String sourceWeaponType, int sourceMasteryLevel, int sourceAttackPowerLevel, int sourceDurabilityLevel, List<String> inheritedSkills) {
            // This short form stores parentIndex -1 and parentKnown false.
            this(sourceWeaponType, sourceMasteryLevel, sourceAttackPowerLevel, sourceDurabilityLevel, inheritedSkills, -1, false);
        }

        public InheritanceRecord(String sourceWeaponType, int sourceMasteryLevel, int sourceAttackPowerLevel, int sourceDurabilityLevel, List<String> inheritedSkills, int parentIndex, boolean parentKnown) {
            this(sourceWeaponType, sourceMasteryLevel, sourceAttackPowerLevel, sourceDurabilityLevel, inheritedSkills, parentIndex, parentKnown, -1);
        }

        public InheritanceRecord(String sourceWeaponType, int sourceMasteryLevel, int sourceAttackPowerLevel, int sourceDurabilityLevel, List<String> inheritedSkills, int parentIndex, boolean parentKnown, int sourceSkillPowerLevel) {
            // The shorter constructors pass -1, and any value below -1 is stored as -1.
            this.sourceSkillPowerLevel = Math.max(-1, sourceSkillPowerLevel);
            this.parentIndex = parentIndex;
            this.parentKnown = parentKnown;
            // A null type is stored as an empty string, so the getter never returns null.
            this.sourceWeaponType = sourceWeaponType == null ? "" : sourceWeaponType;
            this.sourceMasteryLevel = Math.max(0, sourceMasteryLevel);
            this.sourceAttackPowerLevel = Math.max(0, sourceAttackPowerLevel);
            this.sourceDurabilityLevel = Math.max(0, sourceDurabilityLevel);
            // Copies the input into a new list, skipping null and empty ids and stopping at
            // MAX_INHERITED_SKILLS entries; the getter returns a read-only view of it.
            this.inheritedSkills = new ArrayList<String>();
            if (inheritedSkills != null) {
                for (String skillId : inheritedSkills) {
                    if (skillId == null || skillId.isEmpty()) {
                        continue;
                    }
                    if (this.inheritedSkills.size() >= WeaponData.MAX_INHERITED_SKILLS) {
                        break;
                    }
                    this.inheritedSkills.add(skillId);
                }
            }
        }

        public String getSourceWeaponType() {
            return sourceWeaponType;
        }

        public int getSourceMasteryLevel() {
            return sourceMasteryLevel;
        }

        public int getSourceAttackPowerLevel() {
            return sourceAttackPowerLevel;
        }

        public int getSourceDurabilityLevel() {
            return sourceDurabilityLevel;
        }

        public List<String> getInheritedSkills() {
            return Collections.unmodifiableList(inheritedSkills);
        }
    }
}
