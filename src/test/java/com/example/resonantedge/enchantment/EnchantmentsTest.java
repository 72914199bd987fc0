/*
 * Checks three enchantments in a live test world by their effects on spirit and on buried loot.
 * Helpers apply an enchantment at a level to a stack, place a brushable block that carries a loot
 * table and seed, and point both the server and client players at that block with a copy of a
 * brush. The spirit tests compare exact values after a kill or a single tick. The Divination tests
 * check that the client can show the rolled item, and that the server ignores inspection packets
 * unless the brush is enchanted and on target.
 */
package com.example.resonantedge.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.TestWorld;
import com.example.resonantedge.block.cache.RuneCaches;
import com.example.resonantedge.spirit.SpiritSystem;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import org.junit.jupiter.api.Test;

/** Mind Steal gives spirit on a kill, Clear Mind raises spirit regen, Divination previews buried loot. */
class EnchantmentsTest {
    /**
     * The given stack is changed and returned, so callers can build and enchant it inline.
     */
    private static ItemStack enchanted(ItemStack stack, int level, net.minecraft.world.item.enchantment.Enchantment enchantment) {
        stack.m_41663_(enchantment, level);
        return stack;
    }

    @Test
    void mindStealKillGivesSpiritPerLevel() {
        ServerPlayer player = TestWorld.player();
        player.m_6021_(13000.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, enchanted(new ItemStack(Items.f_42388_), 2, ModEnchantments.MIND_STEAL.get()));
        SpiritSystem.setSpirit(player, 40.0);
        Zombie zombie = EntityType.f_20501_.m_20615_(TestWorld.level());
        zombie.m_6021_(13001.5, 64, 0.5);
        TestWorld.level().m_7967_(zombie);
        // The 100 damage is credited to the player, so the zombie must die from this single hit.
        zombie.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
        assertTrue(zombie.m_21224_());
        assertEquals(60.0, SpiritSystem.getSpirit(player), 1e-9);
    }

    @Test
    void clearMindPiecesRaiseSpiritRegen() {
        // Without the enchantment one tick takes spirit from 50 to 50.1. With two level 1 Clear
        // Mind pieces the next tick goes from 50.1 to 50.25, so the per-tick gain rises from 0.1
        // to 0.15.
        ServerPlayer player = TestWorld.player();
        player.m_6021_(13100.5, 64, 0.5);
        SpiritSystem.setSpirit(player, 50.0);
        TestWorld.tick(1);
        assertEquals(50.1, SpiritSystem.getSpirit(player), 1e-9);
        player.m_8061_(EquipmentSlot.HEAD, enchanted(new ItemStack(Items.f_42472_), 1, ModEnchantments.CLEAR_MIND.get()));
        player.m_8061_(EquipmentSlot.FEET, enchanted(new ItemStack(Items.f_42475_), 1, ModEnchantments.CLEAR_MIND.get()));
        TestWorld.tick(1);
        assertEquals(50.25, SpiritSystem.getSpirit(player), 1e-9);
    }

    @Test
    void divinationBrushPreviewsTheBuriedLootOnTheClient() {
        BlockPos pos = buriedLoot(13200);
        aimAt(pos, enchanted(new ItemStack(Items.f_271356_), 1, ModEnchantments.DIVINATION.get()));
        Minecraft.m_91087_().m_91152_(null);
        TestWorld.tick(1);
        String name = new ItemStack(RuneCaches.KEY.get()).m_41786_().getString();
        // By this point the block entity already holds the rune cache key item, and its display
        // name is the text the client must show.
        assertEquals(RuneCaches.KEY.get(), ((BrushableBlockEntity) TestWorld.level().m_7702_(pos)).m_277047_().m_41720_());
        // The wait is measured in wall-clock milliseconds, not ticks, before the frame is rendered
        // and searched for the name.
        TestWorld.sleep(250);
        assertTrue(Minecraft.m_91087_().renderFrame(0, 0).texts().contains(name));
    }

    @Test
    void serverRefusesInspectionWithoutDivinationOrOffTarget() {
        BlockPos pos = buriedLoot(13300);
        aimAt(pos, new ItemStack(Items.f_271356_));
        WeaponNetwork.CHANNEL.sendToServer(new InspectBuriedLootPacket(pos));
        aimAt(pos, enchanted(new ItemStack(Items.f_271356_), 1, ModEnchantments.DIVINATION.get()));
        TestWorld.world().player().m_146926_(-90.0F);
        WeaponNetwork.CHANNEL.sendToServer(new InspectBuriedLootPacket(pos));
        assertTrue(((BrushableBlockEntity) TestWorld.level().m_7702_(pos)).m_277047_().m_41619_());
    }

    private static BlockPos buriedLoot(int x) {
        // The block sits at y 63, one below where `aimAt` places the players. The fixed seed 7
        // makes the rolled result the same on every run.
        BlockPos pos = new BlockPos(x, 63, 0);
        TestWorld.level().m_7731_(pos, Blocks.f_271439_.m_49966_(), 3);
        ((BrushableBlockEntity) TestWorld.level().m_7702_(pos)).m_277049_(new ResourceLocation("resonantedge", "archaeology/rune_cache_key"), 7L);
        return pos;
    }

    private static void aimAt(BlockPos pos, ItemStack brush) {
        ServerPlayer player = TestWorld.player();
        // Both the server and client players get the same position and downward pitch, and each
        // gets its own copy of the brush. This way the server-side check and the client-side aim
        // agree on the target.
        for (var p : new net.minecraft.world.entity.player.Player[] {player, TestWorld.clientPlayer()}) {
            p.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
            p.m_146926_(90.0F);
            p.m_21008_(InteractionHand.MAIN_HAND, brush.m_41777_());
        }
    }
}
