/*
 * Keeps the altar's state: three item slots, an ordered list of chosen skill ids, the animation
 * and result flags, and the UUID of the player who started the inheritance. The menu edits the
 * selection and calls startInheritanceAnimation, which checks everything again. The ticker then
 * counts up on both sides, but only the server reaches finishInheritanceAnimation after 100 ticks.
 * That method hands the work to WeaponInheritanceManager, uses up the materials and leaves the
 * changed target in its slot until takeInheritanceResult gives it to the owner. Every change marks
 * the entity dirty, and changes to the inheritance state also push the full saved tag to clients,
 * which read it back through the same load method.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.menu.AltarSessions;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;
import com.example.resonantedge.weapon.inheritance.WeaponInheritanceManager;
import com.example.resonantedge.weapon.skill.SkillData;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 武器继承祭坛方块实体。
 *
 * 该方块实体不直接承担复杂 GUI 逻辑，而是作为 InheritanceAltarMenu
 * 和 WeaponInheritanceManager 之间的状态中心，
 * 只负责保存槽位、选择技能、动画状态和继承逻辑调用。
 *
 * 保存内容包括：
 * 1. 三个槽位物品。
 * 2. 玩家选择继承的技能 ID 列表。
 * 3. 是否处于继承动画。
 * 4. 动画 tick。
 * 5. 结果是否准备好。
 * 6. 继承发起者 UUID。
 *
 * 继承核心流程：
 * 1. 放入 sourceWeapon、targetWeapon 和可选的 echoShard，并选择技能。
 * 2. 校验是否可以继承。
 * 3. 播放 100 tick 动画。
 * 4. 动画结束后消耗 sourceWeapon 和超出基础数量的技能对应数量的 echoShard。
 * 5. 保留 targetWeapon，由 WeaponInheritanceManager 写入继承的技能。
 * 6. 玩家再次右键祭坛取出完成武器。
 */
public class InheritanceAltarBlockEntity extends BlockEntity implements Container {
    // 左侧旧武器槽。
    public static final int SLOT_SOURCE = 0;
    // 中间新武器槽。
    public static final int SLOT_TARGET = 1;
    // 右侧回响碎片槽。
    public static final int SLOT_ECHO_SHARD = 2;
    /**
     * Sets both the size of the items list and the container size.
     */
    public static final int SLOT_COUNT = 3;

    // 技能选择数量：基础 3 个，每个回响碎片额外 1 个，最多 6 个。
    public static final int BASE_SELECTED_SKILLS = 3;
    /**
     * Caps both the live selection and the number of skill ids read back from NBT.
     */
    public static final int MAX_SELECTED_SKILLS = 6;
    /**
     * Caps the shard bonus: 5 shards give 3 + min(3, 5) = 6 choices, not 8.
     */
    public static final int MAX_ECHO_BONUS_SKILLS = 3;

    /**
     * Renaming these NBT keys would make saved altars load with default values.
     */
    private static final String SELECTED_SKILLS_TAG = "SelectedInheritanceSkills";
    private static final String ANIMATION_ACTIVE_TAG = "InheritanceAnimationActive";
    private static final String ANIMATION_TICK_TAG = "InheritanceAnimationTick";
    private static final String RESULT_READY_TAG = "InheritanceResultReady";
    private static final String RESULT_READY_START_TIME_TAG = "InheritanceResultReadyStartTime";

    /**
     * Finishing happens when the counter reaches this value; at the standard 20 ticks per second
     * that is 5 seconds.
     */
    public static final int INHERITANCE_ANIMATION_DURATION_TICKS = 100;

    private boolean inheritanceAnimationActive = false;
    private int inheritanceAnimationTick = 0;
    private boolean inheritanceResultReady = false;
    /**
     * -1 means no result is ready; otherwise it holds the game time at which the result became
     * ready.
     */
    private long inheritanceResultReadyStartGameTime = -1L;


    /**
     * Fixed-size list whose empty slots hold the empty stack, never null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);

    /**
     * Selection order matters: validateSelectedSkills trims from the end, so the latest picks are
     * dropped first.
     */
    private final List<String> selectedSkillIds = new ArrayList<>();
    /**
     * While this is null, takeInheritanceResult does not restrict who may collect the result.
     */
    private UUID inheritanceOwner;

    public InheritanceAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INHERITANCE_ALTAR.get(), pos, state);
    }

    @Override
    public int m_6643_() {
        // Container 的物品槽数量，固定为 3。
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        // 判断三个槽位是否全部为空。
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // 获取指定槽位中的物品。
        if (slot < 0 || slot >= items.size()) {
            // Out-of-range indices yield the empty stack instead of throwing.
            return ItemStack.f_41583_;
        }

        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // 从槽位中扣除指定数量物品。
        ItemStack result = ContainerHelper.m_18969_(items, slot, amount);

        // Selection side effects and the dirty mark happen only when something was actually
        // removed.
        if (!result.m_41619_()) {
            // source 槽位被减少时，已选技能基于旧武器，直接清空。
            if (slot == SLOT_SOURCE) {
                clearSelectedSkills();
            }

            // echo shard 数量减少后，选择技能数量上限可能下降，需要重新校验。
            if (slot == SLOT_ECHO_SHARD) {
                validateSelectedSkills();
            }

            m_6596_();
        }

        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        // 将槽位中的物品直接拿出。
        ItemStack result = ContainerHelper.m_18966_(items, slot);

        if (!result.m_41619_()) {
            if (slot == SLOT_SOURCE) {
                clearSelectedSkills();
            }

            m_6596_();
        }

        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // 直接设置槽位物品，Menu 放置槽位和 Container 同步时会调用。
        if (slot < 0 || slot >= items.size()) {
            return;
        }

        ItemStack previous = items.get(slot);
        items.set(slot, stack);

        // The stack is stored first and then capped in place, so the slot holds the capped stack:
        // putting in 5 weapons leaves a count of 1, while shards may reach 64.
        int maxStackSize = slot == SLOT_ECHO_SHARD ? 64 : 1;
        if (stack.m_41613_() > maxStackSize) {
            stack.m_41764_(maxStackSize);
        }

        if (slot == SLOT_SOURCE) {
            // The selection is cleared only when m_150942_ reports the old and new stacks as
            // different, so setting the same weapon again (for example during sync) keeps valid
            // choices.
            if (!ItemStack.m_150942_(previous, stack)) {
                clearSelectedSkills();
            }

            validateSelectedSkills();
        }

        if (slot == SLOT_ECHO_SHARD) {
            validateSelectedSkills();
        }

        m_6596_();
    }


    @Override
    public int m_6893_() {
        // BlockEntity 容器单栈最大堆叠数量。
        return 64;
    }

    @Override
    public boolean m_6542_(Player player) {
        // 判断玩家是否仍处于祭坛交互范围内。
        if (f_58857_ == null) {
            return false;
        }

        // Returns false once another block entity, or none, sits at this position, for example
        // after the block was broken.
        if (f_58857_.m_7702_(f_58858_) != this) {
            return false;
        }

        // Distance is measured from the block centre, offset by 0.5 on each axis, and allowed up
        // to 64.0.
        return player.m_20275_(
                f_58858_.m_123341_() + 0.5D,
                f_58858_.m_123342_() + 0.5D,
                f_58858_.m_123343_() + 0.5D
        ) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        // 清空三个槽位和技能选择，一般用于 Container 清空操作。
        items.clear();
        clearSelectedSkills();
        m_6596_();
    }

    public ItemStack getSourceWeapon() {
        // 左侧旧武器。
        return m_8020_(SLOT_SOURCE);
    }

    public ItemStack getTargetWeapon() {
        // 中间新武器。
        return m_8020_(SLOT_TARGET);
    }

    public ItemStack getEchoShardStack() {
        // 右侧回响碎片。
        return m_8020_(SLOT_ECHO_SHARD);
    }

    public int getEchoShardCount() {
        // 当前回响碎片数量。
        ItemStack stack = getEchoShardStack();
        if (stack.m_41619_()) {
            return 0;
        }

        return stack.m_41613_();
    }

    /**
     * Examples: 0 shards allow 3 skills and 2 shards allow 5. Any count of 3 or more allows 6.
     */
    public int getMaxSelectableSkillCount() {
        // 当前可选择的技能数量 = 3 + min(3, 碎片数量)。
        int bonus = Math.min(MAX_ECHO_BONUS_SKILLS, getEchoShardCount());
        return Math.min(MAX_SELECTED_SKILLS, BASE_SELECTED_SKILLS + bonus);
    }

    /**
     * Example: 5 selected skills need 5 - 3 = 2 shards, and 3 or fewer need none.
     */
    public int getRequiredEchoShardCount() {
        // 当前已选择技能需要消耗的回响碎片数量。
        return Math.max(0, selectedSkillIds.size() - BASE_SELECTED_SKILLS);
    }

    public boolean hasEnoughEchoShardsForSelection() {
        return getEchoShardCount() >= getRequiredEchoShardCount();
    }

    /**
     * Lost weapon remnants count as sources too, and no source or no weapon data gives an empty
     * list.
     */
    public List<String> getAvailableSkillIds() {
        // 返回 sourceWeapon 可继承的技能 ID 列表。
        ItemStack source = getSourceWeapon();

        if (source.m_41619_() || (!WeaponManager.isWeapon(source) && !LostWeaponRemnant.isRemnant(source))) {
            return Collections.emptyList();
        }

        WeaponData sourceData = WeaponManager.getWeaponData(source);
        if (sourceData == null) {
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>();

        // 已解锁技能优先进入可选择列表。
        for (SkillData skill : sourceData.getSkills()) {
            if (!skill.isUnlocked() || result.contains(skill.getId())) {
                continue;
            }

            result.add(skill.getId());
        }

        // inheritedSkillIds 是旧武器继续承载下去的技能，也可以重新选择继承。
        for (String skillId : sourceData.getInheritedSkillIds()) {
            if (!result.contains(skillId)) {
                result.add(skillId);
            }
        }

        return result;
    }

    /**
     * 获取当前被高亮选择的技能列表。
     *
     * selectedSkillIds 会同步到客户端，但客户端不能跳过继承校验直接改真实数据。
     * 真正继承时仍然由服务端再次调用 WeaponInheritanceManager.canInherit 校验。
     */
    public List<String> getSelectedSkillIds() {
        // Callers get a read-only view; code that passes it on takes its own copy first.
        return Collections.unmodifiableList(selectedSkillIds);
    }

    public boolean isSkillSelected(String skillId) {
        // 某个技能是否已经被选择用于继承。
        if (skillId == null) {
            return false;
        }

        return selectedSkillIds.contains(skillId);
    }

    /**
     * Checks run in order: null or empty id, already chosen, limit reached, not offered by the
     * source. Any failure returns false without marking the entity dirty.
     */
    public boolean selectSkill(String skillId) {
        // 选择一个技能。

        if (skillId == null || skillId.isEmpty()) {
            return false;
        }

        if (selectedSkillIds.contains(skillId)) {
            return false;
        }

        if (selectedSkillIds.size() >= getMaxSelectableSkillCount()) {
            return false;
        }

        if (!getAvailableSkillIds().contains(skillId)) {
            return false;
        }

        selectedSkillIds.add(skillId);
        m_6596_();
        return true;
    }

    public boolean deselectSkill(String skillId) {
        // 取消选择一个技能。
        if (skillId == null) {
            return false;
        }

        boolean removed = selectedSkillIds.remove(skillId);
        if (removed) {
            m_6596_();
        }

        return removed;
    }

    public boolean toggleSkillSelection(String skillId) {
        // 切换某个技能的选中状态。
        if (isSkillSelected(skillId)) {
            return deselectSkill(skillId);
        }

        return selectSkill(skillId);
    }

    public void clearSelectedSkills() {
        // 清空玩家选择的继承技能。
        if (selectedSkillIds.isEmpty()) {
            return;
        }

        selectedSkillIds.clear();
        m_6596_();
    }

    /**
     * First removes ids the source no longer offers, then trims from the end down to the limit.
     * Example: 6 selected and the shards drop to 1, so the limit becomes 4 and the last two picks
     * go.
     */
    public void validateSelectedSkills() {
        // 清理无效技能选择。
        List<String> available = getAvailableSkillIds();
        boolean changed = selectedSkillIds.removeIf(skillId -> !available.contains(skillId));

        int maxSelectable = getMaxSelectableSkillCount();
        while (selectedSkillIds.size() > maxSelectable) {
            selectedSkillIds.remove(selectedSkillIds.size() - 1);
            changed = true;
        }

        if (changed) {
            m_6596_();
        }
    }

    public int getSelectedSkillCount() {
        // 当前选中技能数量。
        return selectedSkillIds.size();
    }

    /**
     * Refuses while a result waits or an animation runs, and always on the client. Everything is
     * checked again from current slots, so a stale or forged selection cannot start an
     * inheritance.
     */
    public boolean startInheritanceAnimation(Player player) {
        // 校验通过后开始继承动画，并记录继承发起者。
        if (player == null) {
            return false;
        }

        if (inheritanceResultReady) {
            return false;
        }

        if (f_58857_ == null || f_58857_.f_46443_ || inheritanceAnimationActive) {
            return false;
        }

        ItemStack source = getSourceWeapon();
        ItemStack target = getTargetWeapon();
        // Copied so that the list passed on cannot change while canInherit runs.
        List<String> selectedSkills = new ArrayList<>(getSelectedSkillIds());

        // 双重校验，避免客户端伪造选择或玩家在界面打开后改变物品/碎片。
        if (source.m_41619_()
                || target.m_41619_()
                || selectedSkills.size() > getMaxSelectableSkillCount()
                || !hasEnoughEchoShardsForSelection()
                || !WeaponInheritanceManager.canInherit(source, target, selectedSkills)) {
            return false;
        }

        inheritanceResultReady = false;
        inheritanceResultReadyStartGameTime = -1L;
        // The starting player becomes the only one who can later take the result.
        inheritanceOwner = player.m_20148_();

        inheritanceAnimationActive = true;
        inheritanceAnimationTick = 0;
        m_6596_();
        syncToClient();
        return true;
    }

    /**
     * 玩家关闭继承 GUI 时调用。
     *
     * 清空动画和结果状态，并清理本轮已选技能。
     */
    public void cancelInheritanceForMenuClose() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        // Nothing is used up before the animation ends, so closing the GUI partway aborts with all
        // materials still in their slots. A ready flag is also cleared here while the target stays
        // in its slot.
        inheritanceAnimationActive = false;
        inheritanceAnimationTick = 0;
        inheritanceResultReady = false;
        inheritanceResultReadyStartGameTime = -1L;
        clearSelectedSkills();
        m_6596_();
        syncToClient();
    }

    public boolean isInheritanceAnimationActive() {
        return inheritanceAnimationActive;
    }

    public int getInheritanceAnimationTick() {
        return inheritanceAnimationTick;
    }

    public float getInheritanceAnimationProgress() {
        if (!inheritanceAnimationActive) {
            return 0.0F;
        }

        // Example: tick 50 of 100 gives 0.5; the value is capped at 1.0 even if the counter
        // overshoots.
        return Math.min(1.0F, inheritanceAnimationTick / (float) INHERITANCE_ANIMATION_DURATION_TICKS);
    }

    /**
     * 动画进行中或结果就绪时返回目标武器，用于渲染成品预览。
     *
     * 实际物品仍保留在目标槽位。
     */
    public ItemStack getAnimationTargetWeapon() {
        if (!inheritanceAnimationActive && !inheritanceResultReady) {
            return ItemStack.f_41583_;
        }

        return getTargetWeapon();
    }

    public boolean isInheritanceResultReady() {
        return inheritanceResultReady;
    }

    public long getInheritanceResultReadyStartGameTime() {
        return inheritanceResultReadyStartGameTime;
    }

    /**
     * 取出已完成的继承成品，只有继承发起者可以取出。
     */
    public ItemStack takeInheritanceResult(Player player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }

        if (inheritanceOwner != null && !inheritanceOwner.equals(player.m_20148_())) {
            return ItemStack.f_41583_;
        }

        // On the client, or with no ready result, the method hands out nothing.
        if (f_58857_ == null || f_58857_.f_46443_ || !inheritanceResultReady) {
            return ItemStack.f_41583_;
        }

        ItemStack result = getTargetWeapon();
        // An empty target slot means the ready flag is stale, so the flag is cleared and clients
        // are updated.
        if (result.m_41619_()) {
            inheritanceResultReady = false;
            inheritanceResultReadyStartGameTime = -1L;
            m_6596_();
            syncToClient();
            return ItemStack.f_41583_;
        }

        // Clearing the owner lets the next inheritance record a new initiator.
        inheritanceOwner = null;
        // The copy is returned and the slot is emptied, so the weapon leaves the altar rather than
        // being shared with it.
        ItemStack taken = result.m_41777_();
        items.set(SLOT_TARGET, ItemStack.f_41583_);
        inheritanceResultReady = false;
        inheritanceResultReadyStartGameTime = -1L;
        m_6596_();
        syncToClient();
        return taken;
    }

    /**
     * 每 tick 驱动继承动画。
     */
    public static void tick(Level level, BlockPos pos, BlockState state, InheritanceAltarBlockEntity altar) {
        if (!altar.inheritanceAnimationActive) {
            return;
        }

        // The counter advances on both sides so the client can show progress between syncs; only
        // the server acts on it below.
        altar.inheritanceAnimationTick++;

        if (level.f_46443_) {
            return;
        }

        // Starting from 0, the 100th server tick raises the counter to 100 and triggers finishing.
        if (altar.inheritanceAnimationTick < INHERITANCE_ANIMATION_DURATION_TICKS) {
            return;
        }

        altar.finishInheritanceAnimation();
    }

    private void finishInheritanceAnimation() {
        // 动画结束后执行真正继承。
        if (f_58857_ == null || f_58857_.f_46443_ || !inheritanceAnimationActive) {
            return;
        }

        ItemStack source = getSourceWeapon();
        ItemStack target = getTargetWeapon();
        List<String> selectedSkills = new ArrayList<>(getSelectedSkillIds());
        // Example: 5 selected skills cost 5 - 3 = 2 shards; up to 3 cost 0.
        int echoShardCost = Math.max(0, selectedSkills.size() - BASE_SELECTED_SKILLS);

        boolean success = !source.m_41619_()
                && !target.m_41619_()
                && selectedSkills.size() <= getMaxSelectableSkillCount()
                && getEchoShardCount() >= echoShardCost
                && WeaponInheritanceManager.canInherit(source, target, selectedSkills)
                && WeaponInheritanceManager.inherit(source, target, selectedSkills);

        if (success) {
            // 继承成功后才消耗 sourceWeapon 和回响碎片，避免失败时丢材料。
            source.m_41774_(1);
            if (source.m_41619_()) {
                items.set(SLOT_SOURCE, ItemStack.f_41583_);
            }

            if (echoShardCost > 0) {
                ItemStack echoShardStack = getEchoShardStack();
                echoShardStack.m_41774_(echoShardCost);
                if (echoShardStack.m_41619_()) {
                    items.set(SLOT_ECHO_SHARD, ItemStack.f_41583_);
                }
            }

            // targetWeapon 在继承成功后已经被就地修改，这里只需要清空本轮技能选择。
            selectedSkillIds.clear();
        } else {
            // On failure nothing is used up and the selection is kept, so the player can adjust it
            // and start again.
            LogUtils.getLogger().warn("[Weapon Inheritance] Animation finished, but inheritance failed.");
        }

        inheritanceResultReady = success;
        // The ready time is the current game time on success and -1 otherwise.
        inheritanceResultReadyStartGameTime = success && f_58857_ != null ? f_58857_.m_46467_() : -1L;
        inheritanceAnimationActive = false;
        inheritanceAnimationTick = 0;
        m_6596_();
        syncToClient();
    }

    private void syncToClient() {
        // 让客户端同步动画状态、槽位物品和技能选择。
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        f_58857_.m_7260_(
                f_58858_,
                m_58900_(),
                m_58900_(),
                3
        );
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // Synced data goes through the same load method as saved data, so its clamping and
        // validation apply on the client too.
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // 保存 BlockEntity 数据。
        super.m_183515_(tag);
        if (inheritanceOwner != null) {
            // The owner key is written only when an owner is set; load treats a missing key as no
            // owner.
            tag.m_128362_("InheritanceOwner", inheritanceOwner);
        }

        ContainerHelper.m_18973_(tag, items);

        ListTag selectedSkillsTag = new ListTag();
        for (String skillId : selectedSkillIds) {
            selectedSkillsTag.add(StringTag.m_129297_(skillId));
        }
        tag.m_128365_(SELECTED_SKILLS_TAG, selectedSkillsTag);

        tag.m_128379_(ANIMATION_ACTIVE_TAG, inheritanceAnimationActive);
        tag.m_128405_(ANIMATION_TICK_TAG, inheritanceAnimationTick);
        tag.m_128379_(RESULT_READY_TAG, inheritanceResultReady);
        tag.m_128356_(RESULT_READY_START_TIME_TAG, inheritanceResultReadyStartGameTime);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // 载入 BlockEntity 数据。
        super.m_142466_(tag);

        inheritanceOwner = tag.m_128403_("InheritanceOwner") ? tag.m_128342_("InheritanceOwner") : null;
        // Slots are emptied first, so any slot absent from the tag ends up empty instead of
        // keeping an old stack.
        items.clear();
        ContainerHelper.m_18980_(tag, items);

        selectedSkillIds.clear();
        // 9 = 列表标签，8 = 字符串标签。
        if (tag.m_128425_(SELECTED_SKILLS_TAG, 9)) {
            ListTag selectedSkillsTag = tag.m_128437_(SELECTED_SKILLS_TAG, 8);
            // At most 6 ids are read; empty and repeated ids are skipped.
            for (int i = 0; i < selectedSkillsTag.size() && selectedSkillIds.size() < MAX_SELECTED_SKILLS; i++) {
                String skillId = selectedSkillsTag.m_128778_(i);
                if (skillId == null || skillId.isEmpty() || selectedSkillIds.contains(skillId)) {
                    continue;
                }

                selectedSkillIds.add(skillId);
            }
        }

        inheritanceAnimationActive = tag.m_128471_(ANIMATION_ACTIVE_TAG);
        // The tick is clamped to 0..100, so a stored 150 loads as 100 and -5 loads as 0.
        inheritanceAnimationTick = Math.max(0, Math.min(INHERITANCE_ANIMATION_DURATION_TICKS, tag.m_128451_(ANIMATION_TICK_TAG)));
        inheritanceResultReady = tag.m_128471_(RESULT_READY_TAG);
        inheritanceResultReadyStartGameTime = tag.m_128441_(RESULT_READY_START_TIME_TAG)
                ? tag.m_128454_(RESULT_READY_START_TIME_TAG)
                : -1L;

        // A ready flag without a target weapon is dropped, so the altar cannot claim to hold a
        // result it lacks.
        if (inheritanceResultReady && getTargetWeapon().m_41619_()) {
            inheritanceResultReady = false;
            inheritanceResultReadyStartGameTime = -1L;
        }

        // Runs after the slots are loaded, so the selection is checked against the source weapon
        // that was just read.
        validateSelectedSkills();
    }

    @Override
    public boolean m_271862_(Container destination, int slot, ItemStack stack) {
        // 防止会话进行中、动画中或结果待取时被其他容器逻辑抽走祭坛物品。
        return !AltarSessions.busy(this) && !isInheritanceAnimationActive() && !isInheritanceResultReady();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Container 层的物品放入限制。
        if (AltarSessions.busy(this) || isInheritanceAnimationActive() || isInheritanceResultReady()) {
            return false;
        }

        if (stack.m_41619_()) {
            return false;
        }

        return switch (slot) {
            // Remnants are accepted only as sources; the target must be a weapon, and the shard
            // slot takes only Items.f_220224_.
            case SLOT_SOURCE -> WeaponManager.isWeapon(stack) || LostWeaponRemnant.isRemnant(stack);
            case SLOT_TARGET -> WeaponManager.isWeapon(stack);
            case SLOT_ECHO_SHARD -> stack.m_150930_(Items.f_220224_);
            default -> false;
        };
    }

    @Override
    public Packet m_58483_() {
        // Returns the same packet as getUpdatePacket.
        return getUpdatePacket();
    }
}
