/*
 * Builds a sword holding `armor_break_slash` at quality 3, puts it in a tuning altar, and checks
 * equip and unequip by reading the loadout back from the menu's weapon. Button ids are made by the
 * menu's own `createEquipButtonId` and `createUnequipButtonId`. Button presses are sent either
 * through the client or straight to the menu's server-side handler. A last test opens the same
 * altar block for a second player and checks that each player's close leaves the other's weapon
 * alone.
 */
package com.example.resonantedge.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.skill.SkillLoadout;
import com.example.resonantedge.weapon.skill.SkillSlotType;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The skill tuning altar equips and unequips loadout slots and refuses a wrong slot type. */
class SkillTuningAltarMenuTest {
    private static SkillTuningAltarMenu open(ServerPlayer player, int x) {
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSkillData("armor_break_slash", true, false, 3);
        WeaponManager.saveWeaponData(sword, data);
        BlockPos pos = new BlockPos(x, 64, 0);
        TestWorld.level().m_46597_(pos, ResonantEdge.SKILL_TUNING_ALTAR.get().m_49966_());
        player.m_150109_().m_6836_(0, sword);
        use(player, pos);
        SkillTuningAltarMenu menu = (SkillTuningAltarMenu) player.f_36096_;
        // Player inventory slot 0 is taken to appear as menu slot 28, so the quick-move puts the
        // sword into the altar.
        menu.m_150399_(28, 0, ClickType.QUICK_MOVE, player);
        return menu;
    }

    private static void use(ServerPlayer player, BlockPos pos) {
        player.m_6021_(pos.m_123341_() + 0.5, 65, 1.5);
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Sending the id through the client makes the press travel the same way a real click does.
     */
    private static void press(SkillTuningAltarMenu menu, int id) {
        Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, id);
    }

    /**
     * The loadout is read from the menu's weapon stack, so each check sees what the menu saved.
     */
    private static SkillLoadout loadout(SkillTuningAltarMenu menu) {
        return WeaponManager.getWeaponData(menu.getWeapon()).getSkillLoadout();
    }

    @Test
    void buttonsEquipAndUnequipALoadoutSlot() {
        SkillTuningAltarMenu menu = open(TestWorld.player(), 2700);
        assertEquals("armor_break_slash", menu.getUsableSkills().get(0).getId());
        // The id combines usable skill index 0, the slot type and slot index 2.
        press(menu, SkillTuningAltarMenu.createEquipButtonId(0, SkillSlotType.ACTIVE, 2));
        assertEquals("armor_break_slash", loadout(menu).getSkillAt(SkillSlotType.ACTIVE, 2));
        press(menu, SkillTuningAltarMenu.createUnequipButtonId(SkillSlotType.ACTIVE, 2));
        assertNull(loadout(menu).getSkillAt(SkillSlotType.ACTIVE, 2));
    }

    @Test
    void equipRefusesAWrongSlotTypeOrASlotPastTheLoadout() {
        ServerPlayer player = TestWorld.player();
        SkillTuningAltarMenu menu = open(player, 2800);
        // Here `m_6366_` is called directly and must return false for a `REACTIVE` slot and for
        // index `BASE_ACTIVE_SLOTS`, which is one past the last active slot. Nothing gets
        // equipped, yet `ACTIVE` slot 0 then succeeds.
        assertFalse(menu.m_6366_(player, SkillTuningAltarMenu.createEquipButtonId(0, SkillSlotType.REACTIVE, 0)));
        assertFalse(menu.m_6366_(player, SkillTuningAltarMenu.createEquipButtonId(0, SkillSlotType.ACTIVE, SkillLoadout.BASE_ACTIVE_SLOTS)));
        assertFalse(loadout(menu).isSkillEquipped("armor_break_slash"));
        assertTrue(menu.m_6366_(player, SkillTuningAltarMenu.createEquipButtonId(0, SkillSlotType.ACTIVE, 0)));
    }

    @Test
    void aPlayerClosingASharedAltarDoesNotTakeTheOtherPlayersWeapon() {
        ServerPlayer player = TestWorld.player();
        SkillTuningAltarMenu menu = open(player, 2900);
        // The second player opens the same block while the first player's menu still holds the
        // sword.
        ServerPlayer other = new ServerPlayer(TestWorld.world().server(), TestWorld.level(), new GameProfile(UUID.randomUUID(), "Other"));
        TestWorld.level().m_7967_(other);
        try {
            use(other, new BlockPos(2900, 64, 0));
            assertTrue(other.f_36096_ instanceof SkillTuningAltarMenu);
            // When the second player closes, the first menu's weapon must remain and the second
            // player's inventory must stay empty. Closing the first menu returns the sword to its
            // slot 0.
            other.m_6915_();
            assertTrue(WeaponManager.isWeapon(menu.getWeapon()));
            assertTrue(other.m_150109_().m_7983_());
            player.m_6915_();
            assertTrue(WeaponManager.isWeapon(player.m_150109_().m_8020_(0)));
        } finally {
            other.m_146870_();
            TestWorld.tick(1);
        }
    }
}
