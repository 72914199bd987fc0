/*
 * Holds at most one weapon item as a single-slot container and keeps clients in sync with it. Each
 * change to the slot goes through m_6596_, which marks the entity changed and, on the server,
 * sends a block update. That update lets the update tag and packet carry the current weapon to
 * clients. The weapon is written under a Weapon key in m_183515_ and read back by m_142466_, which
 * also applies the client-side data packet.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.weapon.core.WeaponManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SkillTuningAltarBlockEntity extends BlockEntity implements Container {

    public static final int SLOT_COUNT = 1;
    /**
     * Slot 0's content; an empty stack stands for no weapon, so the field itself is never null.
     */
    private ItemStack weapon = ItemStack.f_41583_;

    public SkillTuningAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SKILL_TUNING_ALTAR.get(), pos, state);
    }

    /**
     * Null and empty stacks are rejected before WeaponManager is asked, so only real items reach
     * that check.
     */
    public boolean isValidWeapon(ItemStack stack) {
        return stack != null && !stack.m_41619_() && WeaponManager.isWeapon(stack);
    }

    @Override
    public int m_6643_() {
        return SLOT_COUNT;
    }

    @Override
    public boolean m_7983_() {
        return this.weapon.m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        if (slot != 0) return ItemStack.f_41583_;
        return weapon;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        // Any other slot index, an empty slot or a non-positive count returns an empty stack
        // without marking changes.
        if (slot != 0 || weapon.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack result = weapon.m_41620_(count);
        // Splitting can drain the held stack to zero; swapping in the shared empty stack keeps
        // m_7983_ and saving consistent.
        if (weapon.m_41619_()) weapon = ItemStack.f_41583_;
        this.m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (slot != 0) return ItemStack.f_41583_;
        // Hands back the held stack itself and leaves the slot empty, so the caller holds the item
        // afterwards.
        ItemStack result = weapon;
        weapon = ItemStack.f_41583_;
        this.m_6596_();
        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot != 0) return;
        // Empty stacks are accepted so the slot can be cleared here; any other item is silently
        // ignored unless it passes isValidWeapon.
        if (stack.m_41619_() || isValidWeapon(stack)) {
            weapon = stack;
            // The slot holds one item, so a stack of 3 is trimmed to count 1.
            if (weapon.m_41613_() > 1) weapon.m_41764_(1);
            this.m_6596_();
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while placed in a level and within a squared distance of 64 from the block
        // centre, 8 blocks; a player 7 blocks east gives 49 and passes.
        if (this.f_58857_ == null) return false;
        return player.m_20275_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        weapon = ItemStack.f_41583_;
        this.m_6596_();
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // Only the server sends block updates; passing the current state as both old and new state
        // just triggers the resync.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The full saved data, weapon included, becomes the update tag sent to clients.
        return this.m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // A packet without a tag leaves the client copy as it was.
        if (tag != null) this.m_142466_(tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty slot writes no Weapon entry, which m_142466_ reads back as empty.
        if (!weapon.m_41619_()) {
            CompoundTag weaponTag = new CompoundTag();
            weapon.m_41739_(weaponTag);
            tag.m_128365_("Weapon", weaponTag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Weapon entry clears the slot, so a loaded tag fully replaces what was held.
        if (tag.m_128425_("Weapon", 10)) {
            weapon = ItemStack.m_41712_(tag.m_128469_("Weapon"));
        } else {
            weapon = ItemStack.f_41583_;
        }
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
