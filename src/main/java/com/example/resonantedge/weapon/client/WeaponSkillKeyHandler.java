/*
 * Turns client key, mouse-button and scroll input into a selected active skill slot and into
 * requests sent to the server. A tap of the SELECT binding cycles selectedSkillSlot forward
 * through getSelectableActiveSlots. Holding SELECT past G_HOLD_THRESHOLD_MS, or scrolling during
 * the hold, counts as menu use, and onMouseScroll then steps the selection instead. ACTIVATE sends
 * ActivateWeaponSkillPacket for the selected slot, and F8 sends DebugWeaponProgressPacket. The
 * press, release, scroll and tick handlers share gHeld, gPressStartMillis and gScrolledWhileHeld,
 * and clear them whenever f_91080_ is non-null or m_91302_() is false, so a hold never survives
 * those states.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.DebugWeaponProgressPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillSlotType;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WeaponSkillKeyHandler {
    private WeaponSkillKeyHandler() {}

    // Client-local active skill cursor; it only selects which synced active skill to request.
    private static int selectedSkillSlot = 0;
    /**
     * A press released sooner than this without scrolling counts as a tap: a 120 ms press cycles
     * the selection, while a 200 ms press only ends the hold.
     */
    private static final long G_HOLD_THRESHOLD_MS = 180L;
    private static boolean gHeld = false;
    private static long gPressStartMillis = 0L;
    /**
     * Set by onMouseScroll so that a hold with scrolling counts as menu use however short it was,
     * and its release does not also cycle the selection.
     */
    private static boolean gScrolledWhileHeld = false;

    public static int getSelectedSkillSlot() {
        return selectedSkillSlot;
    }

    /**
     * True only while SELECT is held, f_91080_ is null and m_91302_() holds, and either a scroll
     * happened or the hold reached the threshold; a 100 ms hold with no scroll gives false.
     */
    public static boolean isSelectionMenuOpen() {
        if (!gHeld || Minecraft.m_91087_().f_91080_ != null || !Minecraft.m_91087_().m_91302_()) {
            return false;
        }
        if (gScrolledWhileHeld) {
            return true;
        }
        return (System.currentTimeMillis() - gPressStartMillis) >= G_HOLD_THRESHOLD_MS;
    }

    public static boolean isGHeld() {
        return gHeld;
    }

    /**
     * Keeps selectedSkillSlot on a usable slot, falling back to 0 when nothing is selectable and
     * otherwise to the first selectable slot; with selectable [1, 3], a stored 2 becomes 1.
     */
    public static void validateSelection(LocalPlayer player) {
        List<Integer> selectableSlots = getSelectableActiveSlots(player);
        if (selectableSlots.isEmpty()) {
            selectedSkillSlot = 0;
            return;
        }
        if (!selectableSlots.contains(selectedSkillSlot)) {
            selectedSkillSlot = selectableSlots.get(0);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Keyboard selection cycles visible active skills; the activate key sends the activation packet.
        handleInput(
            event.getAction(),
            WeaponKeys.SELECT.m_90832_(event.getKey(), event.getScanCode()),
            WeaponKeys.ACTIVATE.m_90832_(event.getKey(), event.getScanCode()),
            event.getKey() == GLFW.GLFW_KEY_F8
        );
    }

    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton.Post event) {
        // Mouse buttons use the same logic as keys.
        handleInput(
            event.getAction(),
            WeaponKeys.SELECT.m_90830_(event.getButton()),
            WeaponKeys.ACTIVATE.m_90830_(event.getButton()),
            false
        );
    }

    /**
     * Ends a hold at each tick end when there is no player, f_91080_ is set or m_91302_() is
     * false, so the hold menu closes even when no further input arrives.
     */
    @SubscribeEvent
    public static void resetSelectionInput(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || !mc.m_91302_()) {
            gHeld = false;
            gScrolledWhileHeld = false;
        }
    }

    /**
     * select, activate and debug are tested in that order, so an input matching both SELECT and
     * ACTIVATE is handled only as select; select reacts to press and release, the others only to
     * press.
     */
    private static void handleInput(int action, boolean select, boolean activate, boolean debug) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Block skill input while a screen is open or the window is inactive.
        if (minecraft.f_91080_ != null || !minecraft.m_91302_()) {
            gHeld = false;
            gScrolledWhileHeld = false;
            return;
        }
        LocalPlayer player = minecraft.f_91074_;
        if (select) {
            if (action == GLFW.GLFW_PRESS) {
                gHeld = true;
                // Starting the timer and re-validating on press means the hold menu opens on a
                // valid slot.
                gPressStartMillis = System.currentTimeMillis();
                gScrolledWhileHeld = false;
                if (player != null) {
                    validateSelection(player);
                }
                return;
            }
            if (action == GLFW.GLFW_RELEASE) {
                long heldMillis = System.currentTimeMillis() - gPressStartMillis;
                // Press at t=1000 and release at t=1100 with no scroll gives heldMillis 100 < 180,
                // a tap that cycles; release at t=1200 gives 200, which only ends the hold.
                boolean usedHoldSelection = gScrolledWhileHeld || heldMillis >= G_HOLD_THRESHOLD_MS;
                gHeld = false;
                gScrolledWhileHeld = false;
                if (!usedHoldSelection && player != null) {
                    cycleSelectedActiveSkill(player);
                }
                return;
            }
            return;
        }

        // The activate key only sends an activation request for the selected slot.
        if (action != GLFW.GLFW_PRESS) {
            return;
        }
        if (player == null) {
            return;
        }
        if (activate) {
            // Re-validated before sending because the loadout may have changed since selection;
            // the packet carries the slot index, not the skill id.
            validateSelection(player);
            if (!hasSelectedActiveSkill(player)) {
                return;
            }
            // Without the designated weapon held, the hint goes to m_5661_ with true and no packet
            // is sent.
            if (!canActivateActiveSkill(player)) {
                player.m_5661_(Component.m_237113_(UiText.tr("ui.resonantedge.active_hold_hint")), true);
                return;
            }
            WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(selectedSkillSlot));
            return;
        }

        // F8 sends the debug progression request.
        if (debug && DebugWeaponProgressPacket.canUse(player)) {
            WeaponNetwork.CHANNEL.sendToServer(new DebugWeaponProgressPacket());
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!gHeld || Minecraft.m_91087_().f_91080_ != null || !Minecraft.m_91087_().m_91302_()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        double scrollDelta = event.getScrollDelta();
        if (scrollDelta == 0.0D) {
            return;
        }

        gScrolledWhileHeld = true;
        // Canceling keeps the scroll from reaching later handlers while it drives the selection.
        event.setCanceled(true);
        // A negative delta moves to the next selectable slot, a positive one to the previous.
        int step = scrollDelta < 0.0D ? 1 : -1;
        moveSelectedActiveSkill(player, step);
    }

    /**
     * Wraps at the end: with selectable [0, 2, 3] and current 3, index (2 + 1) % 3 = 0 gives slot
     * 0; a current slot not in the list jumps to the first entry instead of advancing.
     */
    private static void cycleSelectedActiveSkill(LocalPlayer player) {
        // Tap G cycles forward through the selectable active skill slots.
        List<Integer> selectableSlots = getSelectableActiveSlots(player);
        if (selectableSlots.isEmpty()) {
            selectedSkillSlot = 0;
            return;
        }

        int currentIndex = selectableSlots.indexOf(selectedSkillSlot);
        if (currentIndex < 0) {
            selectedSkillSlot = selectableSlots.get(0);
            return;
        }

        int nextIndex = (currentIndex + 1) % selectableSlots.size();
        selectedSkillSlot = selectableSlots.get(nextIndex);
    }

    private static void moveSelectedActiveSkill(LocalPlayer player, int step) {
        List<Integer> selectableSlots = getSelectableActiveSlots(player);
        if (selectableSlots.isEmpty()) {
            selectedSkillSlot = 0;
            return;
        }

        int currentIndex = selectableSlots.indexOf(selectedSkillSlot);
        if (currentIndex < 0) {
            selectedSkillSlot = selectableSlots.get(0);
            return;
        }

        int size = selectableSlots.size();
        // Java's % keeps the sign of the dividend, so stepping back from index 0 in a size-3 list
        // gives -1, which is corrected to 2.
        int nextIndex = (currentIndex + step) % size;
        if (nextIndex < 0) {
            nextIndex += size;
        }
        selectedSkillSlot = selectableSlots.get(nextIndex);
    }

    /**
     * Needs weapon data and a non-blank id at the ACTIVE slot selectedSkillSlot that
     * hasEquippedUsableSkill accepts.
     */
    private static boolean hasSelectedActiveSkill(LocalPlayer player) {
        WeaponData data = getWeaponData(player);
        if (data == null) {
            return false;
        }
        String skillId = data.getSkillLoadout().getSkillAt(SkillSlotType.ACTIVE, selectedSkillSlot);
        return skillId != null && !skillId.isBlank() && data.hasEquippedUsableSkill(skillId);
    }

    /**
     * Walks ACTIVE slots 0 to getMaxActiveSlots()-1; a blank slot breaks a run, so ids [a, a,
     * blank, a, b] give slots 0, 3, 4 when all are usable, and because the run check runs before
     * the usability check, an unusable first slot still hides its duplicates.
     */
    public static List<Integer> getSelectableActiveSlots(LocalPlayer player) {
        // Consecutive identical active skills are hidden after the first slot of the run.
        List<Integer> result = new ArrayList<>();
        WeaponData data = getWeaponData(player);
        if (data == null) {
            return result;
        }

        SkillLoadout loadout = data.getSkillLoadout();
        int maxSlots = loadout.getMaxActiveSlots();
        String previousSkillId = null;
        for (int slot = 0; slot < maxSlots; slot++) {
            String skillId = loadout.getSkillAt(SkillSlotType.ACTIVE, slot);
            if (skillId == null || skillId.isBlank()) {
                previousSkillId = null;
                continue;
            }
            if (skillId.equals(previousSkillId)) {
                continue;
            }
            previousSkillId = skillId;
            if (data.hasEquippedUsableSkill(skillId)) {
                result.add(slot);
            }
        }
        return result;
    }

    private static boolean canActivateActiveSkill(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        // Activation requires the designated weapon to be held.
        return WeaponSlotManager.isDesignatedWeaponHeld(player);
    }

    /**
     * Null when there is no player, the stack from WeaponSlotManager.getWeapon is m_41619_, or
     * WeaponManager.isWeapon rejects it; callers treat null as having no selectable skills.
     */
    public static WeaponData getWeaponData(LocalPlayer player) {
        if (player == null) {
            return null;
        }
        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        if (weapon.m_41619_() || !WeaponManager.isWeapon(weapon)) {
            return null;
        }
        return WeaponManager.getWeaponData(weapon);
    }
}
