/*
 * Drives the inheritance altar screen. It has three altar slots (source weapon or remnant, target
 * weapon, and shards of Items.f_220224_), followed by 27 inventory slots and 9 hotbar slots. Two
 * data slots carry a bitmask of selected skills and a flag saying whether inheritance can run.
 * updateMenuState recomputes both whenever an altar slot changes, a button is handled, a stack is
 * shift-moved, or m_38946_ runs while the level's f_46443_ is unset. Most interactions first ask
 * AltarSessions whether this menu owns the altar, and closing the owning menu hands the altar's
 * items back unless the inheritance animation is running.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.block.InheritanceAltarBlockEntity;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;
import com.example.resonantedge.weapon.inheritance.WeaponInheritanceManager;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InheritanceAltarMenu extends AbstractContainerMenu {
    public static final int ALTAR_SLOT_COUNT = 3;
    public static final int SKILL_BUTTON_BASE = 100;
    public static final int INHERIT_BUTTON_ID = 200;

    public static final int SOURCE_SLOT_X = 80;
    public static final int SOURCE_SLOT_Y = 35;
    public static final int TARGET_SLOT_X = 204;
    public static final int TARGET_SLOT_Y = 35;
    public static final int ECHO_SHARD_SLOT_X = 60;
    public static final int ECHO_SHARD_SLOT_Y = 133;

    public static final int PLAYER_INVENTORY_X = 70;
    public static final int PLAYER_INVENTORY_Y = 166;
    public static final int HOTBAR_Y = 224;

    /**
     * Altar slots take indices 0–2, the main inventory 3–29 and the hotbar 30–38; each END value
     * is exclusive.
     */
    private static final int PLAYER_INVENTORY_START = ALTAR_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_START = PLAYER_INVENTORY_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private final InheritanceAltarBlockEntity altar;
    /**
     * Both are registered through m_38895_ in the constructor; isSkillSelected,
     * getSelectedSkillCount and isInheritanceAvailable read only these values.
     */
    private final DataSlot selectedSkillMask = DataSlot.m_39401_();
    private final DataSlot inheritanceAvailable = DataSlot.m_39401_();

    public InheritanceAltarMenu(int containerId, Inventory playerInventory, BlockPos altarPos) {
        super(ModMenus.INHERITANCE_ALTAR.get(), containerId);

        InheritanceAltarBlockEntity foundAltar = null;
        // altar stays null when the block entity at altarPos is not an
        // InheritanceAltarBlockEntity; no altar slots are then added, and every ownership check
        // fails.
        if (playerInventory.f_35978_.m_9236_().m_7702_(altarPos) instanceof InheritanceAltarBlockEntity inheritanceAltar) {
            foundAltar = inheritanceAltar;
        }
        this.altar = foundAltar;
        // The claim is made before any slots exist. If another live menu already holds this altar,
        // owns is false for this menu whenever the level's f_46443_ is unset, and this menu stays
        // blocked.
        AltarSessions.claim(this.altar, this, playerInventory.f_35978_);

        m_38895_(this.selectedSkillMask);
        m_38895_(this.inheritanceAvailable);
        this.selectedSkillMask.m_6422_(this.buildSelectedSkillMask());
        this.inheritanceAvailable.m_6422_(this.canPerformInheritance() ? 1 : 0);

        if (this.altar != null) {
            this.m_38897_(new Slot(this.altar, 0, SOURCE_SLOT_X, SOURCE_SLOT_Y) {
                public boolean m_5857_(ItemStack stack) {
                    // The source slot holds a single remnant or weapon; its m_6654_ override
                    // recomputes the synced state after each change.
                    return LostWeaponRemnant.isRemnant(stack) || WeaponManager.isWeapon(stack);
                }

                public int m_6641_() {
                    return 1;
                }

                public void m_6654_() {
                    super.m_6654_();
                    InheritanceAltarMenu.this.updateMenuState();
                }
            });

            this.m_38897_(new Slot(this.altar, 1, TARGET_SLOT_X, TARGET_SLOT_Y) {
                public boolean m_5857_(ItemStack stack) {
                    return WeaponManager.isWeapon(stack);
                }

                public int m_6641_() {
                    return 1;
                }

                public void m_6654_() {
                    super.m_6654_();
                    InheritanceAltarMenu.this.updateMenuState();
                }
            });

            this.m_38897_(new Slot(this.altar, 2, ECHO_SHARD_SLOT_X, ECHO_SHARD_SLOT_Y) {
                public boolean m_5857_(ItemStack stack) {
                    // The shard slot takes only Items.f_220224_ and holds up to 64 of them.
                    return stack.m_150930_(Items.f_220224_);
                }

                public int m_6641_() {
                    return 64;
                }

                public void m_6654_() {
                    super.m_6654_();
                    InheritanceAltarMenu.this.updateMenuState();
                }
            });
        }

        // The player slots are added after the altar slots so that their indices match the
        // constants above.
        this.addPlayerInventory(playerInventory);
    }

    public List<String> getAvailableSkillIds() {
        if (this.altar == null) {
            return Collections.emptyList();
        }
        return this.altar.getAvailableSkillIds();
    }

    /**
     * The name is looked up first among the source weapon's skills, then in
     * SkillManager.getWoodenSwordSkill, and falls back to the raw id; a null or empty id shows
     * "-".
     */
    public String getSkillDisplayName(String skillId) {
        if (skillId == null || skillId.isEmpty()) {
            return "-";
        }

        if (this.altar != null) {
            ItemStack source = this.altar.getSourceWeapon();
            if (!source.m_41619_()) {
                WeaponData weaponData = WeaponManager.getWeaponData(source);
                if (weaponData != null) {
                    SkillData skill = weaponData.getSkill(skillId);
                    if (skill != null) {
                        return skill.getName();
                    }
                }
            }
        }

        SkillData woodenSkill = SkillManager.getWoodenSwordSkill(skillId);
        if (woodenSkill != null) {
            return woodenSkill.getName();
        }

        return skillId;
    }

    public boolean isSkillSelected(int skillIndex) {
        // The mask uses only bits 0–30, so indices of 31 or more always read as unselected; a mask
        // of 5 means indices 0 and 2 are selected and a count of 2.
        if (skillIndex < 0 || skillIndex >= 31) {
            return false;
        }
        int mask = this.selectedSkillMask.m_6501_();
        return (mask & (1 << skillIndex)) != 0;
    }

    public int getSelectedSkillCount() {
        return Integer.bitCount(this.selectedSkillMask.m_6501_());
    }

    public int getEchoShardCount() {
        if (this.altar == null) {
            return 0;
        }
        return this.altar.getEchoShardCount();
    }

    public int getMaxSelectableSkillCount() {
        if (this.altar == null) {
            // With no altar, 3 is reported as the limit.
            return 3;
        }
        return this.altar.getMaxSelectableSkillCount();
    }

    public int getRequiredEchoShardCount() {
        if (this.altar == null) {
            return 0;
        }
        return this.altar.getRequiredEchoShardCount();
    }

    public boolean isInheritanceAvailable() {
        return this.inheritanceAvailable.m_6501_() == 1;
    }

    /**
     * Ids 100–199 toggle the available skill at position id − 100, so 102 toggles the third one,
     * and 200 starts the inheritance animation. Any other id, or a skill index past the end of the
     * list, returns false. After either action the state is recomputed before m_38946_.
     */
    public boolean m_6366_(Player player, int id) {
        if (!AltarSessions.owns(this.altar, this, player)) {
            return false;
        }
        if (this.altar == null) {
            return false;
        }

        if (!this.altar.m_6542_(player)) {
            return false;
        }

        if (id == INHERIT_BUTTON_ID) {
            boolean started = this.altar.startInheritanceAnimation(player);
            this.updateMenuState();
            this.m_38946_();
            return started;
        }

        if (id >= SKILL_BUTTON_BASE && id < INHERIT_BUTTON_ID) {
            int skillIndex = id - SKILL_BUTTON_BASE;
            List<String> availableSkills = this.altar.getAvailableSkillIds();
            if (skillIndex < 0 || skillIndex >= availableSkills.size()) {
                return false;
            }

            String skillId = availableSkills.get(skillIndex);
            boolean success = this.altar.toggleSkillSelection(skillId);
            this.updateMenuState();
            this.m_38946_();
            return success;
        }

        return false;
    }

    private boolean canPerformInheritance() {
        if (this.altar == null) {
            return false;
        }

        ItemStack source = this.altar.getSourceWeapon();
        ItemStack target = this.altar.getTargetWeapon();

        if (source.m_41619_() || target.m_41619_()) {
            return false;
        }

        // All three must hold: no more skills selected than the limit, enough shards for the
        // selection, and WeaponInheritanceManager.canInherit accepting the pair with the selected
        // skills.
        List<String> selectedSkills = new ArrayList<>(this.altar.getSelectedSkillIds());
        return selectedSkills.size() <= this.altar.getMaxSelectableSkillCount()
                && this.altar.hasEnoughEchoShardsForSelection()
                && WeaponInheritanceManager.canInherit(source, target, selectedSkills);
    }

    private void updateMenuState() {
        this.selectedSkillMask.m_6422_(this.buildSelectedSkillMask());
        this.inheritanceAvailable.m_6422_(this.canPerformInheritance() ? 1 : 0);
    }

    private int buildSelectedSkillMask() {
        if (this.altar == null) {
            return 0;
        }

        List<String> available = this.altar.getAvailableSkillIds();
        int mask = 0;
        // Bit i stands for position i of getAvailableSkillIds; skills after the 31st never enter
        // the mask, so the screen sees them as unselected.
        int limit = Math.min(available.size(), 31);
        for (int i = 0; i < limit; i++) {
            if (this.altar.isSkillSelected(available.get(i))) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    public void m_38946_() {
        // The state is recomputed only when the altar has a level whose f_46443_ is unset, and
        // this happens before super.m_38946_ runs.
        if (this.altar != null && this.altar.m_58904_() != null && !this.altar.m_58904_().f_46443_) {
            this.updateMenuState();
        }
        super.m_38946_();
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(
                        inventory,
                        column + row * 9 + 9,
                        PLAYER_INVENTORY_X + column * 18,
                        PLAYER_INVENTORY_Y + row * 18
                ));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(
                    inventory,
                    column,
                    PLAYER_INVENTORY_X + column * 18,
                    HOTBAR_Y
            ));
        }
    }

    public void m_6877_(Player player) {
        // Ownership is read before release because release drops the entry, after which owns could
        // no longer report it.
        boolean owned = AltarSessions.owns(this.altar, this, player);
        AltarSessions.release(this.altar, this);
        if (!owned) {
            super.m_6877_(player);
            return;
        }

        super.m_6877_(player);
        if (!player.m_9236_().f_46443_ && this.altar != null) {
            // While the animation runs, the items stay in the altar and are only marked changed
            // through m_6596_.
            if (this.altar.isInheritanceAnimationActive()) {
                this.altar.m_6596_();
                return;
            }

            this.altar.cancelInheritanceForMenuClose();
            // Otherwise the pending inheritance is cancelled, and each non-empty stack taken out
            // of the three altar slots is offered to the player's inventory through m_150079_.
            for (int slotIndex = 0; slotIndex < ALTAR_SLOT_COUNT; slotIndex++) {
                ItemStack stack = this.altar.m_8016_(slotIndex);
                if (!stack.m_41619_()) {
                    player.m_150109_().m_150079_(stack);
                }
            }
            this.altar.m_6596_();
        }
    }

    public boolean m_6875_(Player player) {
        if (!AltarSessions.owns(this.altar, this, player)) {
            return false;
        }

        if (this.altar == null) {
            return false;
        }

        return this.altar.m_6542_(player);
    }

    public void m_150399_(int slotId, int dragType, ClickType clickType, Player player) {
        if (!AltarSessions.owns(this.altar, this, player)) {
            return;
        }
        // The ownership check returns before this point when altar is null, so this dereference
        // only runs with an altar; clicks are ignored while the animation runs.
        if (this.altar.isInheritanceAnimationActive()) {
            return;
        }

        super.m_150399_(slotId, dragType, clickType, player);
    }

    /**
     * Shift-move routing: altar slots empty into the player range 3–38 with the reverse flag set;
     * Items.f_220224_ goes to slot 2; weapons and remnants try slot 0 and then slot 1; other items
     * move between the main inventory and the hotbar. Any stage that fails returns an empty stack.
     */
    public ItemStack m_7648_(Player player, int index) {
        if (!AltarSessions.owns(this.altar, this, player)) {
            return ItemStack.f_41583_;
        }

        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack moved = stack.m_41777_();

        if (index < ALTAR_SLOT_COUNT) {
            if (!this.m_38903_(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (stack.m_150930_(Items.f_220224_)) {
            if (!this.m_38903_(stack, 2, 3, false)) {
                return ItemStack.f_41583_;
            }
        } else if (LostWeaponRemnant.isRemnant(stack) || WeaponManager.isWeapon(stack)) {
            if (!this.m_38903_(stack, 0, 1, false)
                    && !this.m_38903_(stack, 1, 2, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index >= PLAYER_INVENTORY_START && index < PLAYER_INVENTORY_END) {
            if (!this.m_38903_(stack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index >= HOTBAR_START && index < HOTBAR_END) {
            if (!this.m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.f_41583_;
            }
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // When the stack count did not change, nothing moved, and an empty stack is returned
        // without calling m_142406_.
        if (stack.m_41613_() == moved.m_41613_()) {
            return ItemStack.f_41583_;
        }

        // m_142406_ receives the remaining stack, the synced state is refreshed, and the copy
        // taken before the move is returned.
        slot.m_142406_(player, stack);
        this.updateMenuState();
        return moved;
    }

    public InheritanceAltarBlockEntity getAltar() {
        return this.altar;
    }
}
