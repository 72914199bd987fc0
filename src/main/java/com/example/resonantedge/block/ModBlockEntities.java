/*
 * Keeps the three altar block entity types in one deferred register under the resonantedge
 * namespace. Each entry's supplier pairs a block entity constructor with the single altar block it
 * may attach to, read from the matching ResonantEdge registry object. The suppliers run only when
 * the register fires, so those blocks must be registered first. Forge adds the entries only once
 * BLOCK_ENTITIES is attached to the mod event bus.
 */
package com.example.resonantedge.block;

import com.example.resonantedge.ResonantEdge;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 方块实体集中注册表(DeferredRegister&lt;BlockEntityType&lt;?&gt;&gt;,
 * Builder.m_155273_(factory, validBlocks...) + build(null))。
 */
public final class ModBlockEntities {

    /**
     * The namespace string gives the ids resonantedge:skill_altar and so on, so it must match the
     * mod id that the blocks and menus use.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES, "resonantedge");

    /** 技能祭坛的方块实体类型。 */
    public static final RegistryObject<BlockEntityType<SkillAltarBlockEntity>> SKILL_ALTAR = BLOCK_ENTITIES
            .register("skill_altar", () -> BlockEntityType.Builder
                    .m_155273_(SkillAltarBlockEntity::new, new Block[]{ResonantEdge.SKILL_ALTAR.get()}).m_58966_(null));

    /** 器灵祭坛的方块实体类型。 */
    public static final RegistryObject<BlockEntityType<InheritanceAltarBlockEntity>> INHERITANCE_ALTAR = BLOCK_ENTITIES
            .register("inheritance_altar", () -> BlockEntityType.Builder
                    .m_155273_(InheritanceAltarBlockEntity::new, new Block[]{ResonantEdge.INHERITANCE_ALTAR.get()}).m_58966_(null));

    /** 频率倾向祭坛的方块实体类型。 */
    public static final RegistryObject<BlockEntityType<SkillTuningAltarBlockEntity>> SKILL_TUNING_ALTAR = BLOCK_ENTITIES
            .register("skill_tuning_altar", () -> BlockEntityType.Builder
                    .m_155273_(SkillTuningAltarBlockEntity::new, new Block[]{ResonantEdge.SKILL_TUNING_ALTAR.get()}).m_58966_(null));

    /**
     * Holder for static registry fields only, never instantiated.
     */
    private ModBlockEntities() {
    }
}
