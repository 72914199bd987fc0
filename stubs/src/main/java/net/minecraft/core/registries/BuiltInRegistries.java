// Stand-in for Minecraft net.minecraft.core.registries.BuiltInRegistries (not rebuilt here): only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One map-backed Registry per kind. Readable names for all; SRG aliases where code names them
 * (ITEM f_257033_, BLOCK f_256975_, ENTITY_TYPE f_256780_, BLOCK_ENTITY_TYPE f_257049_, PARTICLE_TYPE f_257034_,
 * SOUND_EVENT f_256894_, MOB_EFFECT f_256974_, ATTRIBUTE f_256951_, ENCHANTMENT f_256876_, RECIPE_TYPE f_256990_, RECIPE_SERIALIZER f_256769_, MENU f_256818_,
 * CREATIVE_MODE_TAB f_279662_). ITEM and BLOCK answer minecraft:air, ENTITY_TYPE minecraft:pig, for unknown ids.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();
    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) { return keep(new Registry<>(key, null)); }
    private static <T> Registry<T> defaulted(ResourceKey<Registry<T>> key, String defaultId) { return keep(new Registry<>(key, new ResourceLocation("minecraft", defaultId))); }
    private static <T> Registry<T> keep(Registry<T> r) { ALL.put(r.m_123023_().m_135782_(), r); return r; }

    /** the registry with this key; a new empty one is made and kept for keys without one (stand-in helper) */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.m_135782_(), k -> new Registry<>(key, null));
    }
    /** every registry, vanilla and made by byKey (stand-in helper) */
    public static synchronized Collection<Registry<?>> all() { return List.copyOf(ALL.values()); }

    public static final Registry<Item> ITEM = defaulted(Registries.ITEM, "air"), f_257033_ = ITEM;
    public static final Registry<Block> BLOCK = defaulted(Registries.BLOCK, "air"), f_256975_ = BLOCK;
    public static final Registry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig"), f_256780_ = ENTITY_TYPE;
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE), f_257049_ = BLOCK_ENTITY_TYPE;
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU), f_256818_ = MENU;
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE), f_257034_ = PARTICLE_TYPE;
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT), f_256894_ = SOUND_EVENT;
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT), f_256974_ = MOB_EFFECT;
    public static final Registry<Enchantment> ENCHANTMENT = make(Registries.ENCHANTMENT), f_256876_ = ENCHANTMENT;
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE), f_256990_ = RECIPE_TYPE;
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER), f_256769_ = RECIPE_SERIALIZER;
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = make(Registries.STRUCTURE_TYPE);
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = make(Registries.STRUCTURE_PIECE);
    public static final Registry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = make(Registries.STRUCTURE_PROCESSOR);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB), f_279662_ = CREATIVE_MODE_TAB;
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE), f_256951_ = ATTRIBUTE;
}
