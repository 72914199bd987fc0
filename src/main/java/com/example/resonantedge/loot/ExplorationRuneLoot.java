/*
 * Adds at most one rune item to loot rolled from matching tables, chosen by a single random roll
 * against two configured chances. The codec reads both chances, each limited to 0..1, plus
 * optional include and exclude lists of table ids, and the constructor rejects chance pairs that
 * add up to more than one. doApply first filters the table id through accepts, then checks two
 * context params and the level's dimension, and picks a nether or plain variant of the item. The
 * codec is registered under "exploration_runes" once register is called with an event bus.
 */
package com.example.resonantedge.loot;

import com.example.resonantedge.ResonantEdge;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ExplorationRuneLoot extends LootModifier {
    /**
     * codecStart supplies the conditions array, and the four fields follow it in the constructor's
     * parameter order; missing table lists decode as empty lists.
     */
    public static final Codec<ExplorationRuneLoot> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .and(instance.group(
                    Codec.floatRange(0f, 1f).fieldOf("fragment_chance").forGetter(open -> open.fragmentChance),
                    Codec.floatRange(0f, 1f).fieldOf("blank_chance").forGetter(open -> open.blankChance),
                    ResourceLocation.f_135803_.listOf().optionalFieldOf("include_tables", List.of())
                            .forGetter(open -> open.includes),
                    ResourceLocation.f_135803_.listOf().optionalFieldOf("exclude_tables", List.of())
                            .forGetter(open -> open.excludes)
            ))
            .apply(instance, ExplorationRuneLoot::new));

    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> REGISTRY =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "resonantedge");

    static {
        // The static initializer runs before any static method of this class, so the entry is
        // already queued when register(bus) is first called.
        REGISTRY.register("exploration_runes", () -> CODEC);
    }

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }

    private final float fragmentChance;
    private final float blankChance;
    private final List<ResourceLocation> includes;
    private final List<ResourceLocation> excludes;

    public ExplorationRuneLoot(LootItemCondition[] conditions, float fragmentChance,
                               float blankChance, List<ResourceLocation> includes,
                               List<ResourceLocation> excludes) {
        super(conditions);
        // The chances act as adjacent bands of one roll in doApply, so a sum above one is refused;
        // for example 0.6 and 0.5 throws.
        if (fragmentChance + blankChance > 1f) {
            throw new IllegalArgumentException("Rune chances must total at most one");
        }
        this.fragmentChance = fragmentChance;
        this.blankChance = blankChance;
        // Copying keeps later changes to the caller's lists from altering which tables match.
        this.includes = List.copyOf(includes);
        this.excludes = List.copyOf(excludes);
    }

    /**
     * Null ids and ids whose m_135827_ is "resonantedge" are never accepted. The exclude list wins
     * over the include list, and otherwise an id matches if it is included or its m_135815_ starts
     * with "chests/" or contains "/chests/", so both "chests/a" and "x/chests/b" match.
     */
    public boolean accepts(ResourceLocation id) {
        if (id == null || id.m_135827_().equals("resonantedge")) {
            return false;
        }
        if (excludes.contains(id)) {
            return false;
        }
        return includes.contains(id)
                || id.m_135815_().startsWith("chests/")
                || id.m_135815_().contains("/chests/");
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The loot is returned unchanged unless f_81460_ is present and f_81461_ is absent.
        if (!accepts(context.getQueriedLootTableId())
                || !context.m_78936_(LootContextParams.f_81460_)
                || context.m_78936_(LootContextParams.f_81461_)) {
            return loot;
        }
        ResourceKey<Level> dimension = context.m_78952_().m_46472_();
        boolean nether = dimension.equals(Level.f_46429_);
        // Only the f_46429_ and f_46428_ dimensions get a rune; any other dimension leaves the
        // loot as it was.
        if (!nether && !dimension.equals(Level.f_46428_)) {
            return loot;
        }
        // With blankChance 0.1 and fragmentChance 0.2, a roll of 0.05 adds a blank rune, 0.25 adds
        // a fragment, and 0.3 or above adds nothing.
        float roll = context.m_230907_().m_188501_();
        if (roll < blankChance) {
            loot.add(new ItemStack(nether
                    ? (ItemLike) ResonantEdge.NETHER_BLANK_RUNE.get()
                    : (ItemLike) ResonantEdge.BLANK_RUNE.get()));
        } else if (roll < blankChance + fragmentChance) {
            loot.add(new ItemStack(nether
                    ? (ItemLike) ResonantEdge.NETHER_RUNE_FRAGMENT.get()
                    : (ItemLike) ResonantEdge.RUNE_FRAGMENT.get()));
        }
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
