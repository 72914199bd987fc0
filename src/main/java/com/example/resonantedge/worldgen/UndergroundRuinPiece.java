/*
 * Builds one template-based ruin piece and keeps its rotation across save and load. The first
 * constructor places a new piece from a template id, origin and rotation. The second rebuilds the
 * piece from NBT by reading the "Rot" key that m_183620_ writes. Both paths get their placement
 * settings from settings(rotation, id), so a reloaded piece uses the same processors as a new one.
 * Both register under UndergroundRuins.PIECE.
 */
package com.example.resonantedge.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class UndergroundRuinPiece extends TemplateStructurePiece {
    public UndergroundRuinPiece(StructureTemplateManager templates, ResourceLocation id, BlockPos origin, Rotation rotation) {
        super(UndergroundRuins.PIECE.get(), 0, templates, id, id.toString(), settings(rotation, id), origin);
    }

    public UndergroundRuinPiece(StructureTemplateManager templates, CompoundTag nbt) {
        super(UndergroundRuins.PIECE.get(), nbt, templates,
                id -> settings(Rotation.valueOf(nbt.m_128461_("Rot")), id));
    }

    private static StructurePlaceSettings settings(Rotation rotation, ResourceLocation id) {
        // Only an id whose m_135815_() is exactly "ruins/underground_deepslate_ruin_01" passes
        // true as the third RuinRewardProcessor argument; every other id passes false.
        boolean preserveExteriorAir = id.m_135815_().equals("ruins/underground_deepslate_ruin_01");
        return new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_163782_(false)
                .m_74383_(BlockIgnoreProcessor.f_74046_)
                .m_74383_(new RuinRewardProcessor("overworld", false, preserveExteriorAir));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag nbt) {
        super.m_183620_(context, nbt);
        // Stores the rotation by its enum name after the superclass data, for the loading
        // constructor to read back with Rotation.valueOf.
        nbt.m_128359_("Rot", this.f_73657_.m_74404_().name());
    }

    /**
     * The body is empty, so every marker name and position passed in is ignored.
     */
    @Override
    protected void m_213704_(String marker, BlockPos position, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
    }
}
