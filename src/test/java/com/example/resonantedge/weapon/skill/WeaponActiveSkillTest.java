/*
 * Runs the active-skill path end to end. The helper puts a sword with a loaded skill into
 * inventory slot 0 and registers it with an InteractWeaponSlotPacket. Activation then comes either
 * from the client key handler or from an ActivateWeaponSkillPacket for slot 0. The assertions
 * compare spirit before and after, and read both the server cooldown in SkillCooldownPersistence
 * and its client mirror in WeaponSkillCooldownClient. The first test covers the paid path and the
 * second covers the three refusals, each of which leaves spirit unchanged.
 */
package com.example.resonantedge.weapon.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.WeaponKeys;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.client.WeaponSkillKeyHandler;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** G selects and V activates the equipped active skill; spirit, cooldown and refusals. */
class WeaponActiveSkillTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Reads the stack's WeaponData, loads the skill, optionally equips it to slot 0, then writes
     * it back with saveWeaponData. The second test repeats this read, edit, save order when it
     * equips later. With equipped false the skill is loaded but not placed in slot 0, which is the
     * state the first refusal needs.
     */
    private static ServerPlayer playerHolding(String skill, boolean equipped) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(1900.5, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSkillData(skill, true, false, 3);
        if (equipped) {
            data.equipSkill(skill, 0);
        }
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(0, sword);
        TestWorld.tick(1);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, sword));
        TestWorld.tick(1);
        return player;
    }

    /**
     * Sets spirit first so each activation starts from a known amount, then sends the activation
     * packet for slot 0.
     */
    private static void activate(ServerPlayer player, double spirit) {
        SpiritSystem.setSpirit(player, spirit);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
    }

    @Test
    void selectAndActivateKeysRunTheSkillPaySpiritAndStartASyncedCooldown() {
        ServerPlayer player = playerHolding("sharpen", true);
        SpiritSystem.setSpirit(player, 100.0);
        // Select and activate are each a press followed by a release. The selected slot must end
        // at 0, and spirit going from 100 to 75 means sharpen costs 25.
        MC.pressKey(WeaponKeys.SELECT);
        MC.releaseKey(WeaponKeys.SELECT);
        MC.pressKey(WeaponKeys.ACTIVATE);
        MC.releaseKey(WeaponKeys.ACTIVATE);
        assertEquals(0, WeaponSkillKeyHandler.getSelectedSkillSlot());
        assertEquals(75.0, SpiritSystem.getSpirit(player), 1.0E-6);
        assertTrue(SkillCooldownPersistence.getRemainingTicks(player, "sharpen") > 0L);
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("sharpen"));
    }

    @Test
    void skillIsRefusedWhenNotEquippedShortOfSpiritOrOnCooldown() {
        // First refusal: the skill is loaded but not equipped, so activating at 100 spirit leaves
        // all 100.
        ServerPlayer player = playerHolding("iron_wall_stance", false);
        activate(player, 100.0);
        assertEquals(100.0, SpiritSystem.getSpirit(player), 1.0E-6);

        // Takes the stack back from inventory slot 0 and equips the skill through the same read,
        // edit, save order.
        ItemStack sword = player.m_150109_().m_8020_(0);
        WeaponData data = WeaponManager.getWeaponData(sword);
        assertTrue(data.equipSkill("iron_wall_stance", 0));
        WeaponManager.saveWeaponData(sword, data);
        // Second refusal: the skill is now equipped, but 20 spirit is below its cost, so spirit
        // stays at 20 and no cooldown starts.
        activate(player, 20.0);
        assertEquals(20.0, SpiritSystem.getSpirit(player), 1.0E-6);
        assertFalse(SkillCooldownPersistence.isOnCooldown(player, "iron_wall_stance"));

        // Third refusal: a stored 100-tick cooldown blocks the skill even with full spirit.
        SkillCooldownPersistence.store(player, "iron_wall_stance", 100L);
        activate(player, 100.0);
        assertEquals(100.0, SpiritSystem.getSpirit(player), 1.0E-6);
    }
}
