/*
 * Checks the stone sword skills on a fresh player standing at X on a block placed at y 63, with
 * 100 spirit, a designated sword and one tick after setup. earth_stomp is tested both in the air
 * and on that block. immovable_rock is tested through the player's motion and a shield packet in
 * the StandInConnection log. leyline is tested through the charge tick count mirrored by
 * LeylineChargeClient and through the damage ratio of two hits.
 */
package com.example.resonantedge.weapon.skill.stone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.LeylineChargeClient;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.ImmovableRockShieldPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.StandInConnection;
import org.junit.jupiter.api.Test;

/** Stone sword skills (active earth_stomp, reactive immovable_rock, passive leyline). */
class StoneSwordSkillsTest {
    private static final double X = 7400.5;

    private static ServerPlayer player(String skill) {
        ServerPlayer player = TestWorld.player();
        // The block at x 7400, y 63, z 0 is the one under the player at X, 64, 0.5, so the player
        // starts on ground.
        TestWorld.level().m_7731_(new BlockPos(7400, 63, 0), Blocks.f_50069_.m_49966_(), 3);
        player.m_6021_(X, 64, 0.5);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42425_, skill);
        TestWorld.tick(1);
        return player;
    }

    @Test
    void earthStompNeedsGroundThenDamagesAndStunsEnemies() {
        ServerPlayer player = player("earth_stomp");
        Zombie near = TestWorld.zombie(X + 3, 64, 0.5, true), far = TestWorld.zombie(X + 7, 64, 0.5, true);
        // Raised to y 70, above the block, the stomp is refused: spirit stays at 100 and near
        // stays at 20.
        player.m_6021_(X, 70, 0.5);
        TestWorld.tick(1);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(100.0, SpiritSystem.getSpirit(player), 1e-6);
        assertEquals(20.0F, near.m_21223_());
        player.m_6021_(X, 64, 0.5);
        TestWorld.tick(1);
        // Back on the ground the stomp costs 30 spirit and hits near, 3 blocks away, for 3. It
        // also gives near an effect at amplifier 254 and leaves far, 7 blocks away, untouched.
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(70.0, SpiritSystem.getSpirit(player), 1e-6);
        assertEquals(17.0F, near.m_21223_(), 1e-4);
        assertEquals(254, near.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(20.0F, far.m_21223_());
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "earth_stomp"));
        // The hit near attempts against the player is reported false and health stays at 20, so
        // the stunned zombie cannot hurt the player.
        assertFalse(player.m_6469_(near.m_269291_().mobAttack(near), 2.0F));
        assertEquals(20.0F, player.m_21223_());
    }

    @Test
    void immovableRockRaisesItsShieldAfterTenDamage() {
        ServerPlayer player = player("immovable_rock");
        Zombie attacker = TestWorld.zombie(X + 1, 64, 0.5, true);
        // A 4-point hit still knocks the player back. After 20 ticks a 6-point hit brings the
        // damage taken to 10. Health falls unreduced to 10, the shield packet goes out and the
        // cooldown starts. While the shield is up, a knockback call leaves motion at zero; 200
        // ticks later knockback moves the player again.
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 4.0F);
        assertTrue(player.m_20184_().m_82553_() > 0.0);
        player.m_20256_(Vec3.f_82478_);
        TestWorld.tick(20);
        StandInConnection.clearLog();
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 6.0F);
        assertEquals(10.0F, player.m_21223_(), 1e-4);
        assertTrue(StandInConnection.log().stream().anyMatch(s -> s.message() instanceof ImmovableRockShieldPacket));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "immovable_rock"));
        player.m_20256_(Vec3.f_82478_);
        player.m_147240_(1.0, 1.0, 0.0);
        assertEquals(Vec3.f_82478_, player.m_20184_());
        TestWorld.tick(200);
        player.m_147240_(1.0, 1.0, 0.0);
        assertTrue(player.m_20184_().m_82553_() > 0.0);
    }

    @Test
    void leylineChargesOnTheGroundAndEmpowersTheNextHit() {
        ServerPlayer player = player("leyline");
        Zombie first = TestWorld.zombie(X + 1, 64, 0.5, true), second = TestWorld.zombie(X - 1, 64, 0.5, true);
        // 100 ticks on the ground give 100 charge ticks. The first hit spends all of them, so
        // first takes 1.5 times what the uncharged second hit deals.
        TestWorld.tick(100);
        assertEquals(100, LeylineChargeClient.getChargeTicks());
        player.m_5706_(first);
        assertEquals(0, LeylineChargeClient.getChargeTicks());
        player.m_5706_(second);
        assertTrue(second.m_21223_() < 20.0F);
        assertEquals(1.5F * (20.0F - second.m_21223_()), 20.0F - first.m_21223_(), 1e-4);
    }
}
