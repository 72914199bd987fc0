// Stand-in for Minecraft net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** A screen over a menu: centred image, slots, labels, hovered slot. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176, f_97727_ = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_ = 8, f_97729_ = 6;
    /** inventoryLabelX, inventoryLabelY */
    protected int f_97730_ = 8, f_97731_ = 166 - 94;
    /** leftPos, topPos */
    protected int f_97735_, f_97736_;
    /** hoveredSlot */
    @Nullable protected Slot f_97734_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = inventory.m_5446_();
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public T m_6262_() {
        return f_97732_;
    }

    /** render: background, widgets, labels, then records the hovered slot */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Minecraft also draws slot items, highlights and the carried stack here; this stub draws
        // none of them.
        f_97734_ = findSlot(mouseX, mouseY);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0f);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the hovered slot's item tooltip */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Minecraft also needs an empty carried stack before it shows this tooltip.
        if (f_97734_ != null && f_97734_.m_6657_()) graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
    }

    /** containerTick */
    protected void m_181908_() {
    }

    @Override
    public void m_86600_() {
        // Minecraft skips containerTick and closes the container when the player is dead; this
        // stub always runs it.
        super.m_86600_();
        m_181908_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only records the slot; Minecraft's slot clicking and dragging are absent here.
        f_97734_ = findSlot(mouseX, mouseY);
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** onClose: the player closes the menu, then the screen goes */
    @Override
    public void m_7379_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    /** Forge: getGuiLeft */
    public int getGuiLeft() { return f_97735_; }
    /** Forge: getGuiTop */
    public int getGuiTop() { return f_97736_; }
    /** Forge: getXSize */
    public int getXSize() { return f_97726_; }
    /** Forge: getYSize */
    public int getYSize() { return f_97727_; }

    /** Forge: getSlotUnderMouse */
    @Nullable
    public Slot getSlotUnderMouse() {
        return f_97734_;
    }

    @Nullable
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            double sx = mouseX - f_97735_ - slot.f_40220_, sy = mouseY - f_97736_ - slot.f_40221_;
            // Inactive slots are not skipped, unlike Minecraft.
            if (sx >= -1 && sy >= -1 && sx < 17 && sy < 17) return slot;
        }
        return null;
    }
}
