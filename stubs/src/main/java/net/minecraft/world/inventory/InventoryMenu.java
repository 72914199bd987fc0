// Stand-in for Minecraft net.minecraft.world.inventory.InventoryMenu (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu: 0 craft result, 1-4 craft grid, 5-8 armour (head first), 9-35 main,
 * 36-44 hotbar, 45 offhand. The 2x2 grid holds items but crafts nothing in the stand-in.
 */
public class InventoryMenu extends AbstractContainerMenu {
    /** BLOCK_ATLAS */
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    private final SimpleContainer craftSlots = new SimpleContainer(5);
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        m_38897_(new Slot(craftSlots, 0, 154, 28) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 4; i++) m_38897_(new Slot(craftSlots, 1 + i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        for (int i = 0; i < 4; i++) {
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override public int m_6641_() { return 1; }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override public boolean m_6875_(Player player) { return true; }

    /** Grid, armour and offhand go to main + hotbar; main goes to the hotbar and back. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        boolean moved;
        if (index < 9 || index == 45) moved = m_38903_(stack, 9, 45, false);
        else if (index < 36) moved = m_38903_(stack, 36, 45, false);
        else moved = m_38903_(stack, 9, 36, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    /** The grid's items go back to the player when the menu closes. */
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 1; i < 5; i++) {
            ItemStack stack = craftSlots.m_8016_(i);
            if (!stack.m_41619_()) owner.m_150109_().m_150079_(stack);
        }
    }
}
