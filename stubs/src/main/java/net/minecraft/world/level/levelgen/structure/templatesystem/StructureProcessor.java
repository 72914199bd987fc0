// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    /** processBlock: returns the block to place (null drops it); raw is the template-local info, placed the world-space one */
    @Nullable
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos corner, BlockPos pivot,
            StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings) {
        return placed;
    }

    /** Forge's processBlock with the template; StructureTemplate calls this for every block. */
    @Nullable
    public StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos corner, BlockPos pivot,
            StructureTemplate.StructureBlockInfo raw, StructureTemplate.StructureBlockInfo placed, StructurePlaceSettings settings,
            @Nullable StructureTemplate template) {
        return m_7382_(level, corner, pivot, raw, placed, settings);
    }

    /** getType */
    protected abstract StructureProcessorType<?> m_6953_();
}
