/*
 * Rewrites template blocks as they are placed so that the ruin's reward blocks start in a fresh,
 * configured state. It can drop air outside the deepslate ruin footprint, give vault and rune
 * cache blocks new data, turn rune trial blocks into idle trial spawners, and give brushable
 * blocks an archaeology loot table, with one of them carrying the cache key when the template
 * holds a cache. Other blocks pass through unchanged. In the "overworld" mode the family comes
 * from a random seeded by the world seed and the corner, so blocks sharing a corner agree; the
 * codec and the constructors both reject families outside MODES.
 */
package com.example.resonantedge.worldgen;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.block.cache.RuneCacheBlock;
import com.example.resonantedge.block.cache.RuneCaches;
import com.example.resonantedge.block.trial.RuneTrialSpawnerBlock;
import com.example.resonantedge.block.trial.RuneTrialVaultBlock;
import com.example.resonantedge.block.trial.RuneTrials;
import com.example.resonantedge.weapon.skill.RuneAcquisition;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class RuinRewardProcessor extends StructureProcessor {
    /**
     * Families that can be drawn in the "overworld" mode; familyAt picks one by a random index.
     */
    private static final String[] OVERWORLD = {
        "wooden",
        "stone",
        "iron",
        "golden",
        "diamond"
    };
    /**
     * Every accepted family value, including the "overworld" mode, which picks from OVERWORLD for
     * each placement.
     */
    private static final Set<String> MODES = Set.of(
        "overworld",
        "wooden",
        "stone",
        "iron",
        "golden",
        "diamond",
        "netherite"
    );
    /**
     * Decoding fails with a DataResult error for names outside MODES, so bad data reports an error
     * instead of reaching the constructor's exception.
     */
    private static final Codec<String> FAMILY = Codec.STRING.comapFlatMap(value ->
        MODES.contains(value)
            ? DataResult.success(value)
            : DataResult.error(() ->
                "Unknown ruin reward family: " + value
            ),
        value -> value
    );
    /**
     * Each field is optional, with the same defaults the shorter constructors pass, so data that
     * names only some options decodes like the matching constructor call.
     */
    public static final Codec<RuinRewardProcessor> CODEC =
        RecordCodecBuilder.create(instance -> instance.group(
            FAMILY.optionalFieldOf("rune_family", "overworld")
                .forGetter(processor -> processor.family),
            Codec.BOOL.optionalFieldOf("sealed_cache", false)
                .forGetter(processor -> processor.sealedCache),
            Codec.BOOL.optionalFieldOf(
                "preserve_deepslate_ruin_exterior_air",
                false
            ).forGetter(
                processor -> processor.preserveDeepslateRuinExteriorAir
            ),
            Codec.BOOL.optionalFieldOf(
                "nether_structure_skeletons",
                false
            ).forGetter(processor -> processor.netherStructureSkeletons),
            Codec.BOOL.optionalFieldOf(
                "nether_structure_02_chain_trial",
                false
            ).forGetter(processor -> processor.netherStructure02ChainTrial)
        ).apply(instance, (
            family,
            sealedCache,
            preserveExterior,
            netherStructureSkeletons,
            netherStructure02ChainTrial
        ) -> new RuinRewardProcessor(
            family,
            sealedCache,
            preserveExterior,
            netherStructureSkeletons,
            netherStructure02ChainTrial
        )));
    /**
     * TYPE resolves only after register has attached this registry to the event bus; m_6953_ calls
     * TYPE.get().
     */
    private static final DeferredRegister<StructureProcessorType<?>>
        TYPES = DeferredRegister.create(
            Registries.f_256983_,
            "resonantedge"
        );
    /**
     * The supplier returns a processor type whose codec is CODEC.
     */
    public static final RegistryObject<
        StructureProcessorType<RuinRewardProcessor>
    > TYPE = TYPES.register(
        "ruin_rewards",
        () -> () -> CODEC
    );

    /**
     * Either a fixed family or "overworld", checked against MODES in the constructor.
     */
    private final String family;
    /**
     * When true, a cache key is chosen among the brushable blocks even if the template holds no
     * rune cache.
     */
    private final boolean sealedCache;
    /**
     * When true, air at template positions outside the deepslate ruin footprint is dropped instead
     * of placed.
     */
    private final boolean preserveDeepslateRuinExteriorAir;
    /**
     * Marks plain rune trial spawners, not chain ones, as skeleton trials.
     */
    private final boolean netherStructureSkeletons;
    /**
     * Adds the chain-trial vault loot table and flags chain spawners with it.
     */
    private final boolean netherStructure02ChainTrial;

    /**
     * The shorter constructors fill the missing flags with false, and all of them end in the
     * five-argument one.
     */
    public RuinRewardProcessor(String family) {
        this(family, false);
    }

    public RuinRewardProcessor(
        String family,
        boolean sealedCache
    ) {
        this(family, sealedCache, false);
    }

    public RuinRewardProcessor(
        String family,
        boolean sealedCache,
        boolean preserveDeepslateRuinExteriorAir
    ) {
        this(
            family,
            sealedCache,
            preserveDeepslateRuinExteriorAir,
            false
        );
    }

    public RuinRewardProcessor(
        String family,
        boolean sealedCache,
        boolean preserveDeepslateRuinExteriorAir,
        boolean netherStructureSkeletons
    ) {
        this(
            family,
            sealedCache,
            preserveDeepslateRuinExteriorAir,
            netherStructureSkeletons,
            false
        );
    }

    public RuinRewardProcessor(
        String family,
        boolean sealedCache,
        boolean preserveDeepslateRuinExteriorAir,
        boolean netherStructureSkeletons,
        boolean netherStructure02ChainTrial
    ) {
        // Unknown names fail here, matching FAMILY's check during decoding.
        if (!MODES.contains(family)) {
            throw new IllegalArgumentException(family);
        }
        this.family = family;
        this.sealedCache = sealedCache;
        this.preserveDeepslateRuinExteriorAir =
            preserveDeepslateRuinExteriorAir;
        this.netherStructureSkeletons = netherStructureSkeletons;
        this.netherStructure02ChainTrial =
            netherStructure02ChainTrial;
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    /**
     * The same seed and corner always give the same family, so blocks processed with one corner
     * share a family.
     */
    public String familyAt(
        long seed,
        BlockPos corner
    ) {
        if (!this.family.equals("overworld")) {
            return this.family;
        }
        // The constant differs from the one used for the cache-key draw below, so the two draws
        // start from different seeds.
        RandomSource random = RandomSource.m_216335_(
            seed
                ^ corner.m_121878_()
                ^ 0x4F12E793A6B5L
        );
        return OVERWORLD[random.m_188503_(OVERWORLD.length)];
    }

    @Override
    public StructureTemplate.StructureBlockInfo process(
        LevelReader world,
        BlockPos corner,
        BlockPos pivot,
        StructureTemplate.StructureBlockInfo raw,
        StructureTemplate.StructureBlockInfo placed,
        StructurePlaceSettings settings,
        StructureTemplate template
    ) {
        // The raw position is template-local, so the footprint test does not depend on rotation;
        // returning null skips the block and leaves whatever the world already has there.
        if (
            this.preserveDeepslateRuinExteriorAir
            && placed.f_74676_().m_60795_()
            && isDeepslateRuinExterior(raw.f_74675_())
        ) {
            return null;
        }

        // The vault data is built from scratch, so any data stored with the template block is
        // dropped; the chain-trial loot table is added only when that flag is set.
        if (
            placed.f_74676_().m_60713_(RuneTrials.VAULT_BLOCK.get())
        ) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_(
                "id",
                "resonantedge:trial_treasure_vault"
            );
            if (this.netherStructure02ChainTrial) {
                tag.m_128359_(
                    "LootTable",
                    "resonantedge:trial/vault_nether_structure_02"
                );
            }
            // The vault starts closed, unused and inactive, and uses the nether style only for the
            // "netherite" family.
            return new StructureTemplate.StructureBlockInfo(
                placed.f_74675_(),
                placed.f_74676_()
                    .m_61124_(
                        RuneTrialVaultBlock.OPEN,
                        false
                    )
                    .m_61124_(
                        RuneTrialVaultBlock.USED,
                        false
                    )
                    .m_61124_(
                        RuneTrialVaultBlock.ACTIVE,
                        false
                    )
                    .m_61124_(
                        RuneTrialVaultBlock
                            .NETHER_STYLE,
                        this.family.equals("netherite")
                    ),
                tag
            );
        }

        // Computed before the cache branch, which returns early; it is then used both to pass
        // through unrelated blocks and to choose the spawner branch.
        boolean runeTrial =
            placed.f_74676_().m_60713_(RuneTrials.BLOCK.get())
            || placed.f_74676_().m_60713_(
                RuneTrials.CHAIN_BLOCK.get()
            );
        if (placed.f_74676_().m_60713_(RuneCaches.BLOCK.get())) {
            CompoundTag cache = new CompoundTag();
            cache.m_128359_("id", "resonantedge:rune_cache");
            // The loot table name ends in whatever realm string RuneAcquisition reports for this
            // world.
            cache.m_128359_(
                "LootTable",
                "resonantedge:chests/rune_cache_"
                    + RuneAcquisition.realm(world)
            );
            return new StructureTemplate.StructureBlockInfo(
                placed.f_74675_(),
                placed.f_74676_()
                    .m_61124_(
                        RuneCacheBlock.UNLOCKED,
                        false
                    )
                    .m_61124_(
                        RuneCacheBlock.OPEN,
                        false
                    ),
                cache
            );
        }
        boolean suspiciousSoulSand = placed.f_74676_().m_60713_(
            ResonantEdge.SUSPICIOUS_SOUL_SAND.get()
        );
        // Blocks that are neither trial blocks, suspicious soul sand nor the two listed vanilla
        // blocks return unchanged; vault and cache blocks have already returned above.
        if (
            !runeTrial
            && !suspiciousSoulSand
            && !placed.f_74676_().m_60713_(Blocks.f_276445_)
            && !placed.f_74676_().m_60713_(Blocks.f_271439_)
        ) {
            return placed;
        }

        // Outside world generation the seed is 0, so the family and the key choice then depend
        // only on the corner.
        long seed = world instanceof WorldGenLevel generated
            ? generated.m_7328_()
            : 0L;
        if (runeTrial) {
            CompoundTag spawner = new CompoundTag();
            spawner.m_128359_(
                "id",
                "resonantedge:rune_trial_spawner"
            );
            spawner.m_128359_("Phase", "IDLE");
            spawner.m_128359_(
                "RuneFamily",
                this.familyAt(seed, corner)
            );
            // True only for the plain trial block, never for the chain variant, and only when
            // skeleton trials are enabled.
            spawner.m_128379_(
                "NetherStructureSkeletonTrial",
                this.netherStructureSkeletons
                && placed.f_74676_().m_60713_(
                    RuneTrials.BLOCK.get()
                )
            );
            // Chain spawners start at stage 1 with the key not yet granted.
            if (placed.f_74676_().m_60713_(
                RuneTrials.CHAIN_BLOCK.get()
            )) {
                spawner.m_128405_("ChainStage", 1);
                spawner.m_128379_(
                    "ChainKeyGranted",
                    false
                );
                spawner.m_128379_(
                    "NetherStructure02ChainTrial",
                    this.netherStructure02ChainTrial
                );
            }
            // Spawners start unlit and closed, and use the nether style only for "netherite".
            return new StructureTemplate.StructureBlockInfo(
                placed.f_74675_(),
                placed.f_74676_()
                    .m_61124_(
                        RuneTrialSpawnerBlock.LIT,
                        false
                    )
                    .m_61124_(
                        RuneTrialSpawnerBlock.OPEN,
                        false
                    )
                    .m_61124_(
                        RuneTrialSpawnerBlock
                            .NETHER_STYLE,
                        this.family.equals("netherite")
                    ),
                spawner
            );
        }

        // Starts from the template's own data when present, so other keys survive; the three
        // removed keys are cleared so the block keeps no preset item, seed or brush direction.
        CompoundTag tag = placed.f_74677_() == null
            ? new CompoundTag()
            : placed.f_74677_().m_6426_();
        tag.m_128473_("item");
        tag.m_128473_("LootTableSeed");
        tag.m_128473_("hit_direction");
        tag.m_128359_("id", "minecraft:brushable_block");
        // Suspicious soul sand always uses its own table; the other blocks use the realm's
        // archaeology table unless they are chosen as the key below.
        tag.m_128359_(
            "LootTable",
            suspiciousSoulSand
                ? "resonantedge:archaeology/suspicious_soul_sand"
                : "resonantedge:archaeology/" + RuneAcquisition.realm(world)
        );
        // One seeded brushable block in a template with a rune cache hides the cache key.
        if (
            this.sealedCache
            || !template.m_74603_(
                BlockPos.f_121853_,
                new StructurePlaceSettings(),
                RuneCaches.BLOCK.get()
            ).isEmpty()
        ) {
            // Only the first listed vanilla block type is collected, at template-local positions
            // with zero offset, so only blocks of that type can become the key.
            List<StructureTemplate.StructureBlockInfo> brushes =
                template.m_74603_(
                    BlockPos.f_121853_,
                    new StructurePlaceSettings(),
                    Blocks.f_276445_
                );
            if (!brushes.isEmpty()) {
                // Every block in one placement draws with the same seed and corner, so all of them
                // agree on one index. Example: with 3 listed blocks the index is 0, 1 or 2, and
                // only the block at that entry's position gets the key table.
                int index = RandomSource.m_216335_(
                    seed
                        ^ corner.m_121878_()
                        ^ 0x7391AB54L
                ).m_188503_(brushes.size());
                // Comparing the raw position rather than the placed one matches the template-local
                // list whatever the rotation.
                if (raw.f_74675_().equals(brushes.get(index).f_74675_())) {
                    tag.m_128359_(
                        "LootTable",
                        "resonantedge:archaeology"
                            + "/rune_cache_key"
                    );
                }
            }
        }
        return new StructureTemplate.StructureBlockInfo(
            placed.f_74675_(),
            placed.f_74676_(),
            tag
        );
    }

    /**
     * Template-local test for the deepslate ruin footprint: a disc around (11, 8) plus a west band
     * and an east band.
     */
    private static boolean isDeepslateRuinExterior(
        BlockPos position
    ) {
        // Inside the disc when the squared distance from (11, 8) is at most 72. Example: (17, 14)
        // gives 36 + 36 = 72, inside; (20, 8) gives 81, outside the disc but inside the east band.
        boolean room =
            (position.m_123341_() - 11)
                * (position.m_123341_() - 11)
                + (position.m_123343_() - 8)
                * (position.m_123343_() - 8) <= 8 * 9;
        // The west band covers x up to 3 with z from 6 to 10; the east band below covers x from 19
        // to 22 with the same z.
        boolean west =
            position.m_123341_() <= 3
            && position.m_123343_() >= 6
            && position.m_123343_() <= 10;
        boolean east =
            position.m_123341_() >= 19
            && position.m_123341_() <= 22
            && position.m_123343_() >= 6
            && position.m_123343_() <= 10;
        return !room && !west && !east;
    }

    /**
     * Returns the registered type, so register must have run first.
     */
    @Override
    protected StructureProcessorType<?> m_6953_() {
        return TYPE.get();
    }
}
