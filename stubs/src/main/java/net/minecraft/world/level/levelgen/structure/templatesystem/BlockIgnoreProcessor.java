// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Drops template blocks of the listed kinds, so the world keeps what is there. */
public class BlockIgnoreProcessor extends StructureProcessor {
    /** STRUCTURE_BLOCK */
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(List.of(Blocks.f_50677_));
    /** STRUCTURE_AND_AIR */
    public static final BlockIgnoreProcessor f_74048_ = new BlockIgnoreProcessor(List.of(Blocks.f_50677_, Blocks.f_50016_));

    private final List<Block> ignored;

    public BlockIgnoreProcessor(List<Block> ignored) { this.ignored = List.copyOf(ignored); }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos corner, BlockPos pivot,
            StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
        return ignored.contains(placed.f_74676_().m_60734_()) ? null : placed;
    }

    /** Built in code only; no codec is read for it here. */
    @Override
    protected StructureProcessorType<?> m_6953_() { return () -> null; }
}
