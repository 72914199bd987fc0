/*
 * Checks one parry cycle through the real key path: pressing the parry key starts the crouch
 * animation on the client, an immediate attack is cancelled as a just parry, later attacks land
 * once the invulnerability has passed, and a second parry during the cooldown is refused even when
 * the packet is sent directly. A single test walks these stages in time order, each sleep measured
 * from the ParryServerState constants.
 */
package com.example.resonantedge.parry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.parry.client.ParryCrouchAnimation;
import com.example.resonantedge.parry.input.KeyInputHandler;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.StartParryPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** R opens a parry window and plays the parry pose; an attack inside it is cancelled and the result reaches the client; cooldown. */
class ParryTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * f_19802_ is cleared before every call so back-to-back hits are each judged; the return value
     * is what the assertions read as landed (true) or parried (false).
     */
    private static boolean hit(ServerPlayer player, DamageSource source) {
        player.f_19802_ = 0;
        return player.m_6469_(source, 4.0F);
    }

    @Test
    void attackInTheWindowIsParriedLaterAttacksLandAndTheCooldownRefusesASecondParry() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(2700.5, 64, 0.5);
        ItemStack sword = new ItemStack(Items.f_42383_);
        player.m_150109_().m_6836_(0, sword);
        TestWorld.tick(1);
        // The sword is designated through InteractWeaponSlotPacket for inventory index 0 before
        // any parry is attempted.
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, sword));
        TestWorld.tick(1);
        // The zombie is never added to the level; it only serves as the attacker of the damage
        // source.
        Zombie zombie = new Zombie(EntityType.f_20501_, TestWorld.level());
        zombie.m_6034_(2701.5, 64, 0.5);
        DamageSource attack = player.m_269291_().mobAttack(zombie);
        // This first hit comes before the parry key is pressed; the 20.0F passed next matches the
        // health value asserted after the parried hit.
        hit(player, attack);
        player.m_21153_(20.0F);

        MC.pressKey(KeyInputHandler.PARRY_KEY);
        // The animation is looked up on the client player under the resonantedge parry_animation
        // layer and must be a ParryCrouchAnimation.
        var layer = PlayerAnimationAccess.getPlayerAssociatedData(TestWorld.clientPlayer()).get(new ResourceLocation("resonantedge", "parry_animation"));
        assertInstanceOf(ParryCrouchAnimation.class, ((ModifierLayer<?>) layer).getAnimation());
        assertFalse(hit(player, attack));
        assertEquals(20.0F, player.m_21223_());
        List<SoundInstance> played = MC.m_91106_().played();
        // A hit right after the press counts as a just parry, so the last sound played is
        // JUST_PARRY.
        assertEquals(ModSounds.JUST_PARRY.getId(), played.get(played.size() - 1).m_7904_());

        // Waiting 50 ms past JUST_PARRY_INVULNERABILITY_MS lets an attack land, which the drop
        // below 20 confirms.
        TestWorld.sleep(ParryServerState.JUST_PARRY_INVULNERABILITY_MS + 50L);
        assertTrue(hit(player, attack));
        assertTrue(player.m_21223_() < 20.0F);

        // This sleep brings the total since the press to PARRY_DURATION_MS plus 50 ms, past the
        // parry window but still inside the cooldown.
        TestWorld.sleep(ParryServerState.PARRY_DURATION_MS - ParryServerState.JUST_PARRY_INVULNERABILITY_MS);
        float health = player.m_21223_();
        MC.pressKey(KeyInputHandler.PARRY_KEY);
        // Sending StartParryPacket directly as well as pressing the key shows the server refuses
        // the parry too; otherwise this hit would be cancelled.
        WeaponNetwork.CHANNEL.sendToServer(new StartParryPacket());
        assertTrue(hit(player, attack));
        assertTrue(player.m_21223_() < health);
    }
}
