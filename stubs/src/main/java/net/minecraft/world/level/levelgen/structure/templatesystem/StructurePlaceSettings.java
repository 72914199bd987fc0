// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Only rotation, liquid keeping, processors and a clip box are held here, while Minecraft's
 * settings also carry mirror, random and entity options.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private boolean keepLiquids = true;
    private final List<StructureProcessor> processors = new ArrayList<>();
    @Nullable private BoundingBox boundingBox;

    /** setRotation */
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
    /** getRotation */
    public Rotation m_74404_() { return rotation; }
    /** setKeepLiquids */
    public StructurePlaceSettings m_163782_(boolean keepLiquids) { this.keepLiquids = keepLiquids; return this; }
    /** addProcessor */
    public StructurePlaceSettings m_74383_(StructureProcessor processor) { processors.add(processor); return this; }

    public boolean keepLiquids() { return keepLiquids; }
    public List<StructureProcessor> getProcessors() { return processors; }
    /** Blocks outside this box are not placed (null: no clipping). */
    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) { this.boundingBox = box; return this; }
    @Nullable public BoundingBox getBoundingBox() { return boundingBox; }
}
