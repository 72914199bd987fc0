/*
 * Spends skill points through the weapon screen's three growth buttons and then checks that each
 * level takes effect: attack level raises hit damage and durability level adds a damage pool
 * absorbed before the stack's own damage. The refusal case shows buttons with no SP leave the
 * stack's tag untouched.
 */
package com.example.resonantedge.weapon.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.client.WeaponSkillScreen;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The weapon screen's growth buttons spend SP on attack, durability and skill power, which then apply. */
class WeaponGrowthTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Gives the player a sword at mastery level 5 with the given SP and all growth levels at 0, in
     * inventory index 0.
     */
    private static ServerPlayer holding(int skillPoints, double x) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(x, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSavedData(5, 0, skillPoints, 0, 0);
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(0, sword);
        TestWorld.tick(1);
        return player;
    }

    /**
     * Opens a fresh WeaponSkillScreen and clicks panel points (419, 106), (419, 169) and (419,
     * 232), 63 apart, with the same 0.78 scaling about the window centre the screen uses when
     * drawing.
     */
    private static void clickAllGrowthButtons() {
        WeaponSkillScreen screen = new WeaponSkillScreen();
        MC.m_91152_(screen);
        double cx = screen.f_96543_ / 2.0, cy = screen.f_96544_ / 2.0;
        for (int i = 0; i < 3; i++) {
            double uiX = (screen.f_96543_ - 400) / 2 + 419, uiY = (screen.f_96544_ - 304) / 2 + 106 + i * 63;
            MC.mouseClick(cx + (uiX - cx) * 0.78, cy + (uiY - cy) * 0.78, 0);
        }
        MC.m_91152_(null);
    }

    @Test
    void growthButtonsSpendSpAndTheLevelsRaiseDamageAndAddADurabilityPool() {
        ServerPlayer player = holding(3, 16100.5);
        clickAllGrowthButtons();
        ItemStack sword = player.m_21205_();
        WeaponData data = WeaponManager.getWeaponData(sword);
        // Three SP buy one level each of attack, durability and skill power, leaving 0.
        assertEquals(0, data.getSkillPoints());
        assertEquals(1, data.getAttackPowerLevel());
        assertEquals(1, data.getDurabilityLevel());
        assertEquals(1, data.getSkillPowerLevel());

        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_6021_(16102.5, 64, 0.5);
        TestWorld.level().m_7967_(zombie);
        zombie.m_6469_(player.m_269291_().m_269075_(player), 5.0F);
        // Attack level 1 turns a 5.0 hit into 5.1 before the zombie's own 0.984 reduction.
        assertEquals(20.0F - 5.1F * 0.984F, zombie.m_21223_(), 1e-4);

        // Of the 7 passed to m_41721_, the durability pool of 5 takes 5 on the next tick and the
        // stack keeps 2, so the effective maximum is the stack's maximum plus 5.
        sword.m_41721_(7);
        TestWorld.tick(1);
        assertEquals(2, sword.m_41773_());
        assertEquals(5, WeaponDurabilityHandler.getBonusDamage(sword));
        assertEquals(sword.m_41776_() + 5, WeaponDurabilityHandler.getEffectiveMaxDurability(sword));
    }

    @Test
    void growthButtonsAreRefusedWithoutSkillPoints() {
        ServerPlayer player = holding(0, 16200.5);
        // With 0 SP every click must be refused, so the full tag string stays identical.
        String before = player.m_21205_().m_41783_().toString();
        clickAllGrowthButtons();
        assertEquals(before, player.m_21205_().m_41783_().toString());
    }
}
