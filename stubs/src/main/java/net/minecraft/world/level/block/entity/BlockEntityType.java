// Stand-in for Minecraft net.minecraft.world.level.block.entity.BlockEntityType (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: its factory and the blocks it belongs to. */
public class BlockEntityType<T extends BlockEntity> {
    /** vanilla suspicious sand / gravel (readable name) */
    public static final BlockEntityType<BrushableBlockEntity> BRUSHABLE_BLOCK = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            new ResourceLocation("minecraft", "brushable_block"),
            Builder.<BrushableBlockEntity>m_155273_(BrushableBlockEntity::new, Blocks.f_271439_, Blocks.f_276445_).m_58966_(null));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * Unlike Minecraft, which keeps the data-fixer type, this stub drops it, and it has no create
     * or isValid methods, so the factory and valid-block set are held here but never read.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Type<?> dataType) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    /** getKey */
    @Nullable public static ResourceLocation m_58954_(BlockEntityType<?> type) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7854_(type).isPresent() ? BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(type) : null;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create */
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

        /** of */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.copyOf(java.util.Arrays.asList(blocks)));
        }

        /** build */
        public BlockEntityType<T> m_58966_(@Nullable Type<?> dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
