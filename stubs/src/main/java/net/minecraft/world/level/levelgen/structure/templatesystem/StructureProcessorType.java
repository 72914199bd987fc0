// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

public interface StructureProcessorType<P extends StructureProcessor> {
    Codec<P> codec();
}
