// Stand-in for Minecraft net.minecraft.world.level.block.Blocks (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/** Vanilla blocks the mod names, registered as minecraft:<name>. */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F)));
    /** COBBLESTONE */
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_60926_(f_50069_).m_60913_(2.0F, 6.0F)));
    /** STONE_BRICKS */
    public static final Block f_50222_ = register("stone_bricks", new Block(Properties.m_60926_(f_50069_)));
    /** QUARTZ_BLOCK */
    public static final Block f_50333_ = register("quartz_block", new Block(Properties.m_284310_().m_60978_(0.8F)));
    /** DEEPSLATE_BRICKS */
    public static final Block f_152589_ = register("deepslate_bricks", new Block(Properties.m_284310_().m_60913_(3.5F, 6.0F)));
    /** POLISHED_DEEPSLATE */
    public static final Block f_152555_ = register("polished_deepslate", new Block(Properties.m_60926_(f_152589_)));
    /** OAK_LOG */
    public static final Block f_49999_ = register("oak_log", new Block(Properties.m_284310_().m_60978_(2.0F)));
    /** STRIPPED_OAK_LOG */
    public static final Block f_50010_ = register("stripped_oak_log", new Block(Properties.m_60926_(f_49999_)));
    /** OAK_PLANKS */
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    /** SPRUCE_PLANKS */
    public static final Block f_50741_ = register("spruce_planks", new Block(Properties.m_60926_(f_50705_)));
    /** ROOTED_DIRT */
    public static final Block f_152549_ = register("rooted_dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** MANGROVE_ROOTS */
    public static final Block f_220833_ = register("mangrove_roots", new Block(Properties.m_284310_().m_60978_(0.7F).m_60955_()));
    /** VINE */
    public static final Block f_50191_ = register("vine", new Block(Properties.m_284310_().m_60910_().m_60978_(0.2F)));
    /** SHROOMLIGHT */
    public static final Block f_50701_ = register("shroomlight", new Block(Properties.m_284310_().m_60978_(1.0F).m_60953_(s -> 15)));
    /** SOUL_SAND */
    public static final Block f_50135_ = register("soul_sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /** NETHER_BRICKS */
    public static final Block f_50197_ = register("nether_bricks", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    /** NETHER_BRICK_WALL */
    public static final Block f_50610_ = register("nether_brick_wall", new WallBlock(Properties.m_60926_(f_50197_)));
    /** SPAWNER */
    public static final Block f_50085_ = register("spawner", new Block(Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    /** STRUCTURE_BLOCK */
    public static final Block f_50677_ = register("structure_block", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    /**
     * A plain block in this stub, so it never falls, unlike the game's sand, which falls when
     * nothing is below it.
     */
    public static final Block SAND = register("sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    /**
     * Also a plain, non-falling block here, unlike the game's gravel. The suspicious gravel built
     * from it gets the same two brush sounds as suspicious sand, while the game gives gravel its
     * own.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.m_284310_().m_60978_(0.6F)));
    /** SUSPICIOUS_SAND */
    public static final Block f_271439_ = register("suspicious_sand", new BrushableBlock(SAND, Properties.m_284310_().m_60978_(0.25F), SoundEvents.f_271174_, SoundEvents.f_271452_));
    /** SUSPICIOUS_GRAVEL */
    public static final Block f_276445_ = register("suspicious_gravel", new BrushableBlock(GRAVEL, Properties.m_284310_().m_60978_(0.25F), SoundEvents.f_271174_, SoundEvents.f_271452_));
    /**
     * A plain block that only carries a fluid state, unlike the game's water, which is a liquid
     * block that flows.
     */
    public static final Block WATER = register("water", new Block(Properties.m_284310_().liquid(FluidState.WATER).m_60978_(100.0F)));
    public static final Block LAVA = register("lava", new Block(Properties.m_284310_().liquid(FluidState.LAVA).m_60978_(100.0F).m_60953_(s -> 15)));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation("minecraft", name), block);
    }
}
