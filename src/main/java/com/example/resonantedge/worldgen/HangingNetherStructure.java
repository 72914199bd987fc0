/*
 * Searches each candidate chunk for a spot where the hanging template floats in open space below
 * solid ceilings, and emits a single HangingNetherPiece that carries the ceiling height found for
 * each chain anchor. findGenerationPoint samples base terrain through a per-column cache, reads
 * every block position stored in the template, and tries 25 heights with 4 rotations each until
 * fit accepts the volume and every template block lands in air. fit and the piece both map
 * template-local positions to world space through transformed, so the anchors and ceilings they
 * compute agree.
 */
package com.example.resonantedge.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class HangingNetherStructure extends Structure {
    @FunctionalInterface
    public interface Terrain {
        /**
         * Block lookup used by fit, so the search can run over cached base noise columns instead
         * of a built world.
         */
        BlockState at(BlockPos position);
    }

    public static final ResourceLocation TEMPLATE =
        ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "ruins/nether_structure_02"
        );
    /**
     * Bounds the ceiling scan in fit: it checks from anchor y + 1 through anchor y + 17, and never
     * above y 123.
     */
    public static final int MAX_CHAIN_EXTENSION = 16;
    /**
     * Chain anchors in template-local coordinates; each index of a ceilings array belongs to the
     * anchor at the same index.
     */
    public static final List<BlockPos> ANCHORS = List.of(
        new BlockPos(9, 35, 4),
        new BlockPos(9, 35, 22),
        new BlockPos(26, 35, 5),
        new BlockPos(27, 35, 22),
        new BlockPos(18, 37, 36)
    );
    /**
     * The codec carries only the shared structure settings; this structure has no fields of its
     * own.
     */
    public static final Codec<HangingNetherStructure> CODEC =
        RecordCodecBuilder.create(
            instance -> instance.group(m_226567_(instance)).apply(
                instance,
                HangingNetherStructure::new
            )
        );

    public HangingNetherStructure(
        StructureSettings settings
    ) {
        super(settings);
    }

    /**
     * Rotates a local position about the template's local origin and adds it to the template
     * position. Example: with NONE, local (9,35,4) at template position (100,50,200) gives
     * (109,85,204).
     */
    public static BlockPos transformed(
        BlockPos templatePosition,
        Rotation rotation,
        BlockPos localPosition
    ) {
        return templatePosition.m_121955_(StructureTemplate.m_74563_(
            new StructurePlaceSettings().m_74379_(rotation),
            localPosition
        ));
    }

    /**
     * Returns the world y of each anchor's ceiling when the rotated template fits, or empty at the
     * first failed check.
     */
    public static Optional<int[]> fit(
        Terrain terrain,
        BlockPos templatePosition,
        Rotation rotation,
        Vec3i size
    ) {
        // A coarse grid every 4 blocks in x and z, from two blocks below the template's local
        // floor up to its top layer, must be air; one non-air sample rejects the spot.
        for (int x = 0; x < size.m_123341_(); x += 4) {
            for (int z = 0; z < size.m_123343_(); z += 4) {
                for (int y = -2; y < size.m_123342_(); y++) {
                    if (!terrain.at(transformed(
                        templatePosition,
                        rotation,
                        new BlockPos(x, y, z)
                    )).m_60795_()) {
                        return Optional.empty();
                    }
                }
            }
        }

        int[] ceilings = new int[ANCHORS.size()];
        for (int index = 0; index < ANCHORS.size(); index++) {
            BlockPos anchor = transformed(
                templatePosition,
                rotation,
                ANCHORS.get(index)
            );
            // -1 means no ceiling was found; if the scan sees only air, it stays -1 and fails the
            // height check below.
            int ceiling = -1;

            for (
                int y = anchor.m_123342_() + 1;
                y <= Math.min(123, anchor.m_123342_() + MAX_CHAIN_EXTENSION + 1);
                y++
            ) {
                BlockState state = terrain.at(new BlockPos(
                    anchor.m_123341_(),
                    y,
                    anchor.m_123343_()
                ));
                // Air is skipped; the first non-air block ends the scan, either as the ceiling or
                // as a rejection.
                if (state.m_60795_()) {
                    continue;
                }
                // The ceiling must be solid and hold no fluid; any other non-air block, such as a
                // fluid, rejects the spot.
                if (
                    state.m_280296_()
                    && state.m_60819_().m_76178_()
                ) {
                    ceiling = y;
                    break;
                }
                return Optional.empty();
            }

            // A ceiling fewer than 3 blocks above the anchor is rejected. Example: an anchor at y
            // 85 needs a ceiling at 88 or higher, which leaves at least the two chain layers 86
            // and 87.
            if (ceiling < anchor.m_123342_() + 3) {
                return Optional.empty();
            }
            // The block above the ceiling must also be solid, so the ceiling is at least two
            // blocks thick.
            if (!terrain.at(new BlockPos(
                anchor.m_123341_(),
                ceiling + 1,
                anchor.m_123343_()
            )).m_280296_()) {
                return Optional.empty();
            }

            // Every column of the 3x3 around the anchor must be free of fluid from just above the
            // anchor to just below the ceiling; this covers every cell a chain link or its cap can
            // use.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (
                        int y = anchor.m_123342_() + 1;
                        y < ceiling;
                        y++
                    ) {
                        BlockState volume = terrain.at(new BlockPos(
                            anchor.m_123341_() + dx,
                            y,
                            anchor.m_123343_() + dz
                        ));
                        if (!volume.m_60819_().m_76178_()) {
                            return Optional.empty();
                        }
                    }
                }
            }

            ceilings[index] = ceiling;
        }

        return Optional.of(ceilings);
    }

    @Override
    public Optional<GenerationStub> m_214086_(
        GenerationContext context
    ) {
        // Without the template nothing can be placed, so the chunk gets no structure.
        Optional<StructureTemplate> template = context
            .f_226625_()
            .m_230407_(TEMPLATE);
        if (template.isEmpty()) {
            return Optional.empty();
        }

        // Base noise columns are cached per block column.
        Map<Long, NoiseColumn> columns = new HashMap<>();
        // Block x and z are packed into a long as the key, and each lookup reads one y from the
        // cached base column, so repeated probes at one x and z ask the generator only once.
        Terrain terrain = position -> columns.computeIfAbsent(
            ChunkPos.m_45589_(
                position.m_123341_(),
                position.m_123343_()
            ),
            columnKey -> context.f_226622_().m_214184_(
                position.m_123341_(),
                position.m_123343_(),
                context.f_226629_(),
                context.f_226624_()
            )
        ).m_183556_(position.m_123342_());

        // The template is saved to a tag to read its raw block list; each entry's "pos" list holds
        // three ints for a local position.
        CompoundTag data = template.get().m_74618_(new CompoundTag());
        ListTag blocks = data.m_128437_("blocks", 10);
        // Every stored block position, whatever its block, must later be air in the terrain, which
        // is a full check compared to fit's 4-block grid.
        List<BlockPos> clearance = new ArrayList<>();
        for (int index = 0; index < blocks.size(); index++) {
            ListTag xyz = blocks.m_128728_(index).m_128437_(
                "pos",
                3
            );
            clearance.add(new BlockPos(
                xyz.m_128763_(0),
                xyz.m_128763_(1),
                xyz.m_128763_(2)
            ));
        }

        // A random starting rotation followed by the next three in order, so the first rotation
        // tried varies per chunk while all four are still tried at each height.
        int rotationOffset = context.f_226626_().m_188503_(4);
        for (int step = 0; step < 25; step++) {
            for (int turn = 0; turn < 4; turn++) {
                Rotation rotation = Rotation.values()[
                    (turn + rotationOffset) % 4
                ];
                // Heights run down from 83 in steps of 2 to 35 at step 24; since the first success
                // returns, the highest fitting height wins.
                int y = 83 - step * 2;
                BlockPos origin = new BlockPos(
                    context.f_226628_().m_151390_(),
                    y,
                    context.f_226628_().m_151393_()
                );
                // Offsets the template so that its local (16,0,20) lands on the origin; with NONE
                // the template position is the origin minus (16,0,20), and other rotations turn
                // that offset first.
                BlockPos templatePosition = origin.m_121996_(transformed(
                    BlockPos.f_121853_,
                    rotation,
                    new BlockPos(16, 0, 20)
                ));
                Optional<int[]> ceilings = fit(
                    terrain,
                    templatePosition,
                    rotation,
                    template.get().m_163801_()
                );
                // fit runs first; the per-block clearance check runs only when fit has passed.
                if (
                    ceilings.isEmpty()
                    || clearance.stream().anyMatch(local -> !terrain.at(transformed(
                        templatePosition,
                        rotation,
                        local
                    )).m_60795_())
                ) {
                    continue;
                }

                // Copied to a final local so the piece-building lambda can capture it.
                int[] chainCeilings = ceilings.get();
                return Optional.of(new GenerationStub(
                    origin,
                    builder -> builder.m_142679_(new HangingNetherPiece(
                        context.f_226625_(),
                        templatePosition,
                        rotation,
                        chainCeilings
                    ))
                ));
            }
        }
        // No height and rotation passed, so this chunk gets no structure.
        return Optional.empty();
    }

    @Override
    public StructureType<?> m_213658_() {
        return UndergroundRuins.HANGING_TYPE.get();
    }
}
