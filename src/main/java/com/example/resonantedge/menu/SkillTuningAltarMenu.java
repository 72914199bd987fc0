/*
 * Lets a player place one weapon on the tuning altar and edit its skill loadout. The client
 * encodes each equip or unequip action as a single button id, and the server decodes it, checks it
 * against the weapon's data, saves the data back onto the stack and marks the altar changed. Equip
 * ids index into the order that getUsableSkills returns, so both sides must build that list from
 * the same weapon. Shift-click only moves a valid weapon into the single altar slot or a stack
 * back out.
 */
package com.example.resonantedge.menu;

import com.example.resonantedge.block.SkillTuningAltarBlockEntity;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.skill.SkillData;
import com.example.resonantedge.weapon.skill.SkillSlotType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for a single weapon slot whose skill loadout is edited through encoded button ids. It has
 * no session ownership, and the weapon is returned on server close to the last player to close it.
 */
public class SkillTuningAltarMenu extends AbstractContainerMenu {
    public static final int ALTAR_SLOT_COUNT = 1;
    public static final int WEAPON_SLOT_X = 18;
    public static final int WEAPON_SLOT_Y = 39;
    public static final int PLAYER_INVENTORY_X = 69;
    public static final int PLAYER_INVENTORY_Y = 169;
    public static final int HOTBAR_Y = 226;

    /**
     * Unequip ids fall between 1000 and 9999 and equip ids start at 10000; the button handler
     * tells them apart by these ranges.
     */
    private static final int UNEQUIP_BASE = 1000;
    private static final int EQUIP_BASE = 10000;

    private final SkillTuningAltarBlockEntity altar;

    public SkillTuningAltarMenu(int windowId, Inventory playerInventory, BlockPos pos) {
        super(ModMenus.SKILL_TUNING_ALTAR.get(), windowId);
        SkillTuningAltarBlockEntity foundAltar = null;
        if (playerInventory.f_35978_.m_9236_().m_7702_(pos) instanceof SkillTuningAltarBlockEntity be) {
            foundAltar = be;
        }
        this.altar = foundAltar;

        if (this.altar != null) {
            m_38897_(new Slot(this.altar, 0, WEAPON_SLOT_X, WEAPON_SLOT_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return SkillTuningAltarMenu.this.altar.isValidWeapon(stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
        }

        addPlayerInventory(playerInventory);
    }

    public SkillTuningAltarBlockEntity getAltar() {
        return altar;
    }

    public ItemStack getWeapon() {
        // Returns an empty stack when there is no altar; otherwise it returns the stack in altar
        // slot 0.
        if (altar == null) return ItemStack.f_41583_;
        return altar.m_8020_(0);
    }

    public WeaponData getWeaponData() {
        ItemStack weapon = getWeapon();
        // Returns null for an empty slot or a non-weapon stack, and getUsableSkills turns that
        // null into an empty list.
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) return null;
        return WeaponManager.getWeaponData(weapon);
    }

    public List<SkillData> getUsableSkills() {
        WeaponData data = getWeaponData();
        if (data == null) return List.of();

        // Unlocked own skills come first in their stored order, then inherited ids that have a
        // usable definition. LinkedHashMap keeps that order, and putIfAbsent lets an own skill win
        // over an inherited one with the same id. Blank and unresolved inherited ids are skipped.
        Map<String, SkillData> result = new LinkedHashMap<>();
        for (SkillData skill : data.getSkills()) {
            if (!skill.isUnlocked()) continue;
            result.put(skill.getId(), skill);
        }
        for (String skillId : data.getInheritedSkillIds()) {
            if (skillId == null || skillId.isEmpty()) continue;
            SkillData definition = data.getUsableSkillDefinition(skillId);
            if (definition == null) continue;
            result.putIfAbsent(skillId, definition);
        }
        return new ArrayList<>(result.values());
    }

    public static int createEquipButtonId(int skillIndex, SkillSlotType type, int slotIndex) {
        // Packs three fields into decimal digits: skill index 2, a type with ordinal 1 and slot 3
        // give 10000 + 200 + 10 + 3 = 10213. Decoding returns the same fields only when the slot
        // index and the ordinal are each below 10.
        return EQUIP_BASE + skillIndex * 100 + type.ordinal() * 10 + slotIndex;
    }

    public static int createUnequipButtonId(SkillSlotType type, int slotIndex) {
        // Uses the same layout without a skill index; ordinal 2 and slot 4 give 1024.
        return UNEQUIP_BASE + type.ordinal() * 10 + slotIndex;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Every action needs the altar, the container's own player check, and a weapon stack that
        // has weapon data.
        if (altar == null || !altar.m_6542_(player)) return false;
        ItemStack weapon = altar.m_8020_(0);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) return false;

        WeaponData data = WeaponManager.getWeaponData(weapon);
        if (data == null) return false;

        if (id >= UNEQUIP_BASE && id < EQUIP_BASE) {
            // Decodes the unequip layout: 1024 leaves 24, which gives type ordinal 2 and slot 4.
            // Unknown ordinals, and slots outside the loadout's capacity for that type, are
            // rejected.
            int encoded = id - UNEQUIP_BASE;
            int typeOrdinal = encoded / 10;
            int slotIndex = encoded % 10;
            SkillSlotType type = getSlotType(typeOrdinal);
            if (type == null || slotIndex < 0 || slotIndex >= data.getSkillLoadout().getMaxSlots(type)) {
                return false;
            }
            boolean changed = data.unequipSkillAt(type, slotIndex);
            if (!changed) return false;
            // Changes are made on the WeaponData object and persist only once they are saved back
            // onto the weapon stack. After that the altar is marked changed and the menu
            // broadcast.
            WeaponManager.saveWeaponData(weapon, data);
            altar.m_6596_();
            m_38946_();
            return true;
        }

        if (id >= EQUIP_BASE) {
            // Decodes 10213 into skill index 2, type ordinal 1 and slot 3. The skill index is
            // looked up in a freshly built usable-skill list.
            int encoded = id - EQUIP_BASE;
            int skillIndex = encoded / 100;
            int remainder = encoded % 100;
            int typeOrdinal = remainder / 10;
            int slotIndex = remainder % 10;
            SkillSlotType type = getSlotType(typeOrdinal);
            List<SkillData> usableSkills = getUsableSkills();
            if (type == null || skillIndex < 0 || skillIndex >= usableSkills.size()) {
                return false;
            }
            SkillData skill = usableSkills.get(skillIndex);
            // The chosen skill must still be usable on this weapon, and its own slot type must
            // equal the decoded type.
            if (skill == null || !data.hasUsableSkill(skill.getId()) || skill.getSlotType() != type) return false;
            // The start slot plus the skill's slot cost must stay within the type's capacity. With
            // 4 slots and a cost of 2, start 2 passes (2 + 2 = 4) but start 3 fails (5).
            if (slotIndex < 0 || slotIndex + skill.getSlotCost() > data.getSkillLoadout().getMaxSlots(type)) {
                return false;
            }
            boolean changed = data.getSkillLoadout().replaceSkill(type, slotIndex, skill.getId(), skill.getSlotCost());
            if (!changed) return false;
            WeaponManager.saveWeaponData(weapon, data);
            altar.m_6596_();
            m_38946_();
            return true;
        }

        // Ids below 1000 do nothing.
        return false;
    }

    private SkillSlotType getSlotType(int ordinal) {
        SkillSlotType[] values = SkillSlotType.values();
        // Maps a decoded ordinal to a slot type, or returns null when it is out of range.
        if (ordinal < 0 || ordinal >= values.length) return null;
        return values[ordinal];
    }

    private void addPlayerInventory(Inventory inventory) {
        // Main inventory indices 9 to 35 sit in three rows starting at y 169, and hotbar indices 0
        // to 8 sit in a row at y 226, all spaced 18 pixels apart.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory,
                        col + row * 9 + 9,
                        PLAYER_INVENTORY_X + col * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, PLAYER_INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Works like the skill altar's transfer but with one altar slot and no ownership or
        // engraving guard. A stack moves from slot 0 to the player slots, or a valid weapon moves
        // into slot 0.
        if (index < 0 || index >= this.f_38839_.size()) {
            return ItemStack.f_41583_;
        }

        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();

        if (index < ALTAR_SLOT_COUNT) {
            if (!m_38903_(original, ALTAR_SLOT_COUNT, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (altar != null && altar.isValidWeapon(original)) {
            if (!m_38903_(original, 0, 1, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }

        if (original.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return copy;
    }

    /**
     * On the server, the weapon is handed back to the player's inventory when the menu closes and no
     * other player still has this altar open.
     */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (player.m_9236_().f_46443_ || altar == null) return;
        // Scans the players in the closing player's level. If any other player has a tuning menu
        // open on this same altar, the weapon stays for them.
        for (Player other : player.m_9236_().m_6907_()) {
            if (other != player && other.f_36096_ instanceof SkillTuningAltarMenu menu && menu.altar == altar) return;
        }

        // Otherwise the weapon is taken out of the altar slot and added to the inventory of the
        // player who is closing.
        for (int slot = 0; slot < ALTAR_SLOT_COUNT; slot++) {
            ItemStack stack = altar.m_8016_(slot);
            if (!stack.m_41619_()) {
                player.m_150109_().m_150079_(stack);
            }
        }
        altar.m_6596_();
    }

    @Override
    public boolean m_6875_(Player player) {
        // There is no ownership check here: validity depends only on the altar existing and on its
        // own check for this player.
        return altar != null && altar.m_6542_(player);
    }
}
