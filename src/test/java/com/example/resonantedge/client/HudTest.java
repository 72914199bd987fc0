/*
 * Renders client frames in a live test world and checks the draw calls each frame records: fills,
 * blitted textures, texts, and the item stacks the item renderer drew. The `designate` helper
 * saves skills into a sword, puts the sword in a hotbar slot and sends an
 * `InteractWeaponSlotPacket` for that slot. The `select` helper moves both the server and client
 * players to the same hotbar slot. Each test ticks before rendering so that server-side changes
 * can reach the client first.
 */
package com.example.resonantedge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Designated-weapon HUD mark and back layer, active skill HUD, spirit bar. */
class HudTest {
    /**
     * One client instance serves every frame render and every renderer lookup in these tests.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Each named skill is loaded at quality 3 and must equip at index 0. The data is then saved
     * back onto the stack before the stack goes into the slot, so the slot holds the skilled sword
     * and not a bare one.
     */
    private static ServerPlayer designate(int index, String... skills) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(18300.5, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        for (String skill : skills) {
            data.loadSkillData(skill, true, false, 3);
            assertTrue(data.equipSkill(skill, 0));
        }
        WeaponManager.saveWeaponData(sword, data);
        player.m_150109_().m_6836_(index, sword);
        // One tick after placing the stack and one after sending the packet lets each step be
        // processed before the next one relies on it.
        TestWorld.tick(1);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(index, sword));
        TestWorld.tick(1);
        return player;
    }

    /**
     * Both sides must change because the server holds the selection state while the client draws
     * the HUD. Changing only one side would leave them disagreeing for a frame.
     */
    private static void select(ServerPlayer player, int slot) {
        player.m_150109_().f_35977_ = slot;
        TestWorld.clientPlayer().m_150109_().f_35977_ = slot;
        TestWorld.tick(1);
    }

    /**
     * The mark counts only as an exact one-by-one fill from (164, 220) to (165, 221) in the given
     * colour. A mark that moved by a pixel or changed colour fails this check.
     */
    private static boolean marked(GuiGraphics g, int color) {
        return g.fills().contains(new GuiGraphics.Fill(164, 220, 165, 221, color));
    }

    /**
     * The item renderer's record list keeps growing across frames, so only the entries added
     * during this one player render are counted, by slicing from the size taken before the call.
     */
    private static int renderedOnBack() {
        List<ItemStack> rendered = MC.m_91291_().rendered();
        int before = rendered.size();
        MC.m_91290_().m_114384_(TestWorld.clientPlayer(), 0, 0, 0, 0.0F, 0.0F, new PoseStack(), MC.m_91269_().m_110104_(), 0xF000F0);
        return (int) rendered.subList(before, rendered.size()).stream().filter(s -> s.m_150930_(Items.f_42383_)).count();
    }

    @Test
    void designatedSwordIsMarkedOnTheHotbarAndWornOnTheBackUntilHeld() {
        // With the sword in slot 2 and slot 0 selected, the hotbar shows the first mark colour and
        // the player render draws the sword five times.
        ServerPlayer player = designate(2);
        select(player, 0);
        assertTrue(marked(MC.renderFrame(0, 0), 0xFFA5B5AD));
        assertEquals(5, renderedOnBack());

        // Holding the sword switches the mark to the second colour and stops all sword draws from
        // the player render.
        select(player, 2);
        assertTrue(marked(MC.renderFrame(0, 0), 0xFFE3E8CC));
        assertEquals(0, renderedOnBack());

        // Moving the sword from hotbar slot 2 to inventory slot 12 removes both mark colours, yet
        // the five draws return, so the sword is still drawn while it is off the hotbar.
        player.m_150109_().m_6836_(12, player.m_150109_().m_8020_(2));
        player.m_150109_().m_6836_(2, ItemStack.f_41583_);
        TestWorld.tick(1);
        GuiGraphics frame = MC.renderFrame(0, 0);
        assertFalse(frame.fills().stream().anyMatch(f -> f.color() == 0xFFA5B5AD || f.color() == 0xFFE3E8CC));
        assertEquals(5, renderedOnBack());
    }

    @Test
    void skillHudShowsTheEquippedSkillIconsAndTheActiveCooldown() {
        // Both equipped skills show their icons from the iron folder, a "-" text is drawn, and no
        // fill in the cooldown colour appears before any activation.
        ServerPlayer player = designate(0, "horizontal_sweep", "deflect");
        GuiGraphics frame = MC.renderFrame(0, 0);
        assertTrue(frame.blits().contains(new ResourceLocation("resonantedge", "textures/gui/skill_icons/iron/horizontal_sweep.png")));
        assertTrue(frame.blits().contains(new ResourceLocation("resonantedge", "textures/gui/skill_icons/iron/deflect.png")));
        assertTrue(frame.texts().contains("-"));
        assertFalse(frame.fills().stream().anyMatch(f -> f.color() == 0xB805080C));

        // Spirit is set to 100 before activating skill 0, and one tick later the frame must
        // contain a fill in the cooldown colour.
        SpiritSystem.setSpirit(player, 100.0);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        TestWorld.tick(1);
        assertTrue(MC.renderFrame(0, 0).fills().stream().anyMatch(f -> f.color() == 0xB805080C));
    }

    @Test
    void spiritBarShowsTheSyncedSpirit() {
        ServerPlayer player = TestWorld.player();
        SpiritSystem.setSpirit(player, 150.0);
        TestWorld.tick(1);
        assertTrue(MC.renderFrame(0, 0).texts().contains("150 / 300"));
        // The second frame is rendered with no tick after the change, so the bar must show 42 at
        // once rather than after a later sync.
        SpiritSystem.setSpirit(player, 42.0);
        assertTrue(MC.renderFrame(0, 0).texts().contains("42 / 300"));
    }
}
