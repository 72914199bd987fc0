/*
 * Builds one fixed skill table for each sword type when the class initializes, then answers
 * lookups against those tables. Each create method fills a fresh ArrayList with SkillData entries
 * and locks some of them behind an item ID. It then hands the list to RuneAcquisition.configure
 * for its WeaponType and wraps the result read-only; only the golden list is sorted by
 * getRequiredMastery before that call. The six tables are static finals assigned in source order,
 * so each is built once and shared by every caller. The per-weapon getters, the has checks and
 * getSkillDefinition all reach one linear search helper, and the count methods read the table
 * sizes.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.core.WeaponType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 顶层技能管理器，负责初始化和管理所有武器的技能。
 *
 * <p>每个武器类型对应一个独立的不可变技能列表。</p>
 */
public final class SkillManager {

    /** 技能 ID:木剑 - 光合作用 */
    public static final String PHOTOSYNTHESIS = "photosynthesis";
    /** 技能 ID:木剑 - 叶旋风 */
    public static final String LEAF_TORNADO = "leaf_tornado";
    /** 技能 ID:木剑 - 扎根 */
    public static final String ROOTED = "rooted";
    /** 技能 ID:木剑 - 荆棘之怒 */
    public static final String THORN_WRATH = "thorn_wrath";
    /** 技能 ID:木剑 - 树木斩 */
    public static final String TREE_SLAYER = "tree_slayer";
    /** 技能 ID:木剑 - 自毁木质 */
    public static final String SELF_DESTRUCTING_WOOD = "self_destructing_wood";
    /** 技能 ID:木剑 - 导电藤蔓 */
    public static final String CONDUCTIVE_VINES = "conductive_vines";
    /** 技能 ID:木剑 - 蔷薇镣铐 */
    public static final String ROSE_SHACKLES = "rose_shackles";
    /** 技能 ID:木剑 - 寄生孢子 */
    public static final String PARASITIC_SPORES = "parasitic_spores";
    /** 技能 ID:木剑 - 发芽记忆 */
    public static final String BUDDING_MEMORY = "budding_memory";

    /** 技能 ID:石剑 - 岩碎斩 */
    public static final String ROCK_BREAKER = "rock_breaker";
    /** 技能 ID:石剑 - 落石 */
    public static final String ROCKFALL = "rockfall";
    /** 技能 ID:石剑 - 大地震荡 */
    public static final String EARTH_STOMP = "earth_stomp";
    /** 技能 ID:石剑 - 碎岩 */
    public static final String CRUST_CLEAVER = "crust_cleaver";
    /** 技能 ID:石剑 - 岩鸣 */
    public static final String ROCK_ECHO = "rock_echo";
    /** 技能 ID:石剑 - 不动岩 */
    public static final String IMMOVABLE_ROCK = "immovable_rock";
    /** 技能 ID:石剑 - 崩坏 */
    public static final String COLLAPSE = "collapse";
    /** 技能 ID:石剑 - 地基 */
    public static final String EARTH_FOOTING = "earth_footing";
    /** 技能 ID:石剑 - 重坠 */
    public static final String WEIGHT = "weight";
    /** 技能 ID:石剑 - 灵脉 */
    public static final String LEYLINE = "leyline";

    /** 技能 ID:铁剑 - 破甲斩 */
    public static final String ARMOR_BREAK_SLASH = "armor_break_slash";
    /** 技能 ID:铁剑 - 铁壁姿态 */
    public static final String IRON_WALL_STANCE = "iron_wall_stance";
    /** 技能 ID:铁剑 - 破防劲 */
    public static final String GUARD_BREAK = "guard_break";
    /** 技能 ID:铁剑 - 三铁斩 */
    public static final String TRIPLE_IRON = "triple_iron";
    /** 技能 ID:铁剑 - 招架 */
    public static final String PARRY = "parry";
    /** 技能 ID:铁剑 - 横扫击 */
    public static final String HORIZONTAL_SWEEP = "horizontal_sweep";
    /** 技能 ID:铁剑 - 开石 */
    public static final String SHARPEN = "sharpen";
    /** 技能 ID:铁剑 - 偏转 */
    public static final String DEFLECT = "deflect";
    /** 技能 ID:铁剑 - 不灭钢 */
    public static final String UNYIELDING_STEEL = "unyielding_steel";
    /** 技能 ID:铁剑 - 训练 */
    public static final String TRAINING = "training";
    /** 技能 ID:铁剑 - 钢铁核心 */
    public static final String STEEL_CORE = "steel_core";
    /** 技能 ID:铁剑 - 热锻 */
    public static final String CHIPPED_BLADE = "chipped_blade";

    /** 技能 ID:金剑 - 金律 */
    public static final String GOLDEN_LAW = "golden_law";
    /** 技能 ID:金剑 - 财噬斩 */
    public static final String WEALTH_STRIKE = "wealth_strike";
    /** 技能 ID:金剑 - 远见投资 */
    public static final String FORESIGHT_INVESTMENT = "foresight_investment";
    /** 技能 ID:金剑 - 点金术 */
    public static final String JACKPOT = "jackpot";
    /** 技能 ID:金剑 - 课税打击 */
    public static final String TAXATION = "taxation";
    /** 技能 ID:金剑 - 金钱转化 */
    public static final String CONVERSION = "conversion";
    /** 技能 ID:金剑 - 篡命 */
    public static final String ALTERED_FATE = "altered_fate";
    /** 技能 ID:金剑 - 宝藏假期 */
    public static final String WEALTHY_LEISURE = "wealthy_leisure";
    /** 技能 ID:金剑 - 贪欲 */
    public static final String GREED = "greed";
    /** 技能 ID:金剑 - 无产者 */
    public static final String BANKRUPTCY = "bankruptcy";

    /** 技能 ID:钻剑 - 晶光闪 */
    public static final String CRYSTAL_FLASH = "crystal_flash";
    /** 技能 ID:钻剑 - 光棱斩 */
    public static final String PRISM_SLASH = "prism_slash";
    /** 技能 ID:钻剑 - 反光晶盾 */
    public static final String REFLECTIVE_CRYSTAL = "reflective_crystal";
    /** 技能 ID:钻剑 - 晶振斩 */
    public static final String RESONANCE_SLASH = "resonance_slash";
    /** 技能 ID:钻剑 - 晶堆爆 */
    public static final String CRYSTAL_STACK_BURST = "crystal_stack_burst";
    /** 技能 ID:钻剑 - 光径 */
    public static final String LIGHT_PATH = "light_path";
    /** 技能 ID:钻剑 - 结晶 */
    public static final String CRYSTALLIZATION = "crystallization";
    /** 技能 ID:钻剑 - 共鸣 */
    public static final String RESONANCE = "resonance";
    /** 技能 ID:钻剑 - 碎晶 */
    public static final String SHATTER_CRYSTAL = "shatter_crystal";
    /** 技能 ID:钻剑 - 饱腹 */
    public static final String FULL_STOMACH = "full_stomach";
    /** 技能 ID:钻剑 - 纯粹 */
    public static final String PURITY = "purity";
    /** 技能 ID:钻剑 - 完备 */
    public static final String COMPLETENESS = "completeness";

    /** 技能 ID:下界合金剑 - 烈焰斩 */
    public static final String FLAME_SLASH = "flame_slash";
    /** 技能 ID:下界合金剑 - 熔裂斩 */
    public static final String MOLTEN_SEVER = "molten_sever";
    /** 技能 ID:下界合金剑 - 地热 */
    public static final String GEOTHERMAL = "geothermal";
    /** 技能 ID:下界合金剑 - 破碎冲刺 */
    public static final String BLAZING_CHARGE = "blazing_charge";
    /** 技能 ID:下界合金剑 - 焚界 */
    public static final String INFERNO_CLOAK = "inferno_cloak";
    /** 技能 ID:下界合金剑 - 末焰刃 */
    public static final String RUIN_BLADE = "ruin_blade";
    /** 技能 ID:下界合金剑 - 终结之焰 */
    public static final String TERMINUS = "terminus";
    /** 技能 ID:下界合金剑 - 焰息 */
    public static final String INFERNO_RELEASE = "inferno_release";
    /** 技能 ID:下界合金剑 - 凡死拒绝 */
    public static final String DEATH_REFUSAL = "death_refusal";
    /** 技能 ID:下界合金剑 - 凡铁之怒 */
    public static final String NETHERITE_WRATH = "netherite_wrath";
    /** 技能 ID:下界合金剑 - 从灰烬中 */
    public static final String REBIRTH_FROM_ASH = "rebirth_from_ash";
    /** 技能 ID:下界合金剑 - 热量积累 */
    public static final String HEAT_ACCUMULATION = "heat_accumulation";

    /**
     * Item IDs in namespace:path form, passed to setRequiredUnlockItem on locked skills below.
     * Each of these seventeen constants is used by exactly one skill.
     */
    private static final String VINE_UNLOCK_ITEM = "minecraft:vine";
    /**
     * Used for the ROSE_SHACKLES entry in the wooden table, even though the constant's name
     * differs from the skill's.
     */
    private static final String NATURAL_SHACKLES_UNLOCK_ITEM = "minecraft:sweet_berries";
    private static final String SPORE_BLOSSOM_UNLOCK_ITEM = "minecraft:spore_blossom";
    /**
     * Used by the stone sword's COLLAPSE entry; the stone table's only other locked entry uses
     * LEYLINE_UNLOCK_ITEM on the next line.
     */
    private static final String COLLAPSE_UNLOCK_ITEM = "minecraft:anvil";
    private static final String LEYLINE_UNLOCK_ITEM = "minecraft:magma_block";
    /**
     * The diamond table locks three entries with these two constants and PURITY_UNLOCK_ITEM.
     */
    private static final String LIGHT_PATH_UNLOCK_ITEM = "minecraft:spectral_arrow";
    private static final String FULL_STOMACH_UNLOCK_ITEM = "minecraft:enchanted_golden_apple";
    private static final String PURITY_UNLOCK_ITEM = "minecraft:diamond_block";
    /**
     * The iron table's three locked entries use this constant and the next two.
     */
    private static final String IRON_WALL_STANCE_UNLOCK_ITEM = "minecraft:shield";
    private static final String SHARPEN_UNLOCK_ITEM = "minecraft:grindstone";
    private static final String STEEL_CORE_UNLOCK_ITEM = "minecraft:iron_block";
    /**
     * The golden table's three locked entries use this constant and the next two.
     */
    private static final String JACKPOT_UNLOCK_ITEM = "minecraft:rabbit_foot";
    private static final String GREED_UNLOCK_ITEM = "minecraft:gilded_blackstone";
    private static final String BANKRUPTCY_UNLOCK_ITEM = "minecraft:gold_block";
    /**
     * The netherite table's three locked entries use this constant and the next two. DEATH_REFUSAL
     * is the only one of them with a REACTIVE slot.
     */
    private static final String RUIN_BLADE_UNLOCK_ITEM = "minecraft:wither_skeleton_skull";
    private static final String DEATH_REFUSAL_UNLOCK_ITEM = "minecraft:totem_of_undying";
    private static final String INFERNO_RELEASE_UNLOCK_ITEM = "minecraft:nether_star";

    /**
     * Every member is static and the class is final, so a private constructor means no instance or
     * subclass can be made.
     */
    private SkillManager() {
    }

    // ==================== 木剑技能列表 ====================

    private static final List<SkillData> WOODEN_SWORD_SKILLS = createWoodenSwordSkills();

    /**
     * Adds ten wooden sword entries in the order written here and locks four of them: leaf
     * tornado, conductive vines, rose shackles and parasitic spores. The fourth constructor
     * argument follows the point count in the trailing comments, for example 5 for rooted and 15
     * for self-destructing wood. No sort is applied, so that value does not rise along the list:
     * leaf tornado's 0 comes after photosynthesis's 2.
     */
    private static List<SkillData> createWoodenSwordSkills() {
        // Stays mutable until configure has run; only the unmodifiable wrapper leaves the method.
        List<SkillData> skills = new ArrayList<>();

        // Arguments run: ID constant, name translation key, description key, two ints, colour,
        // slot type and a final int. That final int is 1 for every entry in this file.
        skills.add(new SkillData(
                PHOTOSYNTHESIS,
                "skill.resonantedge.photosynthesis.name",
                "skill.resonantedge.photosynthesis.description",
                2,
                1,
                0xFF68C96B, //绿色
                SkillSlotType.PASSIVE,
                1
        )); // 初始
        // Held in a local, unlike the direct adds, so the two setters can be called before it
        // joins the list. Every locked entry in this file follows this pattern.
        SkillData leafTornado = new SkillData(
                LEAF_TORNADO,
                "skill.resonantedge.leaf_tornado.name",
                "skill.resonantedge.leaf_tornado.description",
                0,
                0,
                0xFF5FAE63, //绿色
                SkillSlotType.ACTIVE,
                1
        );
        leafTornado.setLocked(true);
        // The only unlock ID given as an inline literal rather than a constant, and the only one
        // outside the minecraft namespace.
        leafTornado.setRequiredUnlockItem("resonantedge:leaf_tornado_uncarved_rune");
        skills.add(leafTornado); // 初始
        // Rooted and tree slayer below both pass 5 and 1 with an ACTIVE slot. Only their IDs, keys
        // and colours tell them apart.
        skills.add(new SkillData(
                ROOTED,
                "skill.resonantedge.rooted.name",
                "skill.resonantedge.rooted.description",
                5,
                1,
                0xFF8B6B3D, //棕色，类似泥土和树干的颜色
                SkillSlotType.ACTIVE,
                1
        )); // 5点

        // 10点解锁荆棘之怒
        skills.add(new SkillData(
                THORN_WRATH,
                "skill.resonantedge.thorn_wrath.name",
                "skill.resonantedge.thorn_wrath.description",
                10,
                2,
                0xFF765A3A, //棕褐色
                SkillSlotType.REACTIVE,
                1
        )); // 10点

        // 5点解锁树木斩
        skills.add(new SkillData(
                TREE_SLAYER,
                "skill.resonantedge.tree_slayer.name",
                "skill.resonantedge.tree_slayer.description",
                5,
                1,
                0xFF6BAF5D, //绿色
                SkillSlotType.ACTIVE,
                1
        )); // 5点

        // 15点解锁自毁木质
        skills.add(new SkillData(
                SELF_DESTRUCTING_WOOD,
                "skill.resonantedge.self_destructing_wood.name",
                "skill.resonantedge.self_destructing_wood.description",
                15,
                3,
                0xFFB77A45, //橙棕色
                SkillSlotType.ACTIVE,
                1
        )); // 15点

        // Passes 15 like self-destructing wood but 1 instead of 3 as the fifth argument. It is
        // also locked, which the self-destructing wood entry is not.
        SkillData conductiveVines = new SkillData(
                CONDUCTIVE_VINES,
                "skill.resonantedge.conductive_vines.name",
                "skill.resonantedge.conductive_vines.description",
                15,
                1,
                0xFF4FAF63, //亮绿色
                SkillSlotType.ACTIVE,
                1
        );
        conductiveVines.setLocked(true);
        conductiveVines.setRequiredUnlockItem(VINE_UNLOCK_ITEM);
        skills.add(conductiveVines);

        SkillData roseShackles = new SkillData(
                ROSE_SHACKLES,
                "skill.resonantedge.rose_shackles.name",
                "skill.resonantedge.rose_shackles.description",
                20,
                2,
                0xFF9A6747, //红棕色
                SkillSlotType.ACTIVE,
                1
        );
        roseShackles.setLocked(true);
        roseShackles.setRequiredUnlockItem(NATURAL_SHACKLES_UNLOCK_ITEM);
        skills.add(roseShackles);

        // The wooden table's only locked REACTIVE entry. Thorn wrath is its only other REACTIVE
        // entry and is not locked.
        SkillData parasiticSpores = new SkillData(
                PARASITIC_SPORES,
                "skill.resonantedge.parasitic_spores.name",
                "skill.resonantedge.parasitic_spores.description",
                20,
                3,
                0xFF7F9A52, //橄榄绿色
                SkillSlotType.REACTIVE,
                1
        );
        parasiticSpores.setLocked(true);
        parasiticSpores.setRequiredUnlockItem(SPORE_BLOSSOM_UNLOCK_ITEM);
        skills.add(parasiticSpores);

        // Last wooden entry, and a PASSIVE one like photosynthesis; neither is locked.
        skills.add(new SkillData(
                BUDDING_MEMORY,
                "skill.resonantedge.budding_memory.name",
                "skill.resonantedge.budding_memory.description",
                20,
                3,
                0xFF7BCF8A, //绿色
                SkillSlotType.PASSIVE,
                1
        )); // 20点

        // Runs after every entry, lock flag and unlock item is set, on the still-mutable list.
        // This lets configure see the final wooden entries in the order written and change the
        // list before it is wrapped.
        RuneAcquisition.configure(skills, WeaponType.WOODEN_SWORD);

        // Collections.unmodifiableList wraps the list rather than copying it. Add, remove and set
        // on the result throw UnsupportedOperationException, but get hands back the same SkillData
        // instances, so a setter called on a fetched element acts on the one shared definition.
        return Collections.unmodifiableList(skills);
    }

    /**
     * Static finals initialize in textual order, so createStoneSwordSkills runs once, after
     * createWoodenSwordSkills has returned.
     */
    private static final List<SkillData> STONE_SWORD_SKILLS = createStoneSwordSkills();

    /**
     * Adds ten stone sword entries and locks two of them, collapse and leyline. Read in list
     * order, the fourth arguments are 2, 5, 5, 15, 10, 15, 20, 5, 10, 20. Unlike the golden table,
     * nothing reorders them before configure.
     */
    private static List<SkillData> createStoneSwordSkills() {
        List<SkillData> skills = new ArrayList<>();

        skills.add(new SkillData(
                ROCK_BREAKER,
                "skill.resonantedge.rock_breaker.name",
                "skill.resonantedge.rock_breaker.description",
                2,
                1,
                0xFF9A8F82, //岩石的灰褐色
                SkillSlotType.ACTIVE,
                1
        )); // 初始

        skills.add(new SkillData(
                ROCKFALL,
                "skill.resonantedge.rockfall.name",
                "skill.resonantedge.rockfall.description",
                5,
                2,
                0xFF81776C, //岩石的灰色
                SkillSlotType.ACTIVE,
                1
        )); // 5点

        skills.add(new SkillData(
                EARTH_STOMP,
                "skill.resonantedge.earth_stomp.name",
                "skill.resonantedge.earth_stomp.description",
                5,
                1,
                0xFFA57B50, //土黄色
                SkillSlotType.ACTIVE,
                1
        )); // 5点

        skills.add(new SkillData(
                CRUST_CLEAVER,
                "skill.resonantedge.crust_cleaver.name",
                "skill.resonantedge.crust_cleaver.description",
                15,
                3,
                0xFFB58A5A, //浅棕色
                SkillSlotType.ACTIVE,
                1
        )); // 15点

        // First REACTIVE entry in the stone table. Immovable rock and collapse follow as the other
        // two.
        skills.add(new SkillData(
                ROCK_ECHO,
                "skill.resonantedge.rock_echo.name",
                "skill.resonantedge.rock_echo.description",
                10,
                2,
                0xFF8C8177, //岩石的灰色
                SkillSlotType.REACTIVE,
                1
        )); // 10点

        skills.add(new SkillData(
                IMMOVABLE_ROCK,
                "skill.resonantedge.immovable_rock.name",
                "skill.resonantedge.immovable_rock.description",
                15,
                2,
                0xFF6F6964, //岩石的深灰色
                SkillSlotType.REACTIVE,
                1
        )); // 15点

        // Locked behind COLLAPSE_UNLOCK_ITEM. It is the stone table's only locked REACTIVE entry.
        SkillData collapse = new SkillData(
                COLLAPSE,
                "skill.resonantedge.collapse.name",
                "skill.resonantedge.collapse.description",
                20,
                3,
                0xFF786D62, //灰褐色
                SkillSlotType.REACTIVE,
                1
        );
        collapse.setLocked(true);
        collapse.setRequiredUnlockItem(COLLAPSE_UNLOCK_ITEM);
        skills.add(collapse);

        // Earth footing, weight and leyline are the stone table's three PASSIVE entries; only
        // leyline is locked.
        skills.add(new SkillData(
                EARTH_FOOTING,
                "skill.resonantedge.earth_footing.name",
                "skill.resonantedge.earth_footing.description",
                5,
                1,
                0xFF8D765E, //类似泥土的颜色
                SkillSlotType.PASSIVE,
                1
        )); // 5点

        skills.add(new SkillData(
                WEIGHT,
                "skill.resonantedge.weight.name",
                "skill.resonantedge.weight.description",
                10,
                2,
                0xFF69635E, //深灰色
                SkillSlotType.PASSIVE,
                1
        )); // 10点

        // Leyline and collapse both pass 20 and 3, and both are locked, each with its own item
        // constant.
        SkillData leyline = new SkillData(
                LEYLINE,
                "skill.resonantedge.leyline.name",
                "skill.resonantedge.leyline.description",
                20,
                3,
                0xFF9B704A, //棕色
                SkillSlotType.PASSIVE,
                1
        );
        leyline.setLocked(true);
        leyline.setRequiredUnlockItem(LEYLINE_UNLOCK_ITEM);
        skills.add(leyline);

        // Same ordering rule as the wooden table: configure gets the mutable list after every lock
        // is in place.
        RuneAcquisition.configure(skills, WeaponType.STONE_SWORD);

        // Same read-only wrapping as the wooden table; the SkillData elements stay shared.
        return Collections.unmodifiableList(skills);
    }

    // ==================== 铁剑技能列表 ====================

    private static final List<SkillData> IRON_SWORD_SKILLS = createIronSwordSkills();

    /**
     * Adds twelve iron sword entries and locks three: iron wall stance, sharpen and steel core.
     * The fourth arguments run 2, 5, 5, 10, 10, 10, 15, 10, 15, 15, 20, 20. Deflect's 10 comes
     * after sharpen's 15, so list position is not ordered by that value.
     */
    private static List<SkillData> createIronSwordSkills() {
        List<SkillData> skills = new ArrayList<>();

        // 初始1个技能：破甲斩
        skills.add(new SkillData(
                ARMOR_BREAK_SLASH,
                "skill.resonantedge.armor_break_slash.name",
                "skill.resonantedge.armor_break_slash.description",
                2,
                1,
                0xFFB7BEC8, //铁的银灰色
                SkillSlotType.ACTIVE,
                1
        )); // 初始

        // 5点解锁铁壁姿态
        SkillData ironWallStance = new SkillData(
                IRON_WALL_STANCE,
                "skill.resonantedge.iron_wall_stance.name",
                "skill.resonantedge.iron_wall_stance.description",
                5,
                2,
                0xFF7F8C99, //铁的蓝灰色
                SkillSlotType.ACTIVE,
                1
        );
        // The entry keeps both the value 5 passed above and the item requirement set here. The
        // comment above mentions only the points.
        ironWallStance.setLocked(true);
        ironWallStance.setRequiredUnlockItem(IRON_WALL_STANCE_UNLOCK_ITEM);
        skills.add(ironWallStance); // 5点

        // 5点解锁破防劲
        skills.add(new SkillData(
                GUARD_BREAK,
                "skill.resonantedge.guard_break.name",
                "skill.resonantedge.guard_break.description",
                5,
                1,
                0xFFA8AEB5, //铁的灰色
                SkillSlotType.ACTIVE,
                1
        )); // 5点

        // 10点解锁三铁斩
        skills.add(new SkillData(
                TRIPLE_IRON,
                "skill.resonantedge.triple_iron.name",
                "skill.resonantedge.triple_iron.description",
                10,
                2,
                0xFFD0D4D8, //铁的银色
                SkillSlotType.ACTIVE,
                1
        )); // 10点

        // 10点解锁招架
        skills.add(new SkillData(
                PARRY,
                "skill.resonantedge.parry.name",
                "skill.resonantedge.parry.description",
                10,
                2,
                0xFF8FA5B8, //铁的青色
                SkillSlotType.REACTIVE,
                1
        )); // 10点

        // 10点解锁横扫击
        skills.add(new SkillData(
                HORIZONTAL_SWEEP,
                "skill.resonantedge.horizontal_sweep.name",
                "skill.resonantedge.horizontal_sweep.description",
                10,
                2,
                0xFFC5CCD3, //铁的浅银色
                SkillSlotType.ACTIVE,
                1
        )); // 10点

        // Sharpen is the only locked iron entry at 15 in the fourth argument. Unyielding steel and
        // training share that value and are not locked.
        SkillData sharpen = new SkillData(
                SHARPEN,
                "skill.resonantedge.sharpen.name",
                "skill.resonantedge.sharpen.description",
                15,
                2,
                0xFFE0E4E8, //亮银色
                SkillSlotType.ACTIVE,
                1
        );
        sharpen.setLocked(true);
        sharpen.setRequiredUnlockItem(SHARPEN_UNLOCK_ITEM);
        skills.add(sharpen); // 15点

        // 10点解锁偏转
        skills.add(new SkillData(
                DEFLECT,
                "skill.resonantedge.deflect.name",
                "skill.resonantedge.deflect.description",
                10,
                1,
                0xFF8796A5, //铁的青灰色
                SkillSlotType.REACTIVE,
                1
        )); // 10点

        // 15点解锁不灭钢
        skills.add(new SkillData(
                UNYIELDING_STEEL,
                "skill.resonantedge.unyielding_steel.name",
                "skill.resonantedge.unyielding_steel.description",
                15,
                2,
                0xFF667788, //铁的钢灰色
                SkillSlotType.REACTIVE,
                1
        )); // 15点

        // 15点解锁训练
        skills.add(new SkillData(
                TRAINING,
                "skill.resonantedge.training.name",
                "skill.resonantedge.training.description",
                15,
                2,
                0xFF9AA4AE,
                SkillSlotType.PASSIVE,
                1
        )); // 15点

        // Locked with STEEL_CORE_UNLOCK_ITEM. It passes 20 with a PASSIVE slot, like chipped blade
        // after it, which stays unlocked.
        SkillData steelCore = new SkillData(
                STEEL_CORE,
                "skill.resonantedge.steel_core.name",
                "skill.resonantedge.steel_core.description",
                20,
                2,
                0xFF727D88, //钢铁的蓝灰色
                SkillSlotType.PASSIVE,
                1
        );
        steelCore.setLocked(true);
        steelCore.setRequiredUnlockItem(STEEL_CORE_UNLOCK_ITEM);
        skills.add(steelCore); // 20点

        // The ID constant here is CHIPPED_BLADE; it and steel core are the two entries passing 20.
        skills.add(new SkillData(
                CHIPPED_BLADE,
                "skill.resonantedge.chipped_blade.name",
                "skill.resonantedge.chipped_blade.description",
                20,
                3,
                0xFF5E6872, //铁的暗灰色
                SkillSlotType.PASSIVE,
                1
        )); // 20点

        // Runs on the list in the order written, with no sort, so any position-based handling in
        // configure sees this sequence.
        RuneAcquisition.configure(skills, WeaponType.IRON_SWORD);

        // Same read-only wrapping as the wooden table.
        return Collections.unmodifiableList(skills);
    }

    // ==================== 金剑技能列表 ====================

    private static final List<SkillData> GOLDEN_SWORD_SKILLS = createGoldenSwordSkills();

    /**
     * Adds ten golden sword entries and locks three: jackpot, greed and bankruptcy. This is the
     * only table sorted before configure runs.
     */
    private static List<SkillData> createGoldenSwordSkills() {
        List<SkillData> skills = new ArrayList<>();

        // Single-line form of the same constructor; the arguments are in the same order as in the
        // multi-line calls above.
        skills.add(new SkillData(GOLDEN_LAW, "skill.resonantedge.golden_law.name",
                "skill.resonantedge.golden_law.description",
                2, 1, 0xFFFFD85A, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(WEALTH_STRIKE, "skill.resonantedge.wealth_strike.name",
                "skill.resonantedge.wealth_strike.description",
                5, 1, 0xFFFFC93D, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(FORESIGHT_INVESTMENT, "skill.resonantedge.foresight_investment.name",
                "skill.resonantedge.foresight_investment.description",
                5, 2, 0xFFFFB92F, SkillSlotType.ACTIVE, 1));

        // Kept in a local so it can be locked with JACKPOT_UNLOCK_ITEM before it is added.
        SkillData jackpot = new SkillData(JACKPOT, "skill.resonantedge.jackpot.name",
                "skill.resonantedge.jackpot.description",
                10, 2, 0xFFFFE77A, SkillSlotType.ACTIVE, 1);
        jackpot.setLocked(true);
        jackpot.setRequiredUnlockItem(JACKPOT_UNLOCK_ITEM);
        skills.add(jackpot);
        skills.add(new SkillData(CONVERSION, "skill.resonantedge.conversion.name",
                "skill.resonantedge.conversion.description",
                10, 2, 0xFFF2C94C, SkillSlotType.REACTIVE, 1));
        skills.add(new SkillData(WEALTHY_LEISURE, "skill.resonantedge.wealthy_leisure.name",
                "skill.resonantedge.wealthy_leisure.description",
                10, 2, 0xFFD9A928, SkillSlotType.PASSIVE, 1));
        skills.add(new SkillData(TAXATION, "skill.resonantedge.taxation.name",
                "skill.resonantedge.taxation.description",
                15, 1, 0xFFE7B62E, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(ALTERED_FATE, "skill.resonantedge.altered_fate.name",
                "skill.resonantedge.altered_fate.description",
                15, 3, 0xFFFFF0A8, SkillSlotType.REACTIVE, 1));

        // Greed is REACTIVE and bankruptcy below is PASSIVE; both pass 20 and both are locked.
        SkillData greed = new SkillData(GREED, "skill.resonantedge.greed.name",
                "skill.resonantedge.greed.description",
                20, 2, 0xFFC99A20, SkillSlotType.REACTIVE, 1);
        greed.setLocked(true);
        greed.setRequiredUnlockItem(GREED_UNLOCK_ITEM);
        skills.add(greed);

        SkillData bankruptcy = new SkillData(BANKRUPTCY, "skill.resonantedge.bankruptcy.name",
                "skill.resonantedge.bankruptcy.description",
                20, 3, 0xFFB8861B, SkillSlotType.PASSIVE, 1);
        bankruptcy.setLocked(true);
        bankruptcy.setRequiredUnlockItem(BANKRUPTCY_UNLOCK_ITEM);
        skills.add(bankruptcy);

        // List.sort is stable, so entries with equal getRequiredMastery keep their insertion
        // order. As written, the fourth arguments already ascend: 2, 5, 5, 10, 10, 10, 15, 15, 20,
        // 20. Because the sort comes before configure, configure sees the sorted order.
        skills.sort(Comparator.comparingInt(SkillData::getRequiredMastery));
        // Called after the sort; calling it before would give configure the insertion order
        // instead.
        RuneAcquisition.configure(skills, WeaponType.GOLDEN_SWORD);

        // Wraps the sorted list; later callers see the same order that configure saw.
        return Collections.unmodifiableList(skills);
    }

    // ==================== 钻剑技能列表 ====================

    private static final List<SkillData> DIAMOND_SWORD_SKILLS = createDiamondSwordSkills();

    /**
     * Adds twelve diamond sword entries and locks three: light path, full stomach and purity. The
     * fourth arguments run 2, 5, 5, 10, 15, 15, 10, 15, 20, 10, 15, 20. No sort is applied.
     */
    private static List<SkillData> createDiamondSwordSkills() {
        List<SkillData> skills = new ArrayList<>();

        // 初始2个技能：晶光闪、光棱斩
        skills.add(new SkillData(CRYSTAL_FLASH, "skill.resonantedge.crystal_flash.name",
                "skill.resonantedge.crystal_flash.description",
                2, 1, 0xFF6FF7FF, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(PRISM_SLASH, "skill.resonantedge.prism_slash.name",
                "skill.resonantedge.prism_slash.description",
                5, 1, 0xFF83E9FF, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(REFLECTIVE_CRYSTAL, "skill.resonantedge.reflective_crystal.name",
                "skill.resonantedge.reflective_crystal.description",
                5, 2, 0xFF9FFBFF, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(RESONANCE_SLASH, "skill.resonantedge.resonance_slash.name",
                "skill.resonantedge.resonance_slash.description",
                10, 2, 0xFF66D8FF, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(CRYSTAL_STACK_BURST, "skill.resonantedge.crystal_stack_burst.name",
                "skill.resonantedge.crystal_stack_burst.description",
                15, 3, 0xFF4BD2F2, SkillSlotType.ACTIVE, 1));
        // Light path is the only locked ACTIVE entry in the diamond table; the other two locked
        // entries are PASSIVE.
        SkillData lightPath = new SkillData(LIGHT_PATH, "skill.resonantedge.light_path.name",
                "skill.resonantedge.light_path.description",
                15, 2, 0xFFA8FFFF, SkillSlotType.ACTIVE, 1);
        lightPath.setLocked(true);
        lightPath.setRequiredUnlockItem(LIGHT_PATH_UNLOCK_ITEM);
        skills.add(lightPath);
        skills.add(new SkillData(CRYSTALLIZATION, "skill.resonantedge.crystallization.name",
                "skill.resonantedge.crystallization.description",
                10, 2, 0xFF8FE8FF, SkillSlotType.REACTIVE, 1));
        skills.add(new SkillData(RESONANCE, "skill.resonantedge.resonance.name",
                "skill.resonantedge.resonance.description",
                15, 3, 0xFF6DCBEA, SkillSlotType.REACTIVE, 1));
        skills.add(new SkillData(SHATTER_CRYSTAL, "skill.resonantedge.shatter_crystal.name",
                "skill.resonantedge.shatter_crystal.description",
                20, 3, 0xFF53BFD9, SkillSlotType.REACTIVE, 1));
        // Passes 10 yet comes after shatter crystal's 20, because entries are grouped by slot type
        // here rather than by that value.
        SkillData fullStomach = new SkillData(FULL_STOMACH, "skill.resonantedge.full_stomach.name",
                "skill.resonantedge.full_stomach.description",
                10, 2, 0xFFAAF4E8, SkillSlotType.PASSIVE, 1);
        fullStomach.setLocked(true);
        fullStomach.setRequiredUnlockItem(FULL_STOMACH_UNLOCK_ITEM);
        skills.add(fullStomach); // 10点
        SkillData purity = new SkillData(PURITY, "skill.resonantedge.purity.name",
                "skill.resonantedge.purity.description",
                15, 2, 0xFFC6FFFF, SkillSlotType.PASSIVE, 1);
        purity.setLocked(true);
        purity.setRequiredUnlockItem(PURITY_UNLOCK_ITEM);
        skills.add(purity); // 15点
        // Completeness is the only diamond PASSIVE entry that is not locked.
        skills.add(new SkillData(COMPLETENESS, "skill.resonantedge.completeness.name",
                "skill.resonantedge.completeness.description",
                20, 3, 0xFFE2FFFF, SkillSlotType.PASSIVE, 1)); // 20点

        // Receives the diamond list in the order written, after all three locks are applied.
        RuneAcquisition.configure(skills, WeaponType.DIAMOND_SWORD);

        // Same read-only wrapping as the wooden table.
        return Collections.unmodifiableList(skills);
    }

    // ==================== 下界合金剑技能列表 ====================

    private static final List<SkillData> NETHERITE_SWORD_SKILLS = createNetheriteSwordSkills();

    /**
     * Adds twelve netherite sword entries and locks three: ruin blade, inferno release and death
     * refusal. The fourth arguments run 2, 5, 5, 10, 10, 15, 20, 20, 20, 15, 10, 20. No sort is
     * applied.
     */
    private static List<SkillData> createNetheriteSwordSkills() {
        List<SkillData> skills = new ArrayList<>();

        // 初始2个技能：烈焰斩、熔裂斩
        skills.add(new SkillData(FLAME_SLASH, "skill.resonantedge.flame_slash.name",
                "skill.resonantedge.flame_slash.description",
                2, 1, 0xFFFF5A2F, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(MOLTEN_SEVER, "skill.resonantedge.molten_sever.name",
                "skill.resonantedge.molten_sever.description",
                5, 1, 0xFFFF7138, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(GEOTHERMAL, "skill.resonantedge.geothermal.name",
                "skill.resonantedge.geothermal.description",
                5, 2, 0xFFFF8A3D, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(BLAZING_CHARGE, "skill.resonantedge.blazing_charge.name",
                "skill.resonantedge.blazing_charge.description",
                10, 2, 0xFFFF4D24, SkillSlotType.ACTIVE, 1));
        skills.add(new SkillData(INFERNO_CLOAK, "skill.resonantedge.inferno_cloak.name",
                "skill.resonantedge.inferno_cloak.description",
                10, 2, 0xFFFF3B1F, SkillSlotType.ACTIVE, 1));

        SkillData ruinBlade = new SkillData(RUIN_BLADE, "skill.resonantedge.ruin_blade.name",
                "skill.resonantedge.ruin_blade.description",
                15, 3, 0xFFD8341F, SkillSlotType.ACTIVE, 1);
        ruinBlade.setLocked(true);
        ruinBlade.setRequiredUnlockItem(RUIN_BLADE_UNLOCK_ITEM);
        skills.add(ruinBlade);
        skills.add(new SkillData(TERMINUS, "skill.resonantedge.terminus.name",
                "skill.resonantedge.terminus.description",
                20, 3, 0xFFB92318, SkillSlotType.ACTIVE, 1));

        // Inferno release and terminus both pass 20 and 3 with an ACTIVE slot; only inferno
        // release is locked.
        SkillData infernoRelease = new SkillData(INFERNO_RELEASE, "skill.resonantedge.inferno_release.name",
                "skill.resonantedge.inferno_release.description",
                20, 3, 0xFFFFA126, SkillSlotType.ACTIVE, 1);
        infernoRelease.setLocked(true);
        infernoRelease.setRequiredUnlockItem(INFERNO_RELEASE_UNLOCK_ITEM);
        skills.add(infernoRelease);

        // The only locked REACTIVE entry in the netherite table.
        SkillData deathRefusal = new SkillData(DEATH_REFUSAL, "skill.resonantedge.death_refusal.name",
                "skill.resonantedge.death_refusal.description",
                20, 3, 0xFF8F1919, SkillSlotType.REACTIVE, 1);
        deathRefusal.setLocked(true);
        deathRefusal.setRequiredUnlockItem(DEATH_REFUSAL_UNLOCK_ITEM);
        skills.add(deathRefusal);

        skills.add(new SkillData(NETHERITE_WRATH, "skill.resonantedge.netherite_wrath.name",
                "skill.resonantedge.netherite_wrath.description",
                15, 2, 0xFFDA3C21, SkillSlotType.REACTIVE, 1));
        skills.add(new SkillData(REBIRTH_FROM_ASH, "skill.resonantedge.rebirth_from_ash.name",
                "skill.resonantedge.rebirth_from_ash.description",
                10, 2, 0xFFB86445, SkillSlotType.PASSIVE, 1));
        // Last entry of the last table; the six create methods together add 66 entries, one for
        // each ID constant declared above.
        skills.add(new SkillData(HEAT_ACCUMULATION, "skill.resonantedge.heat_accumulation.name",
                "skill.resonantedge.heat_accumulation.description",
                20, 3, 0xFFFF6B2E, SkillSlotType.PASSIVE, 1));

        // Receives the netherite list after every lock is in place, in the order written.
        RuneAcquisition.configure(skills, WeaponType.NETHERITE_SWORD);

        // Same read-only wrapping as the wooden table.
        return Collections.unmodifiableList(skills);
    }

    // ==================== 公共访问方法 ====================

    /** 获取木剑技能列表的不可变视图。 */
    public static List<SkillData> getWoodenSwordSkills() {
        // Returns the wrapper built during class initialization. No copy is made per call, so
        // every caller gets the same List instance.
        return WOODEN_SWORD_SKILLS;
    }

    /** 获取石剑技能列表的不可变视图。 */
    public static List<SkillData> getStoneSwordSkills() {
        // Same shared wrapper pattern as the wooden getter.
        return STONE_SWORD_SKILLS;
    }

    /** 获取铁剑技能列表的不可变视图。 */
    public static List<SkillData> getIronSwordSkills() {
        return IRON_SWORD_SKILLS;
    }

    /** 获取金剑技能列表的不可变视图。 */
    public static List<SkillData> getGoldenSwordSkills() {
        return GOLDEN_SWORD_SKILLS;
    }

    /** 获取钻石剑技能列表的不可变视图。 */
    public static List<SkillData> getDiamondSwordSkills() {
        // The shared diamond wrapper; its SkillData elements are the ones that
        // getDiamondSwordSkill and getSkillDefinition return.
        return DIAMOND_SWORD_SKILLS;
    }

    /** 获取下界合金剑技能列表的不可变视图。 */
    public static List<SkillData> getNetheriteSwordSkills() {
        return NETHERITE_SWORD_SKILLS;
    }

    // ==================== 按 ID 查询方法 ====================

    /** 根据 ID 从木剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getWoodenSwordSkill(String skillId) {
        // Delegates to findSkill. A null ID, or an ID that belongs to another weapon's table,
        // gives null.
        return findSkill(WOODEN_SWORD_SKILLS, skillId);
    }

    /** 根据 ID 从石剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getStoneSwordSkill(String skillId) {
        return findSkill(STONE_SWORD_SKILLS, skillId);
    }

    /** 根据 ID 从铁剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getIronSwordSkill(String skillId) {
        return findSkill(IRON_SWORD_SKILLS, skillId);
    }

    /** 根据 ID 从金剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getGoldenSwordSkill(String skillId) {
        // Searches the golden table in its sorted order, though the ID match does not depend on
        // position.
        return findSkill(GOLDEN_SWORD_SKILLS, skillId);
    }

    /** 根据 ID 从钻石剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getDiamondSwordSkill(String skillId) {
        return findSkill(DIAMOND_SWORD_SKILLS, skillId);
    }

    /** 根据 ID 从下界合金剑技能列表中查询技能，未找到时返回 null。 */
    public static SkillData getNetheriteSwordSkill(String skillId) {
        // Delegates to findSkill like the other per-weapon getters; getSkillDefinition uses this
        // as its final fallback.
        return findSkill(NETHERITE_SWORD_SKILLS, skillId);
    }

    /**
     * 根据技能 ID 在所有武器类型中查找技能定义。
     *
     * @param skillId 技能 ID
     * @return 找到的技能定义，未找到时返回 null
     */
    public static SkillData getSkillDefinition(String skillId) {
        // Tries the tables in a fixed order (wooden, stone, iron, golden, diamond, netherite) and
        // returns the first hit. The ID constants here are all distinct, so this order only
        // decides the result if a later table repeats an earlier ID. A miss scans every table, at
        // least the 66 entries added above.
        SkillData skill = getWoodenSwordSkill(skillId);
        if (skill != null) {
            return skill;
        }
        skill = getStoneSwordSkill(skillId);
        if (skill != null) {
            return skill;
        }
        skill = getIronSwordSkill(skillId);
        if (skill != null) {
            return skill;
        }
        skill = getGoldenSwordSkill(skillId);
        if (skill != null) {
            return skill;
        }
        skill = getDiamondSwordSkill(skillId);
        if (skill != null) {
            return skill;
        }
        // Returns the netherite result directly, so an ID missing from all six tables, or a null
        // ID, ends as null.
        return getNetheriteSwordSkill(skillId);
    }

    // ==================== 内部辅助方法 ====================

    private static SkillData findSkill(List<SkillData> skills, String skillId) {
        // Returns early for a null ID, so no scan is made.
        if (skillId == null) {
            return null;
        }
        // Linear scan in list order. For a duplicate ID the earlier entry wins, and an empty list
        // returns null.
        for (SkillData skill : skills) {
            // Exact equals match on the stored ID; no trimming or case folding is done here.
            if (skill.getId().equals(skillId)) {
                return skill;
            }
        }
        // Reached when the loop finishes without a match; each public getter passes this null
        // straight on.
        return null;
    }

    /** 检查木剑技能是否存在。 */
    public static boolean hasWoodenSwordSkill(String skillId) {
        // True only when the lookup finds an entry, so a null ID gives false.
        return getWoodenSwordSkill(skillId) != null;
    }

    /** 检查石剑技能是否存在。 */
    public static boolean hasStoneSwordSkill(String skillId) {
        return getStoneSwordSkill(skillId) != null;
    }

    /** 获取木剑技能总数。 */
    public static int getWoodenSwordSkillCount() {
        // Size of the wrapper, which reflects the underlying list after configure, not just the
        // entries added by the create method.
        return WOODEN_SWORD_SKILLS.size();
    }

    /** 获取石剑技能总数。 */
    public static int getStoneSwordSkillCount() {
        return STONE_SWORD_SKILLS.size();
    }

    /** 检查铁剑技能是否存在。 */
    public static boolean hasIronSwordSkill(String skillId) {
        // Same existence check as the wooden and stone versions, against the iron table.
        return getIronSwordSkill(skillId) != null;
    }

    /** 获取铁剑技能总数。 */
    public static int getIronSwordSkillCount() {
        return IRON_SWORD_SKILLS.size();
    }

    /** 检查金剑技能是否存在。 */
    public static boolean hasGoldenSwordSkill(String skillId) {
        return getGoldenSwordSkill(skillId) != null;
    }

    /** 获取金剑技能总数。 */
    public static int getGoldenSwordSkillCount() {
        // Reads the size of the sorted golden table; sorting does not change the count.
        return GOLDEN_SWORD_SKILLS.size();
    }

    /** 检查钻石剑技能是否存在。 */
    public static boolean hasDiamondSwordSkill(String skillId) {
        return getDiamondSwordSkill(skillId) != null;
    }

    /** 获取钻石剑技能总数。 */
    public static int getDiamondSwordSkillCount() {
        return DIAMOND_SWORD_SKILLS.size();
    }

    /** 检查下界合金剑技能是否存在。 */
    public static boolean hasNetheriteSwordSkill(String skillId) {
        // Same existence check, against the netherite table; a null ID gives false.
        return getNetheriteSwordSkill(skillId) != null;
    }

    /** 获取下界合金剑技能总数。 */
    public static int getNetheriteSwordSkillCount() {
        // Reads the size of the shared netherite wrapper, built once during class initialization.
        return NETHERITE_SWORD_SKILLS.size();
    }
}
