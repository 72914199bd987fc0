/*
 * Checks the four iron sword skills. Each player is placed at a fixed X facing yaw and pitch 0,
 * with 100 spirit and a designated sword. Server-side effects are read from health, the armor
 * attribute and SkillCooldownPersistence. Client-facing effects are read from TrainingClientState,
 * from packets in the StandInConnection log, and from what a posted RenderLivingEvent draws with
 * the triple_iron marker texture. The zombies here are made with false as the last argument and
 * carry armor 2.0, as the armor_break_slash test shows once the break expires.
 */
package com.example.resonantedge.weapon.skill.iron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.client.TrainingClientState;
import com.example.resonantedge.weapon.network.ActivateWeaponSkillPacket;
import com.example.resonantedge.weapon.network.UnyieldingSteelShieldPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.skill.SkillCooldownPersistence;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.StandInConnection;
import org.junit.jupiter.api.Test;

/** Iron sword skills (actives armor_break_slash and triple_iron, reactive unyielding_steel, passive training). */
class IronSwordSkillsTest {
    private static final double X = 7500.5;

    private static ServerPlayer player(String skill) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(X, 64, 0.5);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        SpiritSystem.setSpirit(player, 100.0);
        TestWorld.designatedSword(player, Items.f_42383_, skill);
        return player;
    }

    @Test
    void armorBreakSlashStrikesTheEnemyInFrontAndBreaksItsArmorForSixSeconds() {
        // front, 2 blocks ahead, loses 7 times 0.984. That is the vanilla armor factor for 7
        // damage at armor 2: 2 divided by 5 is 0.4, and 0.4 over 25 is 1.6% off. So the hit lands
        // before the break.
        ServerPlayer player = player("armor_break_slash");
        Zombie front = TestWorld.zombie(X, 64, 2.5, false), behind = TestWorld.zombie(X, 64, -1.5, false);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        // Spirit going from 100 to 80 means a cost of 20. The attribute then reads 1.4, which is
        // 70% of the 2.0 it returns to after 120 ticks, six seconds at 20 ticks a second.
        assertEquals(80.0, SpiritSystem.getSpirit(player), 1e-6);
        assertEquals(20.0F - 7.0F * 0.984F, front.m_21223_(), 1e-4);
        assertEquals(1.4, front.m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(20.0F, behind.m_21223_());
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "armor_break_slash"));
        TestWorld.tick(120);
        assertEquals(2.0, front.m_21133_(Attributes.f_22284_), 1e-6);
    }

    @Test
    void tripleIronLockMarksTheTargetOnTheClientUntilTheSequenceEndsOrTheLockBreaks() {
        // Shifts x by 100 from this class's other tests. The marker shows as 4 vertices, one quad,
        // through 11 ticks and is gone on the 12th tick, when the sequence ends.
        double x = X + 100;
        player("triple_iron").m_6021_(x, 64, 0.5);
        Zombie front = TestWorld.zombie(x, 64, 2.5, false);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertTrue(front.m_21223_() < 20.0F);
        assertEquals(4, markerVertices(front));
        TestWorld.tick(11);
        assertEquals(4, markerVertices(front));
        TestWorld.tick(1);
        assertEquals(0, markerVertices(front));
        front.m_146870_();

        // Second round with a fresh player and zombie. Moving the target to z -2.5, behind the
        // player, breaks the lock within one tick and the marker disappears.
        player("triple_iron").m_6021_(x, 64, 0.5);
        Zombie moved = TestWorld.zombie(x, 64, 2.5, false);
        WeaponNetwork.CHANNEL.sendToServer(new ActivateWeaponSkillPacket(0));
        assertEquals(4, markerVertices(moved));
        moved.m_6021_(x, 64, -2.5);
        TestWorld.tick(1);
        assertEquals(0, markerVertices(moved));
    }

    /** Vertices the client draws with the triple_iron lock marker's texture when the entity is rendered. */
    private static int markerVertices(LivingEntity entity) {
        // Posts a post-render event for the entity into a fresh buffer source and flushes it with
        // m_109911_. It then counts the vertices that ended up under the render type built from
        // the marker texture, so 0 means no marker was drawn.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(new BufferBuilder(), Map.of());
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, null, 0.0F, new PoseStack(), buffers, 0xF000F0));
        buffers.m_109911_();
        return buffers.drawnVertices(RenderType.m_234338_(new ResourceLocation("resonantedge", "textures/particle/iron/iron_triple_target_marker.png")));
    }

    @Test
    void unyieldingSteelHalvesDamageAfterAHeavyHit() {
        // A 5-point hit alone raises no shield. After 20 ticks a 6-point hit takes health from 15
        // to 9 unreduced and sends an UnyieldingSteelShieldPacket, so the trigger sits above 5 and
        // at or below 11 damage taken. The next 4-point hit costs only 2 because it is halved.
        // After 400 more ticks a 4-point hit costs the full 4 again.
        ServerPlayer player = player("unyielding_steel");
        Zombie attacker = TestWorld.zombie(X, 64, 1.5, false);
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 5.0F);
        TestWorld.tick(20);
        StandInConnection.clearLog();
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 6.0F);
        assertEquals(9.0F, player.m_21223_(), 1e-4);
        assertTrue(StandInConnection.log().stream().anyMatch(s -> s.message() instanceof UnyieldingSteelShieldPacket));
        assertTrue(SkillCooldownPersistence.isOnCooldown(player, "unyielding_steel"));
        TestWorld.tick(20);
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 4.0F);
        assertEquals(7.0F, player.m_21223_(), 1e-4);
        TestWorld.tick(400);
        player.m_6469_(attacker.m_269291_().mobAttack(attacker), 4.0F);
        assertEquals(3.0F, player.m_21223_(), 1e-4);
    }

    @Test
    void trainingStacksEachHitAndSyncsTheCount() {
        ServerPlayer player = player("training");
        Zombie first = TestWorld.zombie(X, 64, 1.5, false), second = TestWorld.zombie(X, 64, -0.5, false);
        // Armor is set to 0 so the damage dealt is the raw hit and the ratio is exact. The first
        // hit already counts its own stack, so it deals 1.05 times base and the second deals 1.10,
        // giving 1.10/1.05 between them. After 82 ticks without hits the synced count returns to
        // 0.
        first.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        second.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        player.m_5706_(first);
        assertTrue(first.m_21223_() < 20.0F);
        assertEquals(1, TrainingClientState.getStacks());
        player.m_5706_(second);
        assertEquals(2, TrainingClientState.getStacks());
        assertEquals(1.10F / 1.05F * (20.0F - first.m_21223_()), 20.0F - second.m_21223_(), 1e-4);
        TestWorld.tick(82);
        assertEquals(0, TrainingClientState.getStacks());
    }
}
