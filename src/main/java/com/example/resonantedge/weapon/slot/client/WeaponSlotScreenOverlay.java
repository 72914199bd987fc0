/*
 * Client handlers for the player inventory and creative inventory screens. After such a screen
 * renders, the designated weapon's slot gets a mark. A shift-right-click on a valid weapon in the
 * player's own inventory is cancelled and sent to the server as an InteractWeaponSlotPacket.
 * Weapon tooltips gain computed totals, designation lines and a hint on how to designate.
 * Designation state is only read here through WeaponSlotManager, never changed locally.
 */
package com.example.resonantedge.weapon.slot.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.progression.WeaponDurabilityHandler;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT)
public final class WeaponSlotScreenOverlay {
    private WeaponSlotScreenOverlay() {
    }

    @SubscribeEvent
    public static void onRenderInventory(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        // Other container screens are skipped even though they pass the AbstractContainerScreen
        // check.
        if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        for (Slot slot : screen.m_6262_().f_38839_) {
            // Only slots backed by the player's own inventory object count, so a matching stack in
            // another container's slot gets no mark.
            if (slot.f_40218_ != player.m_150109_() || !WeaponSlotManager.isDesignatedWeapon(player, slot.m_7993_())) {
                continue;
            }

            // Slot positions are relative to the screen's GUI origin, so adding it gives the
            // on-screen top-left that DesignatedWeaponMark expects.
            int x = screen.getGuiLeft() + slot.f_40220_;
            int y = screen.getGuiTop() + slot.f_40221_;
            DesignatedWeaponMark.render(graphics, x, y, WeaponSlotManager.isDesignatedWeaponHeld(player));
        }
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Shift + right click on an inventory weapon designates it
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen) || event.getButton() != 1 || !Screen.m_96638_()) {
            return;
        }
        if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The handler returns while the menu's m_142621_ stack is non-empty, so the click then
        // reaches the screen as usual.
        if (player == null || !screen.m_6262_().m_142621_().m_41619_()) {
            return;
        }

        Slot slot = screen.getSlotUnderMouse();
        // The slot must belong to the player's inventory, have an index WeaponSlotManager accepts,
        // and hold a valid weapon; if any check fails, the click is left to the screen.
        if (slot == null || slot.f_40218_ != player.m_150109_() || !WeaponSlotManager.isInventoryWeaponIndex(slot.getSlotIndex()) || !WeaponSlotManager.isValidWeapon(slot.m_7993_())) {
            return;
        }

        // Cancelling stops the screen from also handling the right click. The server gets the slot
        // index and stack and decides the result.
        event.setCanceled(true);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(slot.getSlotIndex(), slot.m_7993_()));
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !WeaponSlotManager.isValidWeapon(event.getItemStack())) {
            return;
        }

        ItemStack stack = event.getItemStack();
        WeaponData data = WeaponManager.getWeaponData(stack);
        // Totals appear only for valid weapons that have WeaponData and are SwordItem instances;
        // the designation lines below are still added without them.
        if (data != null && stack.m_41720_() instanceof SwordItem sword) {
            // For example, m_43299_ returning 6.0 with a total attack level of 5 gives 1.0 + 6.0 +
            // 0.5 = 7.5, shown as "7.5".
            double attack = 1.0 + sword.m_43299_() + data.getTotalAttackPowerLevel() * 0.10F;
            int durability = WeaponDurabilityHandler.getEffectiveMaxDurability(stack);
            // The multiplier's part above 1 becomes a percentage: 1.25 gives 25, formatted with no
            // decimals.
            double power = (data.getSkillPowerMultiplier() - 1.0) * 100.0;
            event.getToolTip().add(Component.m_237119_());
            event.getToolTip().add(Component.m_237115_("ui.resonantedge.item.total_header").m_130940_(ChatFormatting.DARK_AQUA));
            event.getToolTip().add(Component.m_237110_(
                    "ui.resonantedge.item.total_attack",
                    String.format(Locale.ROOT, "%.1f", attack)
            ).m_130940_(ChatFormatting.AQUA));
            event.getToolTip().add(Component.m_237110_("ui.resonantedge.item.total_durability", durability).m_130940_(ChatFormatting.BLUE));
            event.getToolTip().add(Component.m_237110_(
                    "ui.resonantedge.item.total_power",
                    String.format(Locale.ROOT, "%.0f", power),
                    data.getTotalSkillPowerLevel()
            ).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        // Three translated lines mark the designated weapon and describe it.
        if (WeaponSlotManager.isDesignatedWeapon(player, event.getItemStack())) {
            event.getToolTip().add(Component.m_237113_(UiText.tr("ui.resonantedge.designated")).m_130940_(ChatFormatting.AQUA));
            event.getToolTip().add(Component.m_237113_(UiText.tr("ui.resonantedge.designated_active")).m_130940_(ChatFormatting.GRAY));
            event.getToolTip().add(Component.m_237113_(UiText.tr("ui.resonantedge.designated_passive")).m_130940_(ChatFormatting.GRAY));
        }
        // The hint depends on the open screen, not on the stack, so it also shows on an already
        // designated weapon and never appears in other screens.
        if (Minecraft.m_91087_().f_91080_ instanceof InventoryScreen || Minecraft.m_91087_().f_91080_ instanceof CreativeModeInventoryScreen) {
            event.getToolTip().add(Component.m_237113_(UiText.tr("ui.resonantedge.designation_hint")).m_130940_(ChatFormatting.YELLOW));
        }
    }
}
