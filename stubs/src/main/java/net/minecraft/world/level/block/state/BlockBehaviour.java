// Stand-in for Minecraft net.minecraft.world.level.block.state.BlockBehaviour (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block (SRG names), driven by its Properties. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** use: right-click on the block */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onRemove: the default drops the block entity when another block replaces this one */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** onPlace */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}

    /** tick: a scheduled tick came due */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** getShape (outline): a full cube, none for air */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.isAir ? Shapes.m_83040_() : Shapes.m_83144_(); }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    /** getOcclusionShape */
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) { return m_5940_(state, level, pos, CollisionContext.m_82749_()); }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** rotate */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    /** mirror */
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    /** getFluidState */
    public FluidState m_5888_(BlockState state) { return properties.fluid; }

    /** the properties this block was made with (readable) */
    public Properties properties() { return properties; }

    /** Block settings. */
    public static class Properties {
        /**
         * Minecraft holds the map colour as a function of the block state; this stub keeps one
         * fixed colour for every state.
         */
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        FluidState fluid = FluidState.EMPTY;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** copy: the settings of another block */
        public static Properties m_60926_(BlockBehaviour block) {
            // Minecraft's copy also carries sound, friction, speed and jump factors, drops, tool
            // requirements and more; this stub copies only the eight settings it has.
            Properties from = block.properties, p = new Properties();
            p.mapColor = from.mapColor; p.hasCollision = from.hasCollision; p.canOcclude = from.canOcclude;
            p.isAir = from.isAir; p.destroyTime = from.destroyTime; p.explosionResistance = from.explosionResistance;
            p.lightEmission = from.lightEmission; p.fluid = from.fluid;
            return p;
        }

        /** mapColor */
        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }
        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }
        /** noOcclusion */
        public Properties m_60955_() { this.canOcclude = false; return this; }
        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime; this.explosionResistance = Math.max(0.0F, explosionResistance); return this;
        }
        /** strength(both) */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        /** lightLevel */
        public Properties m_60953_(ToIntFunction<BlockState> emission) { this.lightEmission = emission; return this; }
        /** air (readable) */
        public Properties air() { this.isAir = true; return m_60910_(); }
        /** a fluid source block (readable) */
        public Properties liquid(FluidState fluid) { this.fluid = fluid; return m_60910_(); }

        /**
         * In this stub, air() and liquid(...) also switch collision and occlusion off, whereas
         * Minecraft's air() only marks the block as air and leaves collision to a separate
         * noCollission() call.
         */
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isAir() { return isAir; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
    }
}
