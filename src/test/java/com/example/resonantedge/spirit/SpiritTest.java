/*
 * Exercises SpiritSystem on a server player: regeneration per tick, its cap, the cost of an enemy
 * hit, and the movement attribute set by spirit tiers. playerWithSpirit gives each test a player
 * with a known spirit value; ticks then let the system update before each value is read.
 */
package com.example.resonantedge.spirit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Spirit regenerates each tick, an enemy hit costs 10, and the tiers set speed modifiers. */
class SpiritTest {
    /**
     * Clears f_19802_ and sets the starting spirit so the first hit and the first regeneration
     * read are predictable.
     */
    private static ServerPlayer playerWithSpirit(double spirit) {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(2600.5, 64, 0.5);
        player.f_19802_ = 0;
        SpiritSystem.setSpirit(player, spirit);
        return player;
    }

    @Test
    void spiritRegeneratesFallsOnAnEnemyHitAndSetsTierEffects() {
        ServerPlayer player = playerWithSpirit(50.0);
        TestWorld.tick(10);
        // Ten ticks take spirit from 50 to 51, that is 0.1 per tick.
        assertEquals(51.0, SpiritSystem.getSpirit(player), 1.0E-6);

        Zombie zombie = new Zombie(EntityType.f_20501_, TestWorld.level());
        zombie.m_6034_(2601.5, 64, 0.5);
        assertTrue(player.m_6469_(player.m_269291_().mobAttack(zombie), 2.0F));
        // The zombie's hit costs 10, 51 becomes 41; no tick runs in between, so no regeneration
        // gets mixed in.
        assertEquals(41.0, SpiritSystem.getSpirit(player), 1.0E-6);

        SpiritSystem.setSpirit(player, 300.0);
        TestWorld.tick(1);
        // At spirit 300 the attribute reads 0.1 × 1.2, and after one tick at spirit 20 it reads
        // 0.1 × 0.9, so the tier is recomputed each tick.
        assertEquals(0.1 * 1.2, player.m_21133_(Attributes.f_22279_), 1.0E-6);
        SpiritSystem.setSpirit(player, 20.0);
        TestWorld.tick(1);
        assertEquals(0.1 * 0.9, player.m_21133_(Attributes.f_22279_), 1.0E-6);
    }

    @Test
    void regenStopsAtTheNormalCapAndOnlyEnemyHitsCostSpirit() {
        ServerPlayer player = playerWithSpirit(99.95);
        TestWorld.tick(1);
        // 99.95 plus one tick's 0.1 would be 100.05, but regeneration stops at 100.
        assertEquals(100.0, SpiritSystem.getSpirit(player), 1.0E-6);
        SpiritSystem.setSpirit(player, 150.0);
        TestWorld.tick(5);
        // Above the cap, five ticks leave 150 unchanged: no regeneration and no decay.
        assertEquals(150.0, SpiritSystem.getSpirit(player), 1.0E-6);

        ServerPlayer other = new ServerPlayer(TestWorld.world().server(), TestWorld.level(), new GameProfile(UUID.randomUUID(), "Other"));
        // A hit credited to another player and a hit from the m_269264_ source both land yet cost
        // no spirit; f_19802_ is cleared between them so the second is judged as well.
        assertTrue(player.m_6469_(player.m_269291_().m_269075_(other), 2.0F));
        player.f_19802_ = 0;
        assertTrue(player.m_6469_(player.m_269291_().m_269264_(), 3.0F));
        assertEquals(150.0, SpiritSystem.getSpirit(player), 1.0E-6);
    }
}
