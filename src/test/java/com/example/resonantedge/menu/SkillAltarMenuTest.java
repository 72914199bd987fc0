/*
 * Exercises the skill altar from block use to the stored result. The `sword` helper builds a stack
 * with mastery and unlocked skills. `open` places the altar, uses it and quick-moves the inputs
 * into the menu. `begin` presses the client's begin button and reads the server's
 * `EngravingChallengePacket` from the connection log. `submit` rasterizes the challenge pattern's
 * strokes into a visit grid, sends that grid under a session id, and scores it locally with
 * `EngravingScore` so the tests can compare the score with what the server stored. Tests cover
 * random unlock, catalyst-targeted unlock, re-engraving, a foreign session and a weaker trace.
 */
package com.example.resonantedge.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.TestWorld;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.EngravingChallengePacket;
import com.example.resonantedge.weapon.network.EngravingTracePacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.RuneAcquisition;
import com.example.resonantedge.weapon.skill.SkillData;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.StandInConnection;
import org.junit.jupiter.api.Test;

/** Random rune engraving, targeted unlock and re-engraving at the skill altar. */
class SkillAltarMenuTest {
    /**
     * Mastery is the first saved value and the rest are zeros. Every listed skill is stored as
     * unlocked at the same quality.
     */
    private static ItemStack sword(int mastery, int quality, String... unlocked) {
        ItemStack sword = new ItemStack(Items.f_42383_);
        WeaponData data = WeaponManager.getWeaponData(sword);
        data.loadSavedData(mastery, 0, 0, 0, 0);
        for (String id : unlocked) data.loadSkillData(id, true, false, quality);
        WeaponManager.saveWeaponData(sword, data);
        return sword;
    }

    private static SkillAltarMenu open(ServerPlayer player, int x, ItemStack... stacks) {
        BlockPos pos = new BlockPos(x, 64, 0);
        TestWorld.level().m_46597_(pos, ResonantEdge.SKILL_ALTAR.get().m_49966_());
        player.m_6021_(x + 0.5, 65, 1.5);
        for (int i = 0; i < stacks.length; i++) player.m_150109_().m_6836_(i, stacks[i]);
        // The altar is used from one block above it, which opens the menu on the player.
        TestWorld.level().m_8055_(pos).m_60664_(TestWorld.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        SkillAltarMenu menu = (SkillAltarMenu) player.f_36096_;
        // The helper relies on player inventory slot i appearing as menu slot 30 + i. Quick-moving
        // from there puts each stack into the altar's inputs in order.
        for (int i = 0; i < stacks.length; i++) menu.m_150399_(30 + i, 0, ClickType.QUICK_MOVE, player);
        return menu;
    }

    /**
     * Each stroke is read as [x0, y0, x1, y1], sampled at ceil(length) + 1 evenly spaced points,
     * and rounded onto a row-major grid with index y * SIZE + x. For example, (0,0)-(3,4) has
     * length 5 and gives the points (0,0), (1,1), (1,2), (2,2), (2,3) and (3,4).
     */
    private static byte[] trace(int pattern) {
        byte[] visits = new byte[EngravingScore.SIZE * EngravingScore.SIZE];
        for (int[] s : EngravingScore.ENGRAVING_RUNE_PATTERNS[pattern]) {
            int steps = (int) Math.ceil(Math.hypot(s[2] - s[0], s[3] - s[1]));
            for (int i = 0; i <= steps; i++) {
                visits[(int) Math.round(s[1] + (s[3] - s[1]) * (double) i / steps) * EngravingScore.SIZE
                        + (int) Math.round(s[0] + (s[2] - s[0]) * (double) i / steps)] = 1;
            }
        }
        return visits;
    }

    private static EngravingChallengePacket begin(SkillAltarMenu menu) {
        // The button press goes through the client, as a real click does. The challenge is taken
        // as the last message logged, so nothing else may be sent between the press and the read.
        Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, SkillAltarMenu.BUTTON_BEGIN_ENGRAVE);
        assertTrue(((SkillAltarScreen) Minecraft.m_91087_().f_91080_).isEngravingMode());
        List<StandInConnection.Sent> log = StandInConnection.log();
        return (EngravingChallengePacket) log.get(log.size() - 1).message();
    }

    private static int submit(EngravingChallengePacket challenge, UUID session, int tracedPattern) {
        byte[] visits = trace(tracedPattern);
        WeaponNetwork.CHANNEL.sendToServer(new EngravingTracePacket(challenge.containerId(), session, visits));
        // The returned quality comes from local scoring of the same grid and challenge pattern. It
        // does not come from the server's reply.
        return EngravingScore.evaluate(challenge.pattern(), visits).quality();
    }

    private static int engrave(SkillAltarMenu menu) {
        EngravingChallengePacket challenge = begin(menu);
        // Tracing exactly the requested pattern under the challenge's own session gives the best
        // trace these tests can make.
        return submit(challenge, challenge.session(), challenge.pattern());
    }

    private static int count(ServerPlayer player, Item item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void runeEngravingUnlocksARandomLockedSkillAtTheTracedQuality() {
        ServerPlayer player = TestWorld.player();
        ItemStack sword = sword(0, 0);
        // The locked candidates are captured before engraving, so the test can check that the
        // unlocked skill was one of them.
        List<String> locked = RuneAcquisition.candidates(WeaponManager.getWeaponData(sword)).stream().map(SkillData::getId).toList();
        SkillAltarMenu menu = open(player, 2300, sword, new ItemStack(ResonantEdge.IRON_UNCARVED_RUNE.get(), 2));
        int quality = engrave(menu);
        // With mastery 0 and nothing unlocked beforehand, exactly one skill may be unlocked
        // afterwards. Its stored quality must equal the local score, which must be at least 4 for
        // a matching trace. One of the two uncarved runes is used up, and the `first_carving`
        // advancement must be done.
        List<SkillData> unlocked = WeaponManager.getWeaponData(player.m_21205_()).getSkills().stream().filter(SkillData::isUnlocked).toList();
        assertEquals(1, unlocked.size());
        assertTrue(locked.contains(unlocked.get(0).getId()));
        assertTrue(quality >= 4);
        assertEquals(quality, unlocked.get(0).getQuality());
        assertEquals(1, count(player, ResonantEdge.IRON_UNCARVED_RUNE.get()));
        assertEquals("message.resonantedge.rune_unlocked", ((MutableComponent) player.messages.get(0)).translationKey());
        assertTrue(player.m_8960_().m_135996_(player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation(ResonantEdge.MODID, "first_carving"))).m_8193_());
    }

    @Test
    void altarUnlockRecipeCatalystUnlocksItsSkillAndIsConsumed() {
        ServerPlayer player = TestWorld.player();
        Item ironBlock = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft:iron_block"));
        // With mastery 20, a blank rune and 3 iron blocks, the altar targets `steel_core`.
        // Engraving must use up one iron block (3 to 2) and the blank rune.
        SkillAltarMenu menu = open(player, 2400, sword(20, 0), new ItemStack(ResonantEdge.BLANK_RUNE.get()), new ItemStack(ironBlock, 3));
        assertEquals("steel_core", menu.getAltar().findTargetSkill().getId());
        int quality = engrave(menu);
        WeaponData data = WeaponManager.getWeaponData(player.m_21205_());
        assertTrue(data.isSkillUnlocked("steel_core"));
        assertEquals(quality, data.getSkillQuality("steel_core"));
        assertEquals(2, count(player, ironBlock));
        assertEquals(0, count(player, ResonantEdge.BLANK_RUNE.get()));
    }

    @Test
    void reengravingRerollsTheChosenSkillQuality() {
        ServerPlayer player = TestWorld.player();
        // Both skills start at quality 1. The button id `BUTTON_SELECT_REENGRAVE_BASE + 1` selects
        // `guard_break` here, so only that skill's quality may change, and one of the two
        // catalysts is used up.
        SkillAltarMenu menu = open(player, 2500, sword(0, 1, "armor_break_slash", "guard_break"),
                new ItemStack(ResonantEdge.BLANK_RUNE.get()), new ItemStack(ResonantEdge.REENGRAVING_CATALYST.get(), 2));
        Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, SkillAltarMenu.BUTTON_SELECT_REENGRAVE_BASE + 1);
        int quality = engrave(menu);
        WeaponData data = WeaponManager.getWeaponData(player.m_21205_());
        assertTrue(quality > 1);
        assertEquals(quality, data.getSkillQuality("guard_break"));
        assertEquals(1, data.getSkillQuality("armor_break_slash"));
        assertEquals(1, count(player, ResonantEdge.REENGRAVING_CATALYST.get()));
        assertEquals("message.resonantedge.rune_reengraved", ((MutableComponent) player.messages.get(0)).translationKey());
    }

    @Test
    void engravingIgnoresAForeignSessionAndReengravingNeverLowersQuality() {
        ServerPlayer player = TestWorld.player();
        // `guard_break` starts at quality 5 with a single catalyst, so it shows both whether a
        // catalyst is kept and whether quality can drop.
        SkillAltarMenu menu = open(player, 2600, sword(0, 5, "guard_break"),
                new ItemStack(ResonantEdge.BLANK_RUNE.get()), new ItemStack(ResonantEdge.REENGRAVING_CATALYST.get()));
        Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, SkillAltarMenu.BUTTON_SELECT_REENGRAVE_BASE);
        EngravingChallengePacket challenge = begin(menu);
        // A trace under a random session must be ignored: the menu stays open and altar slot 2
        // still holds one item.
        submit(challenge, UUID.randomUUID(), challenge.pattern());
        assertEquals(menu, player.f_36096_);
        assertEquals(1, menu.getAltar().m_8020_(2).m_41613_());
        // Tracing the next pattern (the index plus 1, modulo 20) must score below 5. The stored
        // quality stays 5, yet the catalyst is still used up.
        assertTrue(submit(challenge, challenge.session(), (challenge.pattern() + 1) % 20) < 5);
        assertEquals(5, WeaponManager.getWeaponData(player.m_21205_()).getSkillQuality("guard_break"));
        assertEquals(0, count(player, ResonantEdge.REENGRAVING_CATALYST.get()));
    }
}
