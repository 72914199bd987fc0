/*
 * Moves a source weapon's progress onto a target weapon. canInherit checks both stacks,
 * WeaponManager compatibility and the chosen skill list. inherit repeats that check, then adds the
 * source's own plus inherited stat levels to the target and replaces the target's inherited skills
 * with the chosen ones. It then appends the source's history tree and a record for the source
 * itself, merges legacy echoes and raises the inheritance count. Only the target stack is saved;
 * the source stack is never written.
 */
package com.example.resonantedge.weapon.inheritance;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.core.WeaponType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

public final class WeaponInheritanceManager {
    private WeaponInheritanceManager() {
    }

    /**
     * Rejects null or empty stacks and the same stack object used as both source and target before
     * validating the selected skills.
     */
    public static boolean canInherit(ItemStack source, ItemStack target, List<String> selectedSkillIds) {
        if (source == null || target == null || source.m_41619_() || target.m_41619_()) return false;
        if (source == target) return false;
        if (!WeaponManager.canInheritTo(source, target)) return false;

        WeaponData sourceData = WeaponManager.getWeaponData(source);
        if (sourceData == null) return false;
        return validateSelectedSkills(sourceData, selectedSkillIds);
    }

    public static boolean inherit(ItemStack source, ItemStack target, List<String> selectedSkillIds) {
        if (!canInherit(source, target, selectedSkillIds)) return false;

        WeaponData sourceData = WeaponManager.getWeaponData(source);
        WeaponData targetData = WeaponManager.getWeaponData(target);
        if (sourceData == null || targetData == null) return false;

        // Validation has already passed, so sanitizing only drops null, empty or duplicate ids and
        // caps the list at six.
        List<String> selectedSkills = sanitizeSelectedSkills(selectedSkillIds);
        targetData.resetCurrentGenerationProgress();

        // Each stat passes on the source's inherited amount plus its current level; for example,
        // inherited 4 and level 3 add 7, and a total of zero or less adds nothing.
        int attackPowerToInherit = sourceData.getInheritedAttackPower() + sourceData.getAttackPowerLevel();
        if (attackPowerToInherit > 0) {
            targetData.addInheritedAttackPower(attackPowerToInherit);
        }

        int durabilityToInherit = sourceData.getInheritedDurability() + sourceData.getDurabilityLevel();
        if (durabilityToInherit > 0) {
            targetData.addInheritedDurability(durabilityToInherit);
        }

        int skillPowerToInherit = sourceData.getInheritedSkillPower() + sourceData.getSkillPowerLevel();
        if (skillPowerToInherit > 0) {
            targetData.addInheritedSkillPower(skillPowerToInherit);
        }

        // The target's earlier inherited skills are dropped, then each chosen id is added with the
        // quality the source can use for it.
        targetData.clearInheritedSkills();
        for (String skillId : selectedSkills) {
            int quality = sourceData.getUsableSkillQuality(skillId);
            targetData.addInheritedSkill(skillId, quality);
        }

        // Copy the source's history; its root records hang under the record for the source itself
        int historyOffset = targetData.getInheritanceHistory().size();
        int sourceNodeIndex = historyOffset + sourceData.getInheritanceHistory().size();
        for (WeaponData.InheritanceRecord oldRecord : sourceData.getInheritanceHistory()) {
            int parent = oldRecord.getParentIndex();
            targetData.addInheritanceRecord(new WeaponData.InheritanceRecord(
                    oldRecord.getSourceWeaponType(),
                    oldRecord.getSourceMasteryLevel(),
                    oldRecord.getSourceAttackPowerLevel(),
                    oldRecord.getSourceDurabilityLevel(),
                    oldRecord.getInheritedSkills(),
                    parent >= 0 ? historyOffset + parent : sourceNodeIndex,
                    oldRecord.isParentKnown(),
                    oldRecord.getSourceSkillPowerLevel()));
        }

        // newRecord is a root with parent -1, marked known, holding the source's own current
        // levels rather than its inherited ones, plus the sanitized skill list.
        WeaponData.InheritanceRecord newRecord = new WeaponData.InheritanceRecord(
                sourceData.getWeaponType().name(),
                sourceData.getMasteryLevel(),
                sourceData.getAttackPowerLevel(),
                sourceData.getDurabilityLevel(),
                selectedSkills,
                -1,
                true,
                sourceData.getSkillPowerLevel());
        targetData.addInheritanceRecord(newRecord);

        // Echoes the source carried pass on, plus one for the source's own sword type.
        for (String echoId : sourceData.getLegacyEchoes()) {
            targetData.addLegacyEcho(echoId);
        }

        String sourceEcho = getLegacyEchoForWeapon(sourceData.getWeaponType());
        if (sourceEcho != null) {
            targetData.addLegacyEcho(sourceEcho);
        }

        // The count is only raised: a source count of 2 lifts the target to at least 3, and a
        // target already at 5 stays at 5.
        int desiredInheritanceCount = sourceData.getInheritanceCount() + 1;
        while (targetData.getInheritanceCount() < desiredInheritanceCount) {
            targetData.incrementInheritanceCount();
        }

        WeaponManager.saveWeaponData(target, targetData);
        return true;
    }

    /**
     * A null list means no skills are chosen and passes; otherwise the list must hold at most six
     * distinct, non-empty ids, each usable on the source.
     */
    private static boolean validateSelectedSkills(WeaponData sourceData, List<String> selectedSkillIds) {
        if (sourceData == null) return false;
        if (selectedSkillIds == null) return true;
        if (selectedSkillIds.size() > 6) return false;
        Set<String> uniqueIds = new HashSet<>();
        for (String skillId : selectedSkillIds) {
            if (skillId == null || skillId.isEmpty()) return false;
            if (!uniqueIds.add(skillId)) return false;
            if (!sourceData.hasUsableSkill(skillId)) return false;
        }
        return true;
    }

    /**
     * Keeps the first six distinct non-empty ids in order; a null list gives an empty list.
     */
    private static List<String> sanitizeSelectedSkills(List<String> selectedSkillIds) {
        List<String> result = new ArrayList<>();
        if (selectedSkillIds == null) return result;
        for (String skillId : selectedSkillIds) {
            if (skillId == null || skillId.isEmpty() || result.contains(skillId)) continue;
            if (result.size() >= 6) break;
            result.add(skillId);
        }
        return result;
    }

    private static WeaponData.InheritanceRecord copyRecord(WeaponData.InheritanceRecord source) {
        return new WeaponData.InheritanceRecord(
                source.getSourceWeaponType(),
                source.getSourceMasteryLevel(),
                source.getSourceAttackPowerLevel(),
                source.getSourceDurabilityLevel(),
                new ArrayList<>(source.getInheritedSkills()),
                source.getParentIndex(),
                source.isParentKnown(),
                source.getSourceSkillPowerLevel());
    }

    /**
     * Maps each sword type to its echo id; null or any other type gives null, which inherit skips.
     */
    private static String getLegacyEchoForWeapon(WeaponType weaponType) {
        if (weaponType == null) return null;

        return switch (weaponType) {
            case WOODEN_SWORD -> "wood_echo";
            case STONE_SWORD -> "stone_echo";
            case IRON_SWORD -> "iron_echo";
            case GOLDEN_SWORD -> "gold_echo";
            case DIAMOND_SWORD -> "diamond_echo";
            case NETHERITE_SWORD -> "netherite_echo";
            default -> null;
        };
    }
}
