/*
 * Static tables for one trial wave: how many mobs a round spawns, which kind each spawn index gets
 * and which EntityType that kind maps to, the reward stacks a cleared round pays, and the
 * equipment each mob is given. Every lookup takes a round number, and the nether flag picks the
 * nether table; the overloads without the flag are the overworld path. equip writes the SHIELD
 * flag that RuneTrialEvents.shieldTick reads, and the round-5 reward is the key
 * RuneTrialVaultBlock accepts.
 */
package com.example.resonantedge.block.trial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class ChainTrialWaves {
    /**
     * Overworld waves only use the first four kinds and nether waves only the last four; type maps
     * each kind to an entity type.
     */
    enum Kind { ZOMBIE, SKELETON, HUSK, STRAY, MAGMA_CUBE, BLAZE, WITHER_SKELETON, PIGLIN_BRUTE }
    static final String SHIELD = "ResonantTrialShield";
    static final String SUN = "ResonantTrialSunProtected";

    private static final String[] TRIM_PATTERNS = {
        "minecraft:sentry", "minecraft:dune", "minecraft:coast", "minecraft:wild",
        "minecraft:ward", "minecraft:eye", "minecraft:vex", "minecraft:snout"
    };
    private static final String[] TRIM_MATERIALS = {
        "minecraft:iron", "minecraft:gold", "minecraft:emerald", "minecraft:diamond",
        "minecraft:amethyst", "minecraft:quartz", "minecraft:redstone"
    };

    /**
     * Overworld count: rounds 1 to 4 draw from a span of five values above 6, and round 5 from a
     * span of six above 10. Each player beyond the first then adds 2, and a player count of 0 or 1
     * adds nothing because of the max.
     */
    static int count(int round, int players, RandomSource random) {
        int min = round == 5 ? 10 : 6;
        int max = round == 5 ? 15 : 10;
        return min + random.m_188503_(max - min + 1) + 2 * Math.max(0, players - 1);
    }

    /**
     * Nether counts use a fixed base per round plus a draw bounded by 3, with the same
     * 2-per-extra-player bonus. Rounds outside 1 to 5 get a flat 3 with no draw.
     */
    static int count(int round, int players, RandomSource random, boolean nether) {
        if (!nether) return count(round, players, random);
        int base = switch (round) {
            case 1 -> 3 + random.m_188503_(3);
            case 2, 3 -> 5 + random.m_188503_(3);
            case 4 -> 8 + random.m_188503_(3);
            case 5 -> 4 + random.m_188503_(3);
            default -> 3;
        };
        return base + 2 * Math.max(0, players - 1);
    }

    /**
     * Repeats the bases of both count overloads without the random term, so it equals what count
     * returns when its draw is 0. For example, nether round 4 with 3 players gives 8 + 2*2 = 12.
     * Changing a base in count needs the same change here.
     */
    static int minimumCount(int round, int players, boolean nether) {
        if (!nether) return (round == 5 ? 10 : 6) + 2 * Math.max(0, players - 1);
        int base = switch (round) {
            case 1 -> 3;
            case 2, 3 -> 5;
            case 4 -> 8;
            case 5 -> 4;
            default -> 3;
        };
        return base + 2 * Math.max(0, players - 1);
    }

    /**
     * Round 5 alternates by spawn index: even indices are HUSK and odd ones STRAY, so index 0 is a
     * husk and index 1 a stray. Unknown rounds fall back to ZOMBIE.
     */
    static Kind kind(int round, int index) {
        return switch (round) {
            case 1 -> Kind.ZOMBIE;
            case 2 -> Kind.SKELETON;
            case 3 -> Kind.HUSK;
            case 4 -> Kind.STRAY;
            case 5 -> index % 2 == 0 ? Kind.HUSK : Kind.STRAY;
            default -> Kind.ZOMBIE;
        };
    }

    /**
     * Nether round 4 alternates BLAZE and WITHER_SKELETON by index parity. Round 5 makes only
     * indices 0 and 1 PIGLIN_BRUTE and the rest BLAZE, so a round-5 wave of 6 has two brutes and
     * four blazes.
     */
    static Kind kind(int round, int index, boolean nether) {
        if (!nether) return kind(round, index);
        return switch (round) {
            case 1 -> Kind.MAGMA_CUBE;
            case 2 -> Kind.BLAZE;
            case 3 -> Kind.WITHER_SKELETON;
            case 4 -> index % 2 == 0 ? Kind.BLAZE : Kind.WITHER_SKELETON;
            case 5 -> index < 2 ? Kind.PIGLIN_BRUTE : Kind.BLAZE;
            default -> Kind.MAGMA_CUBE;
        };
    }

    /**
     * ZOMBIE has no case of its own and takes the default constant, as would any kind added later
     * without a case.
     */
    static EntityType<? extends Mob> type(Kind kind) {
        return switch (kind) {
            case SKELETON -> EntityType.f_20524_;
            case HUSK -> EntityType.f_20458_;
            case STRAY -> EntityType.f_20481_;
            case MAGMA_CUBE -> EntityType.f_20468_;
            case BLAZE -> EntityType.f_20551_;
            case WITHER_SKELETON -> EntityType.f_20497_;
            case PIGLIN_BRUTE -> EntityType.f_20512_;
            default -> EntityType.f_20501_;
        };
    }

    static List<ItemStack> rewards(int round, RandomSource random) {
        return rewards(round, random, false);
    }

    /**
     * Entries accumulate by round threshold: round 1 pays one stack, and round 5 pays five. The
     * last of those is a single RuneTrials.VAULT_KEY, the item RuneTrialVaultBlock consumes. The
     * nether flag only swaps the round-4 entry and its amount range.
     */
    static List<ItemStack> rewards(int round, RandomSource random, boolean nether) {
        List<ItemStack> result = new ArrayList<>();
        result.add(new ItemStack(Items.f_42616_, 10 + random.m_188503_(11)));
        if (round >= 2) result.add(new ItemStack(Items.f_42417_, 5 + random.m_188503_(6)));
        if (round >= 3) result.add(new ItemStack(Items.f_42436_, 1 + random.m_188503_(3)));
        if (round >= 4) result.add(nether
            ? new ItemStack(Items.f_42419_, 2 + random.m_188503_(3))
            : new ItemStack(Items.f_42415_, 3 + random.m_188503_(3)));
        if (round >= 5) result.add(new ItemStack(RuneTrials.VAULT_KEY.get()));
        return result;
    }

    /**
     * Every slot is overwritten and zeroed first, so the later calls start from a bare mob. Then
     * HUSK, SKELETON, STRAY and ZOMBIE get a main-hand item, the four nether kinds get none, and
     * every kind gets full armor.
     */
    static void equip(Mob mob, Kind kind, RandomSource random) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.m_8061_(slot, ItemStack.f_41583_);
            mob.m_21409_(slot, 0F);
        }
        if (mob instanceof Zombie zombie) zombie.m_6863_(false);
        switch (kind) {
            case HUSK -> mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(random.m_188499_() ? Items.f_42383_ : Items.f_42388_));
            case SKELETON, STRAY -> mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
            case ZOMBIE -> mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        }
        equipRandomFullArmor(mob, random);
        // With SHIELD false, RuneTrialEvents.shieldTick returns early for this mob.
        mob.getPersistentData().m_128379_(SHIELD, false);
        mob.getPersistentData().m_128379_(SUN, true);
    }

    // Gives each armor slot a random tier piece with a random trim that never drops.
    private static void equipRandomFullArmor(Mob mob, RandomSource random) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            // The tier draw is bounded by 4, matching the four-entry arrays in armorItem.
            mob.m_8061_(slot, new ItemStack(armorItem(slot, random.m_188503_(4))));
            // The trim is written to the stack read back from the slot after it is set.
            ItemStack stack = mob.m_6844_(slot);
            CompoundTag trim = new CompoundTag();
            trim.m_128359_("pattern", TRIM_PATTERNS[random.m_188503_(TRIM_PATTERNS.length)]);
            trim.m_128359_("material", TRIM_MATERIALS[random.m_188503_(TRIM_MATERIALS.length)]);
            stack.m_41784_().m_128365_("Trim", trim);
            mob.m_21409_(slot, 0F);
        }
    }

    /**
     * Each slot maps to four items indexed by tier, and a tier outside 0 to 3 throws. Any slot
     * that is not HEAD, CHEST or LEGS, FEET included, uses the last array.
     */
    private static net.minecraft.world.item.Item armorItem(EquipmentSlot slot, int tier) {
        net.minecraft.world.item.Item[] items = switch (slot) {
            case HEAD -> new net.minecraft.world.item.Item[] {
                Items.f_42464_, Items.f_42476_, Items.f_42468_, Items.f_42472_ };
            case CHEST -> new net.minecraft.world.item.Item[] {
                Items.f_42465_, Items.f_42477_, Items.f_42469_, Items.f_42473_ };
            case LEGS -> new net.minecraft.world.item.Item[] {
                Items.f_42466_, Items.f_42478_, Items.f_42470_, Items.f_42474_ };
            default -> new net.minecraft.world.item.Item[] {
                Items.f_42467_, Items.f_42479_, Items.f_42471_, Items.f_42475_ };
        };
        return items[tier];
    }
}
