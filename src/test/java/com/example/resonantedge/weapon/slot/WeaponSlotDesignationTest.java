/*
 * Tests weapon-slot designation through the client inventory screen: shiftRightClick clicks a
 * hotbar slot with key 340 held, and each check compares the UUID that WeaponSlotCapability stores
 * on the clicked stack with the designated id of the server player, the client player or a player
 * cloned through PlayerEvent.Clone. The second test also sends InteractWeaponSlotPacket directly,
 * showing that a slot whose contents differ from the packet's, or a stack of two, leaves the
 * designation alone, while clicking another slot replaces it and clicking it again clears it.
 */
package com.example.resonantedge.weapon.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Shift-right-click in the inventory designates a sword, syncs it to the client and keeps it on respawn. */
class WeaponSlotDesignationTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    private static void shiftRightClick(int hotbarIndex) {
        InventoryScreen screen = new InventoryScreen(TestWorld.clientPlayer());
        MC.m_91152_(screen);
        Screen.setKeyHeld(340, true);
        // Hotbar slots are 18 pixels apart, starting 16 right of the gui's left edge, so index 2
        // clicks at guiLeft + 52, guiTop + 150.
        int x = screen.getGuiLeft() + 16 + hotbarIndex * 18, y = screen.getGuiTop() + 150;
        try {
            MC.renderFrame(x, y);
            MC.mouseClick(x, y, 1);
        } finally {
            Screen.setKeyHeld(340, false);
            MC.m_91152_(null);
        }
    }

    private static ServerPlayer playerWith(int index, ItemStack stack) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(1800.5, 64, 0.5);
        player.m_150109_().m_6836_(index, stack);
        TestWorld.tick(1);
        return player;
    }

    @Test
    void shiftRightClickDesignatesTheSwordSyncsTheClientAndSurvivesClone() {
        ServerPlayer player = playerWith(2, new ItemStack(Items.f_42383_));
        shiftRightClick(2);
        // The id is read from the server's stack in slot 2, then must match the server capability
        // and, with no tick in between, the client one.
        UUID id = WeaponSlotCapability.getWeaponId(player.m_150109_().m_8020_(2));
        assertNotNull(id);
        assertEquals(id, WeaponSlotManager.getCapability(player).getDesignatedId());
        assertEquals(id, WeaponSlotManager.getCapability(TestWorld.clientPlayer()).getDesignatedId());
        // One tick passes before the client's own slot-2 stack is checked, unlike the capability
        // id above.
        TestWorld.tick(1);
        assertTrue(WeaponSlotManager.isDesignatedWeapon(TestWorld.clientPlayer(), TestWorld.clientPlayer().m_150109_().m_8020_(2)));

        ServerPlayer respawned = new ServerPlayer(TestWorld.world().server(), TestWorld.level(), new GameProfile(UUID.randomUUID(), "Respawned"));
        // The event is posted with the new player first, the old one second and true as its third
        // argument; reviveCaps on the old player runs only after the post, and the id must already
        // have reached the new player.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, true));
        player.reviveCaps();
        assertEquals(id, WeaponSlotManager.getCapability(respawned).getDesignatedId());
    }

    @Test
    void changedSlotAndStackOfTwoAreRefusedASecondSwordTakesOverAndAClickClears() {
        ItemStack first = new ItemStack(Items.f_42383_);
        ServerPlayer player = playerWith(0, first);
        Inventory inventory = player.m_150109_();
        WeaponSlotCapability cap = WeaponSlotManager.getCapability(player);
        shiftRightClick(0);
        UUID id = cap.getDesignatedId();
        assertNotNull(id);

        // Slot 1 now holds f_42388_ on the server while the packet claims f_42383_, so the
        // designation must stay on the first id.
        inventory.m_6836_(1, new ItemStack(Items.f_42388_));
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(1, new ItemStack(Items.f_42383_)));
        assertEquals(id, cap.getDesignatedId());
        // A stack of two is refused both through the click and through a packet carrying the exact
        // server stack.
        inventory.m_6836_(3, new ItemStack(Items.f_42383_, 2));
        TestWorld.tick(1);
        shiftRightClick(3);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(3, inventory.m_8020_(3)));
        assertEquals(id, cap.getDesignatedId());

        // Clicking slot 1 with its real contents designates it under a new id, so the old slot-0
        // stack no longer matches.
        shiftRightClick(1);
        assertNotEquals(id, cap.getDesignatedId());
        assertFalse(cap.matches(inventory.m_8020_(0)));
        assertTrue(cap.matches(inventory.m_8020_(1)));
        // After a tick, clicking the already designated slot clears the id to null.
        TestWorld.tick(1);
        shiftRightClick(1);
        assertNull(cap.getDesignatedId());
    }
}
