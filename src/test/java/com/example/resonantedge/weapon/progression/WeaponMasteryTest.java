/*
 * A player's kill must grant mastery to the designated weapon in inventory index 5, not to the
 * sword actually held in index 0. Crossing the level threshold awards a skill point and adds
 * exactly one MasteryLevelUpToast to the client's toast list.
 */
package com.example.resonantedge.weapon.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.client.MasteryLevelUpToast;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A player's kill gives mastery to the designated weapon, and a level-up shows a toast on the client. */
class WeaponMasteryTest {
    @Test
    void aKillLevelsUpTheDesignatedWeaponAndTheClientShowsAToast() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(15100.5, 64, 0.5);
        ItemStack designated = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(designated);
        // The designated sword starts at mastery level 0 with 9 mastery and no SP.
        data.loadSavedData(0, 9, 0, 0, 0);
        WeaponManager.saveWeaponData(designated, data);
        // A different sword sits in index 0 so the test can tell the held item from the designated
        // one.
        ItemStack held = new ItemStack(Items.f_42388_);
        player.m_150109_().m_6836_(0, held);
        player.m_150109_().m_6836_(5, designated);
        TestWorld.tick(1);
        // Designation names index 5 with m_41777_ of the stack, so the server's record points at
        // that index.
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(5, designated.m_41777_()));
        List<Toast> toasts = Minecraft.m_91087_().m_91300_().toasts();
        // The toast count before the kill is recorded so exactly one new toast can be checked.
        int toastsBefore = toasts.size();

        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_6021_(15102.5, 64, 0.5);
        TestWorld.level().m_7967_(zombie);
        // The zombie at 1 health dies from this 5.0 hit, which counts as the player's kill.
        zombie.m_21153_(1.0F);
        zombie.m_6469_(player.m_269291_().m_269075_(player), 5.0F);

        // The stack is read back from index 5: starting at 9, the kill carries it to level 1 with
        // 0 left over and 1 SP, while the held sword gains nothing.
        WeaponData after = WeaponManager.getWeaponData(player.m_150109_().m_8020_(5));
        assertEquals(1, after.getMasteryLevel());
        assertEquals(0, after.getMastery());
        assertEquals(1, after.getSkillPoints());
        assertEquals(0, WeaponManager.getWeaponData(held).getMastery());
        assertEquals(toastsBefore + 1, toasts.size());
        assertInstanceOf(MasteryLevelUpToast.class, toasts.get(toastsBefore));
    }
}
