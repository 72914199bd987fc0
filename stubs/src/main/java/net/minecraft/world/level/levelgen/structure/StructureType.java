// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.StructureType (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
