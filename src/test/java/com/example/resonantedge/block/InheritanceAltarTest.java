/*
 * Drives the inheritance altar end to end in the test world. open() places an altar at (x, 64, 0),
 * puts source, target and optional shards into inventory slots 0–2, right-clicks the block,
 * quick-moves those stacks into the altar menu and presses skill buttons. INHERIT_BUTTON_ID then
 * starts the animation, and finish() waits it out and right-clicks again so the result lands in
 * the main hand. The last two tests turn damaged or fallen weapon entities into remnants through
 * LostWeaponRemnant.recover and feed one into the altar.
 */
package com.example.resonantedge.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import com.example.resonantedge.menu.InheritanceAltarMenu;
import com.example.resonantedge.menu.InheritanceAltarScreen;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.inheritance.LostWeaponRemnant;
import com.example.resonantedge.weapon.skill.SkillManager;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The inheritance altar moves stats, chosen skills and echoes onto the target; a destroyed weapon leaves a remnant usable as a source. */
class InheritanceAltarTest {
    /**
     * Four skill ids used as the source's unlocked skills; skill button 100 + i toggles entry i,
     * so pressing only 101 selects IRON_SKILLS[1], as the first test asserts.
     */
    private static final String[] IRON_SKILLS = {SkillManager.ARMOR_BREAK_SLASH, SkillManager.GUARD_BREAK, SkillManager.TRIPLE_IRON, SkillManager.HORIZONTAL_SWEEP};

    /**
     * Saved data gets the given mastery level and the trailing values 3, 2, 1, which reappear as
     * inherited attack, durability and skill power after inheritance; every listed skill is loaded
     * with quality 4.
     */
    private static ItemStack weapon(Item item, int masteryLevel, String... skills) {
        ItemStack stack = new ItemStack(item);
        WeaponData data = WeaponManager.getWeaponData(stack);
        data.loadSavedData(masteryLevel, 0, 0, 3, 2, 1);
        for (String skill : skills) data.loadSkillData(skill, true, false, 4);
        WeaponManager.saveWeaponData(stack, data);
        return stack;
    }

    /**
     * Calls the block state's use handler directly with a hit on the top face at the block centre,
     * so no ray trace is involved.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * Moves the player 1.5 blocks east of the new altar. Quick-moving menu slots 30–32 transfers
     * the stacks placed in inventory slots 0–2 into the altar. Every skill button press is
     * asserted to succeed, so a refused selection has to be tested outside this helper.
     */
    private static InheritanceAltarMenu open(int x, ItemStack source, ItemStack target, int shards, int... skillButtons) {
        ServerPlayer player = TestWorld.player();
        BlockPos pos = new BlockPos(x, 64, 0);
        TestWorld.level().m_46597_(pos, ResonantEdge.INHERITANCE_ALTAR.get().m_49966_());
        player.m_6021_(x + 1.5, 64, 0.5);
        player.m_150109_().m_6836_(0, source);
        player.m_150109_().m_6836_(1, target);
        if (shards > 0) player.m_150109_().m_6836_(2, new ItemStack(Items.f_220224_, shards));
        use(player, pos);
        InheritanceAltarMenu menu = (InheritanceAltarMenu) player.f_36096_;
        for (int slot = 30; slot <= 32; slot++) menu.m_150399_(slot, 0, ClickType.QUICK_MOVE, player);
        for (int button : skillButtons) assertTrue(menu.m_6366_(player, button), "button " + button);
        return menu;
    }

    private static ItemStack finish(int x) {
        // The second use collects the result, read from the main hand, whose slot 0 was emptied
        // when open() moved the source into the altar.
        TestWorld.tick(InheritanceAltarBlockEntity.INHERITANCE_ANIMATION_DURATION_TICKS);
        use(TestWorld.world().player(), new BlockPos(x, 64, 0));
        return TestWorld.world().player().m_21205_();
    }

    private static List<ItemEntity> remnantsNear(int x) {
        return TestWorld.level().m_45976_(ItemEntity.class, new AABB(new BlockPos(x, 64, 0)).m_82400_(2)).stream()
                .filter(entity -> LostWeaponRemnant.isRemnant(entity.m_32055_())).toList();
    }

    @Test
    void altarInheritsStatsChosenSkillsAndEchoIntoTarget() {
        // Mastery-20 source with skills 0 and 1 unlocked, a plain target, no shards, and only
        // button 101 pressed.
        InheritanceAltarMenu menu = open(50500, weapon(Items.f_42383_, 20, IRON_SKILLS[0], IRON_SKILLS[1]), new ItemStack(Items.f_42388_), 0, 101);
        InheritanceAltarBlockEntity altar = menu.getAltar();
        // The client's open screen holds its own menu copy, which must already show skill 1
        // selected, skill 0 not, and inheritance available.
        InheritanceAltarMenu shown = ((InheritanceAltarScreen) Minecraft.m_91087_().f_91080_).m_6262_();
        assertTrue(shown.isSkillSelected(1) && !shown.isSkillSelected(0) && shown.isInheritanceAvailable());
        assertTrue(menu.m_6366_(TestWorld.world().player(), InheritanceAltarMenu.INHERIT_BUTTON_ID));
        ItemStack result = finish(50500);
        assertTrue(altar.getSourceWeapon().m_41619_());
        assertTrue(altar.getTargetWeapon().m_41619_());
        WeaponData data = WeaponManager.getWeaponData(result);
        assertEquals(Items.f_42388_, result.m_41720_());
        // These are the 3, 2, 1 that weapon() passed to loadSavedData.
        assertEquals(List.of(3, 2, 1), List.of(data.getInheritedAttackPower(), data.getInheritedDurability(), data.getInheritedSkillPower()));
        assertEquals(List.of(IRON_SKILLS[1]), data.getInheritedSkillIds());
        assertEquals(4, data.getInheritedSkillQuality(IRON_SKILLS[1]));
        assertEquals(List.of("iron_echo"), data.getLegacyEchoes());
        assertEquals(1, data.getInheritanceCount());
        assertEquals(1, data.getInheritanceHistory().size());
    }

    @Test
    void altarRefusesUnmasteredSourceAndExtraSkillsWithoutShards() {
        // Mastery 19 is one below the 20 of the passing case, so the inherit button is refused and
        // no animation starts.
        InheritanceAltarMenu menu = open(50700, weapon(Items.f_42383_, 19, IRON_SKILLS[0]), new ItemStack(Items.f_42388_), 0, 100);
        assertFalse(menu.m_6366_(TestWorld.world().player(), InheritanceAltarMenu.INHERIT_BUTTON_ID));
        assertFalse(menu.getAltar().isInheritanceAnimationActive());

        // With all four skills unlocked and no shards, three selections succeed and the fourth
        // (button 103) is refused.
        menu = open(50900, weapon(Items.f_42383_, 20, IRON_SKILLS), new ItemStack(Items.f_42388_), 0, 100, 101, 102);
        assertFalse(menu.m_6366_(TestWorld.world().player(), 103));
        // Two shards let all four be selected; the altar keeps 1 afterwards, so the fourth skill
        // used up one of the two.
        menu = open(51100, weapon(Items.f_42383_, 20, IRON_SKILLS), new ItemStack(Items.f_42388_), 2, 100, 101, 102, 103);
        assertTrue(menu.m_6366_(TestWorld.world().player(), InheritanceAltarMenu.INHERIT_BUTTON_ID));
        ItemStack result = finish(51100);
        assertEquals(4, WeaponManager.getWeaponData(result).getInheritedSkillIds().size());
        assertEquals(1, menu.getAltar().getEchoShardCount());
    }

    @Test
    void destroyedWeaponLeavesRemnantUsableAsInheritanceSource() {
        ServerLevel level = TestWorld.level();
        ItemEntity dropped = new ItemEntity(level, 51300.5, 64, 0.5, weapon(Items.f_42383_, 20, IRON_SKILLS[0]));
        level.m_7967_(dropped);
        // Applies 10 damage; recover runs only if the hit landed and removed the entity, the path
        // a destroyed weapon takes.
        boolean hurt = dropped.m_6469_(dropped.m_269291_().m_269264_(), 10.0F);
        if (hurt && dropped.m_213877_()) LostWeaponRemnant.recover(dropped);
        List<ItemEntity> remnants = remnantsNear(51300);
        assertEquals(1, remnants.size());
        ItemStack remnant = remnants.get(0).m_32055_();
        assertEquals(List.of(IRON_SKILLS[0]), WeaponManager.getWeaponData(remnant).getInheritedSkillIds());

        InheritanceAltarMenu menu = open(51500, remnant.m_41777_(), new ItemStack(Items.f_42430_), 0, 100);
        assertTrue(menu.m_6366_(TestWorld.world().player(), InheritanceAltarMenu.INHERIT_BUTTON_ID));
        WeaponData data = WeaponManager.getWeaponData(finish(51500));
        assertTrue(menu.getAltar().getSourceWeapon().m_41619_());
        // A remnant source yields 1, 1, 0 instead of the 3, 2, 1 an intact source gives, while its
        // skill and echo still carry over.
        assertEquals(List.of(1, 1, 0), List.of(data.getInheritedAttackPower(), data.getInheritedDurability(), data.getInheritedSkillPower()));
        assertEquals(List.of(IRON_SKILLS[0]), data.getInheritedSkillIds());
        assertEquals(List.of("iron_echo"), data.getLegacyEchoes());
    }

    @Test
    void freshWeaponLeavesNoRemnantAndVoidLostWeaponFloatsBackToItsAnchor() {
        ServerLevel level = TestWorld.level();
        ItemEntity fresh = new ItemEntity(level, 52500.5, 64, 0.5, new ItemStack(Items.f_42383_));
        level.m_7967_(fresh);
        // A weapon stack with no saved data is destroyed and recovered, yet no remnant appears.
        assertTrue(fresh.m_6469_(fresh.m_269291_().m_269264_(), 10.0F) && fresh.m_213877_());
        LostWeaponRemnant.recover(fresh);
        assertTrue(remnantsNear(52500).isEmpty());

        ItemEntity lost = new ItemEntity(level, 52700.5, 64, 0.5, weapon(Items.f_42383_, 20, IRON_SKILLS[0]));
        level.m_7967_(lost);
        // The first call records y = 64; the second, made below the world's minimum height, does
        // not replace it, since the remnant ends up back at the first position.
        LostWeaponRemnant.rememberRecoveryPosition(lost);
        lost.m_6034_(52700.5, level.m_141937_() - 65, 0.5);
        LostWeaponRemnant.rememberRecoveryPosition(lost);
        // recover runs only when the entity is still present and more than 64 blocks below the
        // minimum height; here it sits 65 below.
        if (!lost.m_213877_() && lost.m_20186_() < level.m_141937_() - 64) LostWeaponRemnant.recover(lost);
        List<ItemEntity> remnants = remnantsNear(52700);
        assertEquals(1, remnants.size());
        assertEquals(new Vec3(52700.5, 64, 0.5), remnants.get(0).m_20182_());
        assertTrue(remnants.get(0).m_20068_());
    }
}
