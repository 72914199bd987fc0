/*
 * Finds a cave-floor spot for a ruin template and emits a single UndergroundRuinPiece there.
 * m_214086_ tries four columns in the chunk, each height in the configured band and each rotation,
 * starting the height and the rotation at random points. It stops at the first spot that fit
 * accepts. fit checks the foothold, the open cell in front of the entrance and a nine-point sample
 * of the footprint through a Terrain lookup. m_214086_ backs that lookup with cached noise
 * columns, so repeated queries in one column reuse one fetch.
 */
package com.example.resonantedge.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Underground ruins connected to cave space.
 * <p>
 * The entrance marker is placed on a walkable cave-floor position. The structure is rejected unless the space in front
 * of the entrance is open and the sampled footprint has floor support, no fluids and a solid roof.
 */
public final class UndergroundRuinStructure extends Structure {
    /**
     * min_y and max_y each accept -64 to 256 but are not checked against each other here, and an
     * inverted pair only makes generation return empty. deepslate_only may be omitted and then
     * reads as false.
     */
    public static final Codec<UndergroundRuinStructure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            m_226567_(instance),
            ResourceLocation.f_135803_.fieldOf("template").forGetter(s -> s.templateId),
            BlockPos.f_121852_.fieldOf("entrance").forGetter(s -> s.entrance),
            Codec.intRange(-64, 256).fieldOf("min_y").forGetter(s -> s.minY),
            Codec.intRange(-64, 256).fieldOf("max_y").forGetter(s -> s.maxY),
            Codec.BOOL.optionalFieldOf("deepslate_only", false).forGetter(s -> s.deepslateOnly)
    ).apply(instance, UndergroundRuinStructure::new));

    private final ResourceLocation templateId;
    private final BlockPos entrance;
    private final int minY;
    private final int maxY;
    private final boolean deepslateOnly;

    public UndergroundRuinStructure(StructureSettings settings, ResourceLocation templateId, BlockPos entrance, int minY, int maxY, boolean deepslateOnly) {
        super(settings);
        this.templateId = templateId;
        this.entrance = entrance;
        this.minY = minY;
        this.maxY = maxY;
        this.deepslateOnly = deepslateOnly;
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        Optional<StructureTemplate> template = context.f_226625_().m_230407_(templateId);
        if (template.isEmpty() || minY > maxY) {
            return Optional.empty();
        }
        // Base noise columns are cached per x/z column.
        Map<Long, NoiseColumn> columns = new HashMap<>();
        // Each x/z pair fetches its column once, and later queries at any y read from the cached
        // column.
        Terrain terrain = (x, y, z) -> columns
                .computeIfAbsent(ChunkPos.m_45589_(x, z), ignored -> context.f_226622_().m_214184_(
                        x,
                        z,
                        context.f_226629_(),
                        context.f_226624_()))
                .m_183556_(y);

        // With minY -20 and maxY -10 the band has 11 heights; a start of 7 makes the loop below
        // try dy -13 through -10, then wrap to -20 through -14, so each height is tried once.
        int firstOffset = context.f_226626_().m_188503_(maxY - minY + 1);
        // Random start index into Rotation.values(); the loop below wraps from it, so every
        // rotation is still tried.
        int firstRotation = context.f_226626_().m_188503_(Rotation.values().length);
        for (int probe = 0; probe < 4; probe++) {
            // Probes sit at offsets (3,3), (11,3), (3,11) and (11,11) from the x and z that
            // context.f_226628_() reports, giving four spread-out columns.
            int x = context.f_226628_().m_45604_() + 3 + (probe % 2) * 8;
            int z = context.f_226628_().m_45605_() + 3 + (probe / 2) * 8;
            for (int offset = 0; offset <= maxY - minY; offset++) {
                int dy = minY + ((firstOffset + offset) % (maxY - minY + 1));
                // The tested floor cell is dy plus the template entrance's y, so min_y and max_y
                // bound caveFoot's y minus the entrance y.
                BlockPos caveFoot = new BlockPos(x, dy + entrance.m_123342_(), z);
                // Cheap rejection before trying any rotation; fit repeats this check because it
                // can also be called directly.
                if (!walkable(terrain, caveFoot)) {
                    continue;
                }
                for (int rotationOffset = 0; rotationOffset < Rotation.values().length; rotationOffset++) {
                    Rotation rotation = Rotation.values()[(rotationOffset + firstRotation) % Rotation.values().length];
                    Optional<Placement> placement = fit(terrain, caveFoot, entrance, template.get().m_163801_(), rotation, deepslateOnly);
                    if (placement.isPresent()) {
                        Placement fitted = placement.get();
                        // The stub sits at caveFoot while the piece goes at the fitted origin;
                        // returning here means no later probe, height or rotation is examined.
                        return Optional.of(new GenerationStub(caveFoot, builder -> builder.m_142679_(
                                new UndergroundRuinPiece(context.f_226625_(), templateId, fitted.origin(), fitted.rotation()))));
                    }
                }
            }
        }
        // Reached only when all four columns, every height and every rotation failed.
        return Optional.empty();
    }

    /** Same as the full variant without the deepslate-only restriction. */
    public static Optional<Placement> fit(Terrain terrain, BlockPos caveFoot, BlockPos entrance, Vec3i size, Rotation rotation) {
        return fit(terrain, caveFoot, entrance, size, rotation, false);
    }

    /** With deepslateOnly the cave foot and the sampled roof positions must lie below y 0 instead of the roof being solid. */
    public static Optional<Placement> fit(Terrain terrain, BlockPos caveFoot, BlockPos entrance, Vec3i size, Rotation rotation, boolean deepslateOnly) {
        // Checks run in order: foothold, deepslate height, open notch, then the footprint samples,
        // and the first failure returns empty.
        if (!walkable(terrain, caveFoot)) return Optional.empty();
        if (deepslateOnly && caveFoot.m_123342_() >= 0) return Optional.empty();
        // outward is WEST turned by the rotation; notch is the cell one step that way from
        // caveFoot, and it and the cell above must be air so the entrance opens onto space.
        Direction outward = rotation.m_55954_(Direction.WEST);
        BlockPos notch = caveFoot.m_121945_(outward);
        if (!air(terrain, notch) || !air(terrain, notch.m_7494_())) return Optional.empty();

        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation);
        BlockPos rotatedEntrance = StructureTemplate.m_74563_(settings, entrance);
        // origin steps once from caveFoot in the direction opposite outward and subtracts the
        // rotated entrance, so origin plus rotatedEntrance lands on that inward neighbour.
        BlockPos origin = caveFoot.m_121945_(outward.m_122424_()).m_121996_(rotatedEntrance);
        int contacts = 0;
        // Sample a 3x3 grid of the footprint: floor support, no fluid in the column and the roof above it.
        for (int lx : new int[]{1, size.m_123341_() / 2, size.m_123341_() - 2}) for (int lz : new int[]{1, size.m_123343_() / 2, size.m_123343_() - 2}) {
            BlockPos world = origin.m_121955_(StructureTemplate.m_74563_(settings, new BlockPos(lx, 0, lz)));
            boolean foot = solid(terrain, world.m_7495_());
            if (foot) contacts++;
            // Fluid anywhere in the column, from the sample up through the template height,
            // rejects the whole placement at once.
            for (int h = 0; h < size.m_123342_(); h++) {
                if (!terrain.at(world.m_123341_(), world.m_123342_() + h, world.m_123343_()).m_60819_().m_76178_()) return Optional.empty();
            }
            // The roof sample lies three blocks above the template's height; for a height of 8 it
            // is 11 blocks above the sample.
            BlockPos ceilingSample = world.m_6630_(size.m_123342_() + 3);
            boolean ceiling = solid(terrain, ceilingSample);
            // With deepslateOnly the roof sample must only be below y 0 and need not be solid;
            // without it, a non-solid roof at any sample rejects.
            if (deepslateOnly && ceilingSample.m_123342_() >= 0) return Optional.empty();
            if (!deepslateOnly && !ceiling) return Optional.empty();
        }
        // At least 6 of the 9 samples need solid ground beneath, so up to 3 may lack support.
        return contacts >= 6
                ? Optional.of(new Placement(origin, rotation))
                : Optional.empty();
    }

    /**
     * Origin and rotation that fit accepted, used to build the piece.
     */
    public record Placement(BlockPos origin, Rotation rotation) {}

    /** Minimal terrain query by block coordinates. */
    @FunctionalInterface
    public interface Terrain { BlockState at(int x, int y, int z); }

    private static boolean air(Terrain terrain, BlockPos pos) {
        return terrain.at(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_60795_();
    }
    /**
     * A block counts as solid only when m_280296_() holds and it carries no fluid, so a block
     * holding fluid fails.
     */
    private static boolean solid(Terrain terrain, BlockPos pos) {
        BlockState state = terrain.at(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return state.m_280296_() && state.m_60819_().m_76178_();
    }
    /**
     * Two air cells over a solid one, which gives a standing spot two blocks tall.
     */
    private static boolean walkable(Terrain terrain, BlockPos cave) {
        return air(terrain, cave) && air(terrain, cave.m_7494_()) && solid(terrain, cave.m_7495_());
    }

    @Override
    public StructureType<?> m_213658_() {
        return UndergroundRuins.TYPE.get();
    }
}
