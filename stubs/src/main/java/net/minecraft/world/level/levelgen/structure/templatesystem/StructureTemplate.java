// Stand-in for Minecraft net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A list of blocks at template-local positions; a test builds one with add(...). */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /** Adds a block at a local position; the size grows to cover it. */
    public StructureTemplate add(BlockPos local, BlockState state, @Nullable CompoundTag nbt) {
        blocks.add(new StructureBlockInfo(local, state, nbt));
        size = new Vec3i(Math.max(size.m_123341_(), local.m_123341_() + 1), Math.max(size.m_123342_(), local.m_123342_() + 1),
                Math.max(size.m_123343_(), local.m_123343_() + 1));
        return this;
    }

    /** getSize */
    public Vec3i m_163801_() { return size; }

    /** calculateRelativePosition: the local position turned by the settings' rotation about the origin */
    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos local) {
        int x = local.m_123341_(), y = local.m_123342_(), z = local.m_123343_();
        return switch (settings.m_74404_()) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> local;
        };
    }

    /** getBoundingBox of the placed template */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos position) {
        BlockPos far = new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1), Math.max(0, size.m_123343_() - 1));
        return BoundingBox.m_162375_(position.m_121955_(m_74563_(settings, BlockPos.f_121853_)), position.m_121955_(m_74563_(settings, far)));
    }

    /** filterBlocks: the blocks of one kind, at their placed positions (processors not run) */
    public List<StructureBlockInfo> m_74603_(BlockPos position, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks)
            if (info.f_74676_().m_60713_(block))
                found.add(new StructureBlockInfo(position.m_121955_(m_74563_(settings, info.f_74675_())), info.f_74676_(), info.f_74677_()));
        return found;
    }

    /** Runs each block through the settings' processors; returns the placed (world-space) infos that survive. */
    public List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos position, BlockPos pivot, StructurePlaceSettings settings) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo raw : blocks) {
            StructureBlockInfo placed = new StructureBlockInfo(position.m_121955_(m_74563_(settings, raw.f_74675_())), raw.f_74676_(),
                    raw.f_74677_() == null ? null : raw.f_74677_().m_6426_());
            for (StructureProcessor processor : settings.getProcessors()) {
                placed = processor.process(level, position, pivot, raw, placed, settings, this);
                if (placed == null) break;
            }
            if (placed != null) out.add(placed);
        }
        return out;
    }

    /** placeInWorld: sets the processed blocks (rotated) inside the settings' box and loads their block-entity NBT */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos position, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo info : processBlockInfos(level, position, pivot, settings)) {
            if (box != null && !box.m_71051_(info.f_74675_())) continue;
            if (!settings.keepLiquids() && !info.f_74676_().m_60795_() && !level.m_8055_(info.f_74675_()).m_60819_().m_76178_()) continue;
            level.m_7731_(info.f_74675_(), info.f_74676_().m_60717_(settings.m_74404_()), flags);
            if (info.f_74677_() != null) {
                BlockEntity entity = level.m_7702_(info.f_74675_());
                if (entity != null) entity.m_142466_(info.f_74677_());
            }
        }
        return true;
    }

    /** save: "size" and "blocks" (each with "pos" and, when present, "nbt"); block states are not written */
    public CompoundTag m_74618_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks) {
            CompoundTag block = new CompoundTag();
            block.m_128365_("pos", ints(info.f_74675_()));
            if (info.f_74677_() != null) block.m_128365_("nbt", info.f_74677_().m_6426_());
            list.add(block);
        }
        tag.m_128365_("blocks", list);
        tag.m_128365_("size", ints(size));
        return tag;
    }

    private static ListTag ints(Vec3i v) {
        ListTag list = new ListTag();
        list.add(IntTag.m_128679_(v.m_123341_()));
        list.add(IntTag.m_128679_(v.m_123342_()));
        list.add(IntTag.m_128679_(v.m_123343_()));
        return list;
    }

    /** pos f_74675_, state f_74676_, nbt f_74677_ */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {}
}
