// Stand-in for Minecraft net.minecraft.world.inventory.AbstractContainerMenu (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots over containers, int data slots and the stack held on the cursor. Clicks support
 * PICKUP, QUICK_MOVE and SWAP; the other click types change nothing here.
 */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    @Nullable private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** setSynchronizer */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        m_38946_();
    }

    /** broadcastChanges: reports changed slots and data slots to the synchronizer, if any */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                ItemStack copy = now.m_41777_();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.m_142074_(this, i, copy);
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            if (data.m_39409_() && synchronizer != null) synchronizer.m_142145_(this, i, data.m_6501_());
        }
    }

    /** setItem: client side, a slot's stack as sent by the server */
    public void m_182406_(int slot, int stateId, ItemStack stack) { m_38853_(slot).m_5852_(stack); }
    /** setData: client side, a data slot's value as sent by the server */
    public void m_7511_(int id, int value) { dataSlots.get(id).m_6422_(value); }

    /** stillValid */
    public abstract boolean m_6875_(Player player);
    /** quickMoveStack: shift-click; returns what moved, EMPTY to stop */
    public abstract ItemStack m_7648_(Player player, int index);
    /** clickMenuButton */
    public boolean m_6366_(Player player, int id) { return false; }

    /** removed: the cursor stack goes back to the player's inventory */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /** clicked */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        switch (type) {
            case QUICK_MOVE -> {
                if (!slot.m_8010_(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            }
            case PICKUP -> pickup(slot, button, player);
            case SWAP -> {
                Inventory inventory = player.m_150109_();
                ItemStack hotbar = inventory.m_8020_(button);
                ItemStack inSlot = slot.m_7993_();
                if (!hotbar.m_41619_() && !slot.m_5857_(hotbar)) return;
                if (!inSlot.m_41619_() && !slot.m_8010_(player)) return;
                inventory.m_6836_(button, inSlot);
                slot.m_5852_(hotbar);
            }
            default -> { }
        }
    }

    /** Left click (button 0) moves whole stacks, right click (1) halves or places one. */
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (inSlot.m_41619_() || !slot.m_8010_(player)) return;
            int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.m_6201_(amount);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                int room = slot.m_5866_(carried) - inSlot.m_41613_();
                int amount = Math.min(button == 0 ? carried.m_41613_() : 1, room);
                if (amount <= 0) return;
                if (inSlot.m_41619_()) slot.m_5852_(carried.m_41620_(amount));
                else { inSlot.m_41769_(amount); carried.m_41774_(amount); slot.m_6654_(); }
                if (carried.m_41619_()) carried = ItemStack.f_41583_;
            } else if (carried.m_41613_() <= slot.m_5866_(carried) && slot.m_8010_(player)) {
                ItemStack previous = inSlot;
                slot.m_5852_(carried);
                carried = previous;
            }
        }
    }

    /**
     * moveItemStackTo: merges stack into slots [start, end) (from the end when reverse), first into
     * matching stacks, then into empty slots that accept it. True if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int max = slot.m_5866_(target);
                    int amount = Math.min(stack.m_41613_(), max - target.m_41613_());
                    if (amount > 0) {
                        target.m_41769_(amount);
                        stack.m_41774_(amount);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int amount = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                slot.m_5852_(stack.m_41620_(amount));
                moved = true;
            }
        }
        return moved;
    }
}
