/*
 * Walks the weapon screen from the key press onward: the held sword's saved data and lineage
 * appear as rendered text, clicking the attack growth button spends a skill point, and clicking
 * the lineage button opens WeaponLineageScreen. Screen clicks go through click, which maps panel
 * coordinates to window coordinates.
 */
package com.example.resonantedge.weapon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The P key opens the weapon screen, which shows the held weapon, sends upgrades and opens the lineage. */
class WeaponScreensTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    @Test
    void pKeyOpensTheScreenWhichShowsDataUpgradesAndOpensTheLineage() {
        // Any open screen is closed first so the key press opens WeaponSkillScreen from a clean
        // state.
        MC.m_91152_(null);
        ServerPlayer player = TestWorld.player();
        player.m_6021_(17100.5, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        // With this data the screen shows mastery level 7 and 2 SP, and the inheritance record
        // adds a lineage entry at level 21.
        data.loadSavedData(7, 3, 2, 0, 0);
        data.addInheritanceRecord(new WeaponData.InheritanceRecord("STONE_SWORD", 21, 4, 2, List.of("stone_skin")));
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(0, sword);
        TestWorld.tick(1);

        MC.pressKey(WeaponKeys.SCREEN);
        // The screen opens on a full press and release of WeaponKeys.SCREEN.
        MC.releaseKey(WeaponKeys.SCREEN);
        WeaponSkillScreen screen = assertInstanceOf(WeaponSkillScreen.class, MC.f_91080_);
        GuiGraphics g = MC.renderFrame(0, 0);
        // The texts list is passed as the failure message so a mismatch shows everything that was
        // drawn.
        assertTrue(g.texts().containsAll(List.of("Mastery Lv. 7", "SP 2/30  (1 SP each)", "Attack 0", "Lineage", "Lv. 21")), g.texts().toString());

        // Panel point (419, 106) is the attack growth button; one click takes the attack level
        // from 0 to 1 and SP from 2 to 1.
        click(screen, 419, 106);
        WeaponData after = WeaponManager.getWeaponData(player.m_21205_());
        assertEquals(1, after.getAttackPowerLevel());
        assertEquals(1, after.getSkillPoints());
        // After a tick, a fresh frame must show the updated attack level and SP.
        TestWorld.tick(1);
        assertTrue(MC.renderFrame(0, 0).texts().containsAll(List.of("Attack 1", "SP 1/30  (1 SP each)")));

        // Panel point (188, 272) opens the lineage screen, whose first entry is labelled #1 with
        // the recorded level 21.
        click(screen, 188, 272);
        assertInstanceOf(WeaponLineageScreen.class, MC.f_91080_);
        assertTrue(MC.renderFrame(0, 0).texts().containsAll(List.of("Weapon Lineage", "#1", "Lv. 21")));
        MC.m_91152_(null);
    }

    /**
     * The panel is 400 by 304 and centred, then drawn scaled by 0.78 about the window centre, so a
     * click must be pulled toward the centre the same way. For an 854 by 480 window, panel x 419
     * gives uiX 227 + 419 = 646 and a click at 427 + 219 × 0.78 = 597.82.
     */
    private static void click(WeaponSkillScreen screen, int panelX, int panelY) {
        double cx = screen.f_96543_ / 2.0, cy = screen.f_96544_ / 2.0;
        double uiX = (screen.f_96543_ - 400) / 2 + panelX, uiY = (screen.f_96544_ - 304) / 2 + panelY;
        MC.mouseClick(cx + (uiX - cx) * 0.78, cy + (uiY - cy) * 0.78, 0);
    }
}
