/*
 * Holds a weapon, a rune or unlock material, and a catalyst in three slots, and turns them into a
 * skill change on the weapon. Each slot write through m_6836_ recomputes targetSkillId via
 * findTargetSkill. Slot 2 decides the mode: empty means rune acquisition, a reengraving catalyst
 * means rewriting a chosen existing skill, and anything else means a single matching unlock
 * recipe. craftEngravedSkill and craft recheck the inputs, save the updated WeaponData back onto
 * the weapon stack and consume inputs. Every change goes through m_6596_, which on the server also
 * pushes a block update carrying the tag written by m_183515_.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.advancement.ResonantAdvancements;
import com.example.resonantedge.menu.AltarSessions;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.core.WeaponType;
import com.example.resonantedge.weapon.skill.AltarUnlockRecipe;
import com.example.resonantedge.weapon.skill.RuneAcquisition;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillManager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 技能祭坛方块实体 - 存储打刻材料并执行打刻
 */
public class SkillAltarBlockEntity extends BlockEntity implements Container {

    // 容器大小
    public static final int SLOT_COUNT = 3;
    
    // 内部物品存储：0 武器，1 印刻符文/解锁材料，2 复刻或解锁触媒
    private final ItemStack[] items = new ItemStack[SLOT_COUNT];
    /**
     * Skill picked by selectReengravingSkill. It is reset when slot 0 receives a different weapon,
     * and saved under "ReengraveSkill".
     */
    private String reengraveSkillId;
    
    // 当前目标技能（用于显示和打刻）
    private String targetSkillId;
    /**
     * NBT key under which targetSkillId is saved and loaded.
     */
    private static final String TARGET_SKILL_ID = "TargetSkillId";

    public SkillAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SKILL_ALTAR.get(), pos, state);
        // 初始化空物品栈
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Slots start as the empty stack, never null, because the other methods call methods
            // on items[i] without a null check.
            items[i] = ItemStack.f_41583_;
        }
        this.targetSkillId = null;
    }

    /**
     * Null and empty stacks are rejected before WeaponManager is asked.
     */
    public boolean isValidWeaponStack(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && WeaponManager.isWeapon(stack);
    }

    /**
     * A slot 1 material is refused while slot 0 holds no weapon. Any one of three cases qualifies:
     * the blank rune for the weapon type, the rune of any reengravable skill, or a stack
     * RuneAcquisition accepts. Because && binds tighter than ||, the non-empty candidates check
     * applies only to that last case.
     */
    public boolean isValidMaterialForCurrentWeapon(ItemStack material) {
        if (material == null || !isValidWeaponStack(m_8020_(0))) {
            return false;
        }
        WeaponData weaponData = WeaponManager.getWeaponData(m_8020_(0));
        return isBlankRune(material)
                || reengravingSkills().stream()
                .anyMatch(skill -> matchesReengravingRune(material, skill.getId()))
                || RuneAcquisition.accepts(weaponData, material)
                && !RuneAcquisition.candidates(weaponData).isEmpty();
    }

    /**
     * Netherite swords take the nether blank rune and every other weapon type takes the ordinary
     * one. Returns false while slot 0 has no weapon data.
     */
    public boolean isBlankRune(ItemStack s) {
        WeaponData weaponData = WeaponManager.getWeaponData(m_8020_(0));
        if (weaponData == null) {
            return false;
        }
        return s.m_150930_(
                weaponData.getWeaponType() == WeaponType.NETHERITE_SWORD
                        ? ResonantEdge.NETHER_BLANK_RUNE.get()
                        : ResonantEdge.BLANK_RUNE.get()
        );
    }
    /**
     * Membership comes from the tag resonantedge:reengraving_catalysts, so tag data rather than
     * code decides which items qualify.
     */
    public boolean isReengravingCatalyst(ItemStack s) {
        return s.m_204117_(TagKey.m_203882_(
                Registries.f_256913_,
                ResourceLocation.fromNamespaceAndPath(
                        "resonantedge", "reengraving_catalysts"
                )
        ));
    }
    /**
     * A stack is valid if it is a reengraving catalyst or matches the catalyst of any
     * AltarUnlockRecipe the level knows. With no level, only the tag check runs.
     */
    public boolean isValidCatalyst(ItemStack s) {
        return isReengravingCatalyst(s)
                || f_58857_ != null && f_58857_.m_7465_()
                .m_44013_(AltarUnlockRecipe.TYPE.get()).stream()
                .anyMatch(recipe -> recipe.catalyst().test(s));
    }

    /**
     * Reengraving mode depends only on what sits in slot 2.
     */
    public boolean isReengraving() {
        return isReengravingCatalyst(m_8020_(2));
    }

    /**
     * Unlocked skill ids and inherited ids are merged, de-duplicated and sorted, so the indices
     * used by selectReengravingSkill stay stable between calls. Example: unlocked [b, a] and
     * inherited [a, c] give [a, b, c]. Each id becomes an unlocked, unlocked-lock SkillData
     * carrying the weapon's usable quality.
     */
    public List<SkillData> reengravingSkills() {
        WeaponData weapon = WeaponManager.getWeaponData(
                m_8020_(0));
        if (weapon == null) {
            return List.of();
        }
        return Stream.concat(
                        weapon.getSkills().stream()
                                .filter(SkillData::isUnlocked)
                                .map(SkillData::getId),
                        weapon.getInheritedSkillIds().stream())
                .distinct()
                .sorted()
                .map(id -> {
                    SkillData definition = weapon.getUsableSkillDefinition(id);
                    // Ids with no usable definition are dropped by the nonNull filter below.
                    if (definition == null) {
                        return null;
                    }
                    SkillData copy = definition.copy();
                    copy.setUnlocked(true);
                    copy.setLocked(false);
                    copy.setQuality(weapon.getUsableSkillQuality(id));
                    return copy;
                })
                .filter(Objects::nonNull)
                .toList();
    }

    public String getSelectedReengravingSkillId() {
        return reengraveSkillId;
    }

    /**
     * Unlike isBlankRune, the rune here follows the selected skill, not the weapon type.
     */
    public Item getRequiredReengravingRune() {
        return SkillManager.hasNetheriteSwordSkill(reengraveSkillId)
                ? ResonantEdge.NETHER_BLANK_RUNE.get()
                : ResonantEdge.BLANK_RUNE.get();
    }

    private boolean matchesReengravingRune(
            ItemStack stack,
            String skillId
    ) {
        return stack.m_150930_(
                SkillManager.hasNetheriteSwordSkill(skillId)
                        ? ResonantEdge.NETHER_BLANK_RUNE.get()
                        : ResonantEdge.BLANK_RUNE.get()
        );
    }

    /**
     * Takes an index into reengravingSkills(). It works only in reengraving mode with 0 <=
     * identifier < size. Example: with three skills, 3 returns false and keeps the old selection.
     * On success the target is recomputed so the display follows the choice.
     */
    public boolean selectReengravingSkill(int identifier) {
        List<SkillData> skills = reengravingSkills();
        if (!isReengraving()
                || identifier < 0
                || identifier >= skills.size()) {
            return false;
        }
        reengraveSkillId = skills.get(identifier).getId();
        updateTargetSkill();
        return true;
    }

    /**
     * Applies to unlock mode only: it needs a level, a blank rune in slot 1 and no reengraving
     * catalyst. A recipe matches when it accepts slot 2 and names a skill the weapon has but
     * cannot yet use.
     */
    private AltarUnlockRecipe targetedRecipe() {
        if (f_58857_ == null || !isBlankRune(m_8020_(1))
                || isReengraving()) {
            return null;
        }
        // weapon is non-null here because isBlankRune already required weapon data for slot 0.
        WeaponData weapon =
                WeaponManager.getWeaponData(m_8020_(0));
        List<AltarUnlockRecipe> candidates =
                f_58857_.m_7465_().m_44013_(
                                AltarUnlockRecipe.TYPE.get())
                        .stream()
                        .filter(recipe ->
                                recipe.accepts(
                                        m_8020_(2))
                                        && weapon.getSkill(
                                        recipe.skill()) != null
                                        && !weapon.hasUsableSkill(
                                        recipe.skill()))
                        .toList();
        // Exactly one match is required. Zero matches or several ambiguous ones give null, so
        // nothing is unlocked.
        return candidates.size() == 1
                ? candidates.get(0)
                : null;
    }
    
    public String getTargetSkillId() {
        return targetSkillId;
    }
    
    /**
     * Any later slot write overwrites this value through updateTargetSkill.
     */
    public void setTargetSkillId(String skillId) {
        this.targetSkillId = skillId;
        m_6596_();
    }
    
    public void clearTargetSkill() {
        this.targetSkillId = null;
        m_6596_();
    }

    /**
     * Resolves the stored id against the weapon now in slot 0. Returns null for an empty id, an
     * empty slot or missing weapon data.
     */
    public SkillData getTargetSkill() {
        if (targetSkillId == null || targetSkillId.isEmpty()) {
            return null;
        }

        ItemStack weapon = m_8020_(0);
        if (weapon.m_41619_()) {
            return null;
        }

        WeaponData weaponData = WeaponManager.getWeaponData(weapon);
        if (weaponData == null) {
            return null;
        }

        return weaponData.getSkill(targetSkillId);
    }

    /**
     * The order of the checks sets the priority. Empty slot 2 gives the acquisition preview if
     * RuneAcquisition accepts slot 1. A reengraving catalyst gives the selected skill, but only if
     * slot 1 holds its matching rune. Otherwise the single matching unlock recipe decides.
     */
    public SkillData findTargetSkill() {
        if (!isValidMaterialForCurrentWeapon(m_8020_(1))) {
            return null;
        }
        // Non-null, since isValidMaterialForCurrentWeapon required a weapon in slot 0.
        WeaponData weapon = WeaponManager.getWeaponData(
                m_8020_(0));
        if (m_8020_(2).m_41619_()) {
            return RuneAcquisition.accepts(
                    weapon,
                    m_8020_(1))
                    ? RuneAcquisition.preview(weapon)
                    : null;
        }
        if (isReengraving()) {
            return reengravingSkills().stream()
                    .filter(skill -> skill.getId().equals(reengraveSkillId)
                            && matchesReengravingRune(
                            m_8020_(1),
                            skill.getId()))
                    .findFirst()
                    .orElse(null);
        }
        AltarUnlockRecipe recipe = targetedRecipe();
        return recipe == null ? null : weapon.getSkill(recipe.skill());
    }

    /**
     * Runs after every m_6836_ write, so the shown target follows the slot contents.
     */
    public void updateTargetSkill() {
        SkillData target = findTargetSkill();
        if (target == null) {
            this.targetSkillId = null;
        } else {
            this.targetSkillId = target.getId();
        }
        m_6596_();
    }
    
    /**
     * Returns 0 for an empty slot, a non-weapon or missing data, which fails any positive mastery
     * requirement.
     */
    public int getCurrentMasteryLevel() {
        ItemStack weapon = m_8020_(0);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return 0;
        }
        WeaponData weaponData = WeaponManager.getWeaponData(weapon);
        if (weaponData == null) {
            return 0;
        }
        return weaponData.getMasteryLevel();
    }

    public boolean hasRequiredMasteryForTarget() {
        SkillData target = findTargetSkill();
        if (target == null) {
            return false;
        }
        return getCurrentMasteryLevel() >= target.getRequiredMastery();
    }
    
    /**
     * Adds the mastery gate on top of canCraft. Example: a target needing mastery 3 on a weapon at
     * mastery 2 fails.
     */
    public boolean canEngrave() {
        if (!canCraft()) return false;

        SkillData target = findTargetSkill();
        if (target == null) {
            return false;
        }

        int masteryLevel = getCurrentMasteryLevel();
        if (masteryLevel < target.getRequiredMastery()) {
            return false;
        }

        // The id is cached without m_6596_, so this check alone sends nothing to clients.
        targetSkillId = target.getId();
        return true;
    }

    /**
     * Requires slots 0 and 1 to be filled, a weapon in slot 0 and a resolvable target. As a side
     * effect it caches the target id.
     */
    public boolean canCraft() {
        ItemStack sword = m_8020_(0);
        if (sword.m_41619_()) {
            return false;
        }

        ItemStack rune = m_8020_(1);
        if (rune.m_41619_()) {
            return false;
        }

        if (!WeaponManager.isWeapon(sword)) {
            return false;
        }

        SkillData target = findTargetSkill();
        if (target == null) {
            return false;
        }

        targetSkillId = target.getId();
        return true;
    }

    /**
     * Defaults forceLoss to false, so reengraving keeps the existing quality when that is higher.
     */
    public boolean craftEngravedSkill(
            Player player,
            int quality
    ) {
        return craftEngravedSkill(player, quality, false);
    }

    /**
     * Runs only on the server and only with a player. The cost is 1 catalyst for reengraving and
     * recipe.count() for an unlock. Acquisition mode uses no catalyst. In catalyst mode, when
     * neither reengraving nor a unique recipe applies, the cost stays 0 and the call fails.
     */
    public boolean craftEngravedSkill(
            Player player,
            int quality,
            boolean forceLoss
    ) {
        if (!canEngrave()) {
            return false;
        }
        // Clamps quality to 1..5: 7 becomes 5 and 0 becomes 1.
        quality = Math.max(1, Math.min(5, quality));

        ItemStack sword = m_8020_(0);
        ItemStack catalyst = m_8020_(2);

        WeaponData weapon = WeaponManager.getWeaponData(sword);
        if (weapon == null) {
            return false;
        }

        // 仅在服务端且有玩家时执行打刻
        if (f_58857_ == null || f_58857_.f_46443_ || player == null) {
            return false;
        }

        SkillData target;
        boolean reengraving = isReengraving();
        int cost = 0;
        if (m_8020_(2).m_41619_()) {
            List<SkillData> candidates =
                    RuneAcquisition.candidates(weapon);
            if (candidates.isEmpty()) {
                return false;
            }
            // With slot 2 empty, the skill is picked at random from the acquisition candidates
            // using the level's random source.
            target = candidates.get(
                    f_58857_.f_46441_.m_188503_(candidates.size()));
        } else {
            target = findTargetSkill();
            if (target == null) {
                return false;
            }
            // For unlocks, the weapon's own stored SkillData is used so the changes land on it.
            // Reengraving uses the entry from reengravingSkills directly.
            SkillData stored = reengraving
                    ? target : weapon.getSkill(target.getId());
            if (stored == null) {
                return false;
            }
            target = stored;
            AltarUnlockRecipe recipe = targetedRecipe();
            if (reengraving) {
                cost = 1;
            } else if (recipe != null) {
                cost = recipe.count();
            }
            // A stack smaller than the cost is refused. Example: recipe count 4 with 3 catalysts
            // fails.
            if (cost <= 0 || catalyst.m_41613_() < cost) {
                return false;
            }
            // Without forceLoss, reengraving never lowers quality: rolling 2 on a skill at quality
            // 4 stores 4.
            if (reengraving && !forceLoss) {
                quality = Math.max(quality, target.getQuality());
            }
        }

        targetSkillId = target.getId();
        SkillData existing = weapon.getSkill(targetSkillId);

        // In reengraving, a skill the weapon lacks or has not unlocked receives its quality
        // through the inherited-quality map. Every other case unlocks and overwrites the existing
        // skill in place.
        boolean modify = reengraving
                && (existing == null || !existing.isUnlocked());
        if (modify) {
            weapon.loadInheritedSkillQualities(Map.of(targetSkillId, quality));
        } else {
            existing.setLocked(false);
            existing.setQuality(quality);
            existing.setUnlocked(true);
        }

        // The message key depends on the mode. It receives the translated skill name and the final
        // quality.
        player.m_5661_(
                Component.m_237110_(
                        reengraving
                                ? "message.resonantedge.rune_reengraved"
                                : "message.resonantedge.rune_unlocked",
                        Component.m_237115_(
                                "skill.resonantedge."
                                        + targetSkillId
                                        + ".name"
                        ),
                        quality
                ),
                false
        );

        // Saving happens before slot 0 is emptied, because that same stack is then handed to the
        // player.
        WeaponManager.saveWeaponData(sword, weapon);
        
        // 首次打刻授予进度
        if (player instanceof ServerPlayer sp) {
            // Advancements come only from non-reengraving crafts. master_carver needs the final
            // quality to be 5.
            if (!reengraving) {
                ResonantAdvancements.award(sp, "first_carving");
                if (quality == 5) {
                    ResonantAdvancements.award(sp, "master_carver");
                }
            }
        }

        // One item of slot 1 is always used up, but slot 2 only when a cost was set, so
        // acquisition leaves it alone.
        m_7407_(1, 1);
        if (cost > 0) {
            m_7407_(2, cost);
        }
        // The weapon goes into the main hand when m_21205_ is empty. Otherwise m_36054_ is tried,
        // and m_36176_ runs if that returns false.
        ItemStack engraved = m_8016_(0);
        if (!engraved.m_41619_()) {
            if (player.m_21205_().m_41619_()) {
                player.m_21008_(
                        InteractionHand.MAIN_HAND, engraved
                );
            } else if (!player
                    .m_150109_().m_36054_(engraved)) {
                player.m_36176_(
                        engraved, false
                );
            }
        }

        // m_7407_ and m_8016_ do not call updateTargetSkill, so the target is reset here by hand.
        targetSkillId = null;
        m_6596_();

        return true;
    }

    /**
     * Handles skills that do not need rune engraving; those that do are refused here.
     * unlockSkillLock receives the item type in slot 1. Only on success is the data saved and one
     * material used up.
     */
    public boolean craft() {
        if (!canEngrave()) return false;
        
        ItemStack sword = m_8020_(0);
        ItemStack rune = m_8020_(1);
        
        WeaponData swordData = WeaponManager.getWeaponData(sword);
        if (swordData == null) return false;

        SkillData target = findTargetSkill();
        if (target == null) {
            return false;
        }

        if (target.requiresRuneEngraving()) {
            return false;
        }

        targetSkillId = target.getId();
        Item material = rune.m_41720_();
        boolean success = swordData.unlockSkillLock(targetSkillId, material);

        if (!success) {
            return false;
        }
        
        WeaponManager.saveWeaponData(sword, swordData);
        m_7407_(1, 1);
        targetSkillId = null;
        m_6596_();
        
        return true;
    }
    
    // ===== Container 实现 =====
    
    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // Returns true only when all three slots are empty.
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int index) {
        // An out-of-range index yields the empty stack instead of throwing.
        if (index >= 0 && index < SLOT_COUNT) {
            return items[index];
        }
        return ItemStack.f_41583_;
    }

    /**
     * Splits up to count items off the slot. A slot left empty is reset to the empty stack. The
     * target is not recomputed here.
     */
    @Override
    public ItemStack m_7407_(int index, int count) {
        if (index >= 0 && index < SLOT_COUNT) {
            ItemStack stack = items[index];
            if (stack.m_41619_()) {
                return ItemStack.f_41583_;
            }
            
            ItemStack result = stack.m_41620_(count);
            if (stack.m_41619_()) {
                items[index] = ItemStack.f_41583_;
            }
            
            m_6596_();
            return result;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8016_(int index) {
        // Takes the whole stack out and leaves the empty stack behind.
        if (index >= 0 && index < SLOT_COUNT) {
            ItemStack stack = items[index];
            items[index] = ItemStack.f_41583_;
            m_6596_();
            return stack;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        if (index >= 0 && index < SLOT_COUNT) {
            // Only a different item in slot 0, judged by m_41728_, drops the reengraving choice,
            // since that index referred to the old weapon's skills.
            if (index == 0
                    && !ItemStack.m_41728_(items[index], stack)) {
                reengraveSkillId = null;
            }
            items[index] = stack;
            // Every write recomputes the target before the change is flagged.
            updateTargetSkill();
            m_6596_();
        }
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // On the server, each change also calls m_7260_ with flag 3 so clients are told about the
        // new data.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        if (this.f_58857_ == null) return false;
        // Usable only while this entity is still the one at its position and the m_20275_ result
        // to the block centre is at most 64.
        return this.f_58857_.m_7702_(this.f_58858_) == this 
            && player.m_20275_(this.f_58858_.m_123341_() + 0.5, 
                               this.f_58858_.m_123342_() + 0.5, 
                               this.f_58858_.m_123343_() + 0.5) <= 64;
    }

    /**
     * Empties every slot and the target; reengraveSkillId is left as it was.
     */
    @Override
    public void m_6211_() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            items[i] = ItemStack.f_41583_;
        }
        this.targetSkillId = null;
        m_6596_();
    }

    // ===== 网络同步 =====
    
    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so clients get the slots, the reengraving choice
        // and the target.
        return m_187482_();
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, 
                             ClientboundBlockEntityDataPacket pkt) {
        // Applies the received tag through the same loader used for world data. A null tag is
        // ignored.
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    // ===== NBT 保存/加载 =====
    
    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        
        // Only non-empty slots are written, each with its "Slot" index; null ids are simply left
        // out.
        ListTag itemsList = new ListTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = items[i];
            if (!stack.m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", i);
                stack.m_41739_(itemTag);
                itemsList.add(itemTag);
            }
        }
        pTag.m_128365_("Items", itemsList);
        if (reengraveSkillId != null) {
            pTag.m_128359_("ReengraveSkill", reengraveSkillId);
        }
        
        if (targetSkillId != null) {
            pTag.m_128359_(TARGET_SKILL_ID, targetSkillId);
        }
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        // A missing key restores null rather than an empty id.
        reengraveSkillId = pTag.m_128441_("ReengraveSkill")
                ? pTag.m_128461_("ReengraveSkill") : null;
        
        // 清空现有物品
        for (int i = 0; i < SLOT_COUNT; i++) {
            // All slots are reset first, so slots absent from the tag end up empty instead of
            // keeping old stacks.
            items[i] = ItemStack.f_41583_;
        }
        
        // 加载物品
        if (pTag.m_128425_("Items", 9)) {
            ListTag itemsList = pTag.m_128437_("Items", 10);
            for (int i = 0; i < itemsList.size(); i++) {
                CompoundTag itemTag = itemsList.m_128728_(i);
                int slot = itemTag.m_128451_("Slot");
                if (slot >= 0 && slot < SLOT_COUNT) {
                    items[slot] = ItemStack.m_41712_(itemTag);
                }
            }
        }
        
        // 加载目标技能ID
        if (pTag.m_128425_(TARGET_SKILL_ID, 8)) {
            targetSkillId = pTag.m_128461_(TARGET_SKILL_ID);
        } else {
            targetSkillId = null;
        }
    }

    @Override
    public boolean m_271862_(Container container, int slot, ItemStack stack) {
        // Returns false for every slot while AltarSessions reports this altar busy.
        return !AltarSessions.busy(this);
    }

    /**
     * Checks each slot: a weapon in 0, a material matching the current weapon in 1 and a catalyst
     * in 2. Empty stacks and other indices are refused, as is everything while a session is busy.
     * Because slot 1 checks against slot 0, materials are refused until a weapon is in place.
     */
    public boolean m_7013_(int slot,
                           ItemStack stack
    ) {
        return !AltarSessions.busy(this)
                && !stack.m_41619_()
                && switch (slot) {
            case 0 -> isValidWeaponStack(stack);
            case 1 -> isValidMaterialForCurrentWeapon(stack);
            case 2 -> isValidCatalyst(stack);
            default -> false;
        };
    }

    @Override
    public Packet m_58483_() {
        // Returns the same packet as getUpdatePacket.
        return getUpdatePacket();
    }
}
