/*
 * Helpers that decide which skills a weapon can gain from rune materials. SPECIAL_MATERIALS names
 * the skills that have their own item. candidates drops those and any skill the weapon already has
 * usable, and preview builds a locked placeholder SkillData from the first candidate's accent
 * colour. material derives the uncarved rune item id for a weapon type; configure stamps that id
 * on skills and locks the ones not unlocked, and accepts compares a stack's registry id against
 * it.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponType;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;

public final class RuneAcquisition {
    private RuneAcquisition() {}

    /**
     * Maps a skill id to a vanilla item id; every skill listed here stays out of the random rune
     * pool in candidates.
     */
    public static final Map<String, String> SPECIAL_MATERIALS = Map.ofEntries(
            Map.entry("conductive_vines", "minecraft:vine"), Map.entry("rose_shackles", "minecraft:sweet_berries"),
            Map.entry("parasitic_spores", "minecraft:spore_blossom"), Map.entry("collapse", "minecraft:anvil"),
            Map.entry("leyline", "minecraft:magma_block"), Map.entry("iron_wall_stance", "minecraft:shield"),
            Map.entry("sharpen", "minecraft:grindstone"), Map.entry("steel_core", "minecraft:iron_block"),
            Map.entry("jackpot", "minecraft:rabbit_foot"), Map.entry("greed", "minecraft:gilded_blackstone"),
            Map.entry("bankruptcy", "minecraft:gold_block"), Map.entry("light_path", "minecraft:spectral_arrow"),
            Map.entry("full_stomach", "minecraft:enchanted_golden_apple"), Map.entry("purity", "minecraft:diamond_block"),
            Map.entry("ruin_blade", "minecraft:wither_skeleton_skull"), Map.entry("inferno_release", "minecraft:nether_star"),
            Map.entry("death_refusal", "minecraft:totem_of_undying"));

    /**
     * Returns "nether" only for a WorldGenLevel whose dimension key equals Level.f_46429_; any
     * other reader counts as "overworld".
     */
    public static String realm(LevelReader world) { return world instanceof WorldGenLevel access && access.m_6018_().m_46472_() == Level.f_46429_ ? "nether" : "overworld"; }
    /**
     * Example: a type id of iron_sword gives resonantedge:iron_uncarved_rune; replace removes
     * every "_sword" occurrence, not only a suffix.
     */
    public static String material(WeaponType type) { return "resonantedge:" + type.getId().replace("_sword", "") + "_uncarved_rune"; }
    public static void configure(List<SkillData> skills, WeaponType type) { for (SkillData skill : skills) { skill.setRequiredUnlockItem(material(type)); skill.setLocked(!skill.isUnlocked()); } }
    /**
     * The result keeps the order of getSkills, which matters because preview reads the first
     * element.
     */
    public static List<SkillData> candidates(WeaponData data) { return data.getSkills().stream().filter(skill -> !SPECIAL_MATERIALS.containsKey(skill.getId()) && !data.hasUsableSkill(skill.getId())).toList(); }
    /**
     * A null data or a stack failing m_41619_ is rejected; wooden swords accept the leaf_tornado
     * uncarved rune as well as their own.
     */
    public static boolean accepts(WeaponData data, ItemStack material) { if (data == null || material.m_41619_()) return false; String id = BuiltInRegistries.f_257033_.m_7981_(material.m_41720_()).toString(); return id.equals(material(data.getWeaponType())) || data.getWeaponType() == WeaponType.WOODEN_SWORD && id.equals("resonantedge:leaf_tornado_uncarved_rune"); }
    /**
     * Returns null when no candidate remains; otherwise the placeholder has zeroed numbers and
     * shows the generic random-skill text keys.
     */
    public static SkillData preview(WeaponData data) { List<SkillData> candidates = candidates(data); if (candidates.isEmpty()) return null; SkillData preview = new SkillData("rune_" + data.getWeaponType().getId(), "ui.resonantedge.random_skill", "ui.resonantedge.random_skill_description", 0, 0, candidates.get(0).getAccentColor()); preview.setRequiredUnlockItem(material(data.getWeaponType())); preview.setLocked(true); return preview; }
}
