/*
 * Places the hanging ruin template, then draws chains from fixed anchor points in the template up
 * to ceiling heights chosen during the structure search, and puts a cap under each ceiling. The
 * ceilings array travels with the piece: the building constructor takes it from the search, the
 * tag constructor reads it back with the rotation, and the save override writes both keys. Both
 * constructors and the post-processing step grow the bounding box to reach every ceiling, so
 * chunks above the template body still receive chain blocks. Chains and caps only fill air, and
 * only inside the chunk box being processed.
 */
package com.example.resonantedge.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class HangingNetherPiece extends TemplateStructurePiece {
    /**
     * World y of the ceiling block above each anchor, indexed like HangingNetherStructure.ANCHORS;
     * a chain runs from just above its anchor up to one block below this height.
     */
    private final int[] ceilings;

    public HangingNetherPiece(
        StructureTemplateManager manager,
        BlockPos origin,
        Rotation rotation,
        int[] ceilings
    ) {
        super(
            UndergroundRuins.HANGING_PIECE.get(),
            0,
            manager,
            HangingNetherStructure.TEMPLATE,
            HangingNetherStructure.TEMPLATE.toString(),
            settings(rotation),
            origin
        );

        // The array is cloned, so later changes to the caller's array cannot move the chains or
        // the bounds.
        this.ceilings = ceilings.clone();
        this.expandBounds();
    }

    public HangingNetherPiece(
        StructureTemplateManager manager,
        CompoundTag tag
    ) {
        // Rebuilds the piece from saved data; the placement settings are rebuilt from the saved
        // "Rot" name, so a name that is not a Rotation constant makes valueOf throw.
        super(
            UndergroundRuins.HANGING_PIECE.get(),
            tag,
            manager,
            identifier -> settings(Rotation.valueOf(tag.m_128461_("Rot")))
        );

        // Must match the key written by the save override below; the array read here is used as
        // is, with no length check against ANCHORS.
        this.ceilings = tag.m_128465_("Ceilings");
        this.expandBounds();
    }

    /**
     * Both constructors share these settings, so a reloaded piece places the same way as a fresh
     * one; the reward processor gets the netherite family with the chain-trial flag set.
     */
    private static StructurePlaceSettings settings(
        Rotation rotation
    ) {
        return new StructurePlaceSettings()
            .m_74379_(rotation)
            .m_163782_(false)
            .m_74383_(BlockIgnoreProcessor.f_74048_)
            .m_74383_(new RuinRewardProcessor(
                "netherite",
                false,
                false,
                false,
                true
            ));
    }

    // Stretches the bounding box up to each chain's ceiling so the chains get placed.
    private void expandBounds() {
        for (int y : this.ceilings) {
            // The added point uses the box's own min x and min z with the ceiling's y, so it only
            // widens the box vertically; a point already inside leaves the box unchanged.
            this.f_73383_.m_162371_(new BlockPos(
                this.f_73383_.m_162395_(),
                y,
                this.f_73383_.m_162398_()
            ));
        }
    }

    /**
     * Writes the rotation name and the ceilings under the same keys the tag constructor reads.
     */
    @Override
    protected void m_183620_(
        StructurePieceSerializationContext context,
        CompoundTag tag
    ) {
        super.m_183620_(context, tag);
        tag.m_128359_("Rot", this.f_73657_.m_74404_().name());
        tag.m_128385_("Ceilings", this.ceilings);
    }

    @Override
    public void m_213694_(
        WorldGenLevel world,
        StructureManager structures,
        ChunkGenerator generator,
        RandomSource random,
        BoundingBox chunkBox,
        ChunkPos chunk,
        BlockPos pivot
    ) {
        super.m_213694_(
            world,
            structures,
            generator,
            random,
            chunkBox,
            chunk,
            pivot
        );

        // Grows the box again after the template pass so it reaches every ceiling; with the same
        // ceilings this changes nothing when the box already covers them.
        this.expandBounds();

        // Taking the smaller length keeps indexing in range when a saved ceilings array is shorter
        // or longer than ANCHORS.
        int chains = Math.min(
            this.ceilings.length,
            HangingNetherStructure.ANCHORS.size()
        );

        for (int index = 0; index < chains; index++) {
            BlockPos localAnchor = HangingNetherStructure.ANCHORS.get(index);
            // Anchor in world coordinates, used for the chain's start height and for the cap
            // column.
            BlockPos anchor = HangingNetherStructure.transformed(
                this.f_73658_,
                this.f_73657_.m_74404_(),
                localAnchor
            );

            // Chain links switch axis every four blocks; the first and last layer of each link is a full bar.
            for (int y = anchor.m_123342_() + 1; y < this.ceilings[index]; y++) {
                // depth is 0 at the block just above the anchor. Example: depth 5 gives 5 / 4 = 1,
                // which is odd, so the bar runs along local z, and 5 % 4 = 1, so this is a middle
                // layer without a center block.
                int depth = y - anchor.m_123342_() - 1;
                boolean alongX = (depth / 4) % 2 == 0;
                boolean solidFrame = depth % 4 == 0 || depth % 4 == 3;

                for (int offset = -1; offset <= 1; offset++) {
                    // Skipping the center on middle layers leaves only the two side blocks, so the
                    // link is hollow.
                    if (offset == 0 && !solidFrame) {
                        continue;
                    }

                    // The position is rebuilt in template-local space by subtracting the
                    // template's y from the world y, so the x or z offset follows the template's
                    // rotation once transformed.
                    BlockPos intended = new BlockPos(
                        localAnchor.m_123341_() + (alongX ? offset : 0),
                        y - this.f_73658_.m_123342_(),
                        localAnchor.m_123343_() + (alongX ? 0 : offset)
                    );
                    BlockPos position = HangingNetherStructure.transformed(
                        this.f_73658_,
                        this.f_73657_.m_74404_(),
                        intended
                    );
                    // Middle layers keep the default wall state; solid layers get wall connections
                    // set below.
                    BlockState state = Blocks.f_50610_.m_49966_();
                    if (solidFrame) {
                        if (alongX) {
                            // On a solid layer the block at offset -1 connects on one side, the
                            // block at +1 on the opposite side and the center on both, so the
                            // three walls join into one bar; the else branch does the same on the
                            // other pair of sides for bars along z.
                            if (offset <= 0) {
                                state = state.m_61124_(
                                    WallBlock.f_57950_,
                                    WallSide.LOW
                                );
                            }
                            if (offset >= 0) {
                                state = state.m_61124_(
                                    WallBlock.f_57953_,
                                    WallSide.LOW
                                );
                            }
                        } else {
                            if (offset <= 0) {
                                state = state.m_61124_(
                                    WallBlock.f_57952_,
                                    WallSide.LOW
                                );
                            }
                            if (offset >= 0) {
                                state = state.m_61124_(
                                    WallBlock.f_57951_,
                                    WallSide.LOW
                                );
                            }
                        }
                    }
                    // Only air inside the current chunk box is replaced, so template blocks and
                    // terrain are kept and each chunk writes only its own part of the chain.
                    if (
                        chunkBox.m_71051_(position)
                        && world.m_8055_(position).m_60795_()
                    ) {
                        // The state is rotated with the piece so that the connection sides, set in
                        // local terms, line up with the rotated bar.
                        world.m_7731_(
                            position,
                            state.m_60717_(this.f_73657_.m_74404_()),
                            2
                        );
                    }
                }
            }

            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Skipping diagonal offsets leaves a plus shape of five positions in the row
                    // just below the ceiling.
                    if (dx != 0 && dz != 0) {
                        continue;
                    }
                    // dx and dz are added in world space without rotation; a plus shape is
                    // unchanged by any quarter turn, so the cap lines up either way.
                    BlockPos cap = new BlockPos(
                        anchor.m_123341_() + dx,
                        this.ceilings[index] - 1,
                        anchor.m_123343_() + dz
                    );
                    // The chain loop already filled part of this row at y = ceiling - 1, and those
                    // blocks are no longer air, so the cap only fills the remaining cells.
                    if (chunkBox.m_71051_(cap) && world.m_8055_(cap).m_60795_()) {
                        world.m_7731_(
                            cap,
                            Blocks.f_50197_.m_49966_(),
                            2
                        );
                    }
                }
            }
        }
    }

    /**
     * Data markers in the template are ignored.
     */
    @Override
    protected void m_213704_(
        String name,
        BlockPos position,
        ServerLevelAccessor world,
        RandomSource random,
        BoundingBox boundingBox
    ) {
    }
}
