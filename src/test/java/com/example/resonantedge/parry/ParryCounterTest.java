/*
 * Drives the parry system end to end through the test world: each test designates a sword with one
 * equipped skill, opens a parry, lands a zombie attack and checks health, motion, sounds and
 * cooldowns. designate, zombie and hit are shared setup used by all three cases. Timing rests on
 * TestWorld.sleep measured against the ParryServerState constants, so each test's order of sleep,
 * then hit, then assert must be kept. The cases cover the parry skill's counter-strike, a late
 * normal parry with its backstep, and the completeness skill's shorter cooldown, which damage
 * resets.
 */
package com.example.resonantedge.parry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.parry.input.KeyInputHandler;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.client.WeaponSkillCooldownClient;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.StartParryPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.StandInConnection;
import org.junit.jupiter.api.Test;

/** Iron parry counter, normal-parry backstep and diamond completeness on the parry cooldown. */
class ParryCounterTest {
    /**
     * Shared first coordinate for the player and every zombie in this class, so placements within
     * a test differ only by the z value passed in.
     */
    private static final double X = 27300.5;

    /**
     * Builds a sword stack with the given skill loaded and equipped in skill slot 0, puts it in
     * inventory index 0 and designates it on the server, ticking before and after the packet so
     * both steps are processed before the caller continues.
     */
    private static ServerPlayer designate(double z, Item sword, String skill) {
        ServerPlayer player = TestWorld.player();
        player.m_7678_(X, 64, z, 0.0F, 0.0F);
        ItemStack stack = new ItemStack(sword);
        WeaponData data = WeaponManager.getWeaponData(stack);
        data.loadSkillData(skill, true, false, 3);
        // The assertion guards the setup: if equipping fails, every later parry check would be
        // testing an unequipped skill.
        assertTrue(data.equipSkill(skill, 0));
        WeaponManager.saveWeaponData(stack, data);
        player.m_150109_().m_6836_(0, stack);
        TestWorld.tick(1);
        // InteractWeaponSlotPacket names the same index 0 the stack was stored at; a different
        // index would designate whatever sits there instead.
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, stack));
        TestWorld.tick(1);
        return player;
    }

    /**
     * Spawns a zombie at the shared X and the given z; one attribute is zeroed before it is added
     * to the level.
     */
    private static Zombie zombie(double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        zombie.m_6021_(X, 64, z);
        TestWorld.level().m_7967_(zombie);
        return zombie;
    }

    /**
     * f_19802_ is cleared before every call so each hit in a test is judged on its own; false
     * means the tests expect the attack to have been parried, true that it landed.
     */
    private static boolean hit(ServerPlayer player, Zombie attacker) {
        player.f_19802_ = 0;
        return player.m_6469_(attacker.m_269291_().mobAttack(attacker), 4.0F);
    }

    /**
     * Opens a parry by sending StartParryPacket straight to the server, skipping the client key
     * handler.
     */
    private static void parry() {
        WeaponNetwork.CHANNEL.sendToServer(new StartParryPacket());
    }

    @Test
    void ironParryCounterStrikesTheEnemyInFrontWhenAnAttackIsParried() {
        // The player stands at z 0.5, front at z 2.5 two ahead and behind at z -1.5 two back, so
        // only one zombie sits in front.
        ServerPlayer player = designate(0.5, Items.f_42383_, "parry");
        Zombie front = zombie(2.5), behind = zombie(-1.5);
        parry();
        // The parried 4.0 hit leaves the player at 20 and takes front from 20 to 16, while behind
        // stays at 20.
        assertFalse(hit(player, front));
        assertEquals(20.0F, player.m_21223_());
        assertEquals(16.0F, front.m_21223_(), 1e-4);
        assertEquals(20.0F, behind.m_21223_());
        // The cooldown must be set both in server persistence and in the client's copy.
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "parry"));
        assertTrue(WeaponSkillCooldownClient.isOnCooldown("parry"));
    }

    @Test
    void aLateHitInTheAcceptWindowIsANormalParryThatStepsThePlayerBack() {
        ServerPlayer player = designate(20.5, Items.f_42383_, "training");
        Zombie attacker = zombie(21.5);
        parry();
        // Sleeping 15 ms past JUST_PARRY_WINDOW_MS puts the hit after the just-parry window but
        // still inside the accept window, which yields a normal parry.
        TestWorld.sleep(ParryServerState.JUST_PARRY_WINDOW_MS + 15L);
        assertFalse(hit(player, attacker));
        // The attacker at z 21.5 is one ahead of the player at 20.5, so the backstep pushes along
        // negative z at -1/3 with no sideways part.
        assertEquals(-1.0 / 3.0, player.m_20184_().f_82481_, 1e-6);
        assertEquals(0.0, player.m_20184_().f_82479_, 1e-6);
        List<SoundInstance> played = Minecraft.m_91087_().m_91106_().played();
        // The last sound played is PARRY, not JUST_PARRY, which tells the two parry kinds apart on
        // the client.
        assertEquals(ModSounds.PARRY.getId(), played.get(played.size() - 1).m_7904_());
        TestWorld.sleep(ParryServerState.NORMAL_PARRY_BACKSTEP_DURATION_MS);
        TestWorld.tick(1);
        Vec3 motion = player.m_20184_();
        // Once the backstep duration has passed and one tick runs, the squared horizontal speed
        // (x² + z²) must be zero, so the backstep leaves no drift.
        assertEquals(0.0, motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_, 1e-9);
    }

    @Test
    void completenessShortensTheParryCooldownAfterTenSecondsWithoutDamageAndDamageResetsIt() {
        ServerPlayer player = designate(40.5, Items.f_42388_, "completeness");
        Zombie attacker = zombie(41.5);
        // 10_050 ms is just over ten seconds without damage, the condition for the shorter
        // cooldown.
        TestWorld.sleep(10_050L);
        Minecraft.m_91087_().pressKey(KeyInputHandler.PARRY_KEY);
        assertFalse(hit(player, attacker));
        // The usual 3.0 s cooldown is cut to 2.7 s, that is 3.0 × 0.9.
        assertEquals(2.7, ParryClientSystem.getCooldownDurationSeconds(), 1e-9);
        // After PARRY_DURATION_MS plus 50 ms the window is closed, so this hit lands and resets
        // the no-damage timer.
        TestWorld.sleep(ParryServerState.PARRY_DURATION_MS + 50L);
        assertTrue(hit(player, attacker));
        // By this point the 2.7 s cooldown from the first parry has run out, so the next key press
        // is accepted.
        TestWorld.sleep(2_350L);
        Minecraft.m_91087_().pressKey(KeyInputHandler.PARRY_KEY);
        assertFalse(hit(player, attacker));
        // The damage taken in between reset the timer, so this parry gets the full 3.0 s cooldown.
        assertEquals(3.0, ParryClientSystem.getCooldownDurationSeconds(), 1e-9);
        // 2_800 ms is less than the 3.0 s cooldown, so a third parry must still be refused.
        TestWorld.sleep(2_800L);
        // Clearing the log first means only messages sent by this key press are checked.
        StandInConnection.clearLog();
        Minecraft.m_91087_().pressKey(KeyInputHandler.PARRY_KEY);
        // The client itself withholds StartParryPacket while on cooldown, and the hit that follows
        // lands.
        assertTrue(StandInConnection.log().stream().noneMatch(sent -> sent.message() instanceof StartParryPacket));
        assertTrue(hit(player, attacker));
    }
}
