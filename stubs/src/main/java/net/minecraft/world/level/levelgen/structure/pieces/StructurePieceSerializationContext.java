// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(StructureTemplateManager structureTemplateManager) {}
