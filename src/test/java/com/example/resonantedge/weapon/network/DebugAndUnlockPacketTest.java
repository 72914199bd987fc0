/*
 * Covers two guarded packets on a sword held in inventory index 0. Pressing F8 in creative sets
 * mastery level and skill points to 20; outside creative neither the key nor a direct
 * DebugWeaponProgressPacket changes the stack. UnlockSkillPacket for a skill that canUnlockSkill
 * rejects also leaves the stack unchanged. Changes are detected by comparing the full tag string.
 */
package com.example.resonantedge.weapon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** F8 sends DebugWeaponProgressPacket (creative with permission only); UnlockSkillPacket unlocks only when canUnlock. */
class DebugAndUnlockPacketTest {
    /**
     * Sets the creative flag on both the server and client players, so client and server checks
     * agree, then gives the player a sword saved as mastery level 3, mastery 4, 1 SP, attack level
     * 2 and durability level 1.
     */
    private static ServerPlayer holdingSword(boolean creative, double x) {
        Minecraft.m_91087_().m_91152_(null);
        ServerPlayer player = TestWorld.player();
        player.m_6021_(x, 64, 0.5);
        for (Player p : new Player[] {player, TestWorld.clientPlayer()}) p.m_150110_().f_35937_ = creative;
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSavedData(3, 4, 1, 2, 1);
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(0, sword);
        TestWorld.tick(1);
        return player;
    }

    private static void pressF8() {
        // The press is posted as a Forge InputEvent.Key with GLFW_PRESS, the same path a real key
        // press takes.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_F8, 0, GLFW.GLFW_PRESS, 0));
    }

    @Test
    void f8InCreativeSetsMasteryAndSkillPointsToTwenty() {
        ServerPlayer player = holdingSword(true, 30100.5);
        pressF8();
        WeaponData data = WeaponManager.getWeaponData(player.m_21205_());
        // F8 sets mastery level and SP to 20 and mastery to 0, but leaves attack level 2 and
        // durability level 1 as they were.
        assertEquals(20, data.getMasteryLevel());
        assertEquals(0, data.getMastery());
        assertEquals(20, data.getSkillPoints());
        assertEquals(2, data.getAttackPowerLevel());
        assertEquals(1, data.getDurabilityLevel());
    }

    @Test
    void debugOutsideCreativeAndUnlockOfARuneGatedSkillAreRefused() {
        ServerPlayer player = holdingSword(false, 30200.5);
        // The whole tag is captured as a string so any change by either refused request makes the
        // comparison fail.
        String before = player.m_21205_().m_41783_().toString();
        pressF8();
        // Sending the packet directly checks the server refusal, not just the client skipping the
        // send.
        WeaponNetwork.CHANNEL.sendToServer(new DebugWeaponProgressPacket());
        assertEquals(before, player.m_21205_().m_41783_().toString());

        WeaponData data = WeaponManager.getWeaponData(player.m_21205_());
        // armor_break_slash is locked and canUnlockSkill is false, so the server must ignore the
        // unlock request and leave the tag as it was.
        assertTrue(data.isSkillLocked("armor_break_slash"));
        assertFalse(data.canUnlockSkill("armor_break_slash"));
        WeaponNetwork.CHANNEL.sendToServer(new UnlockSkillPacket("armor_break_slash"));
        assertFalse(WeaponManager.getWeaponData(player.m_21205_()).isSkillUnlocked("armor_break_slash"));
        assertEquals(before, player.m_21205_().m_41783_().toString());
    }
}
