/*
 * Registers the dagger and mark entity types under the "resonantedge" namespace through a
 * DeferredRegister, whose suppliers build each type only when the register runs. Both builders use
 * the MISC category and the same 64 and 1 arguments; the mark's builder differs by an extra
 * m_20716_ call and a smaller 0.1 size pair.
 */
package com.example.resonantedge.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * The RegistryObject fields below resolve only after this register has been attached to an
     * event bus and registration has fired.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "resonantedge");

    /**
     * The registry path here and the string given to m_20712_ repeat the same id, so renaming one
     * calls for renaming the other.
     */
    public static final RegistryObject<EntityType<RuinBloodDaggerEntity>> RUIN_BLOOD_DAGGER =
            ENTITY_TYPES.register("ruin_blood_dagger", () -> EntityType.Builder
                    .<RuinBloodDaggerEntity>m_20704_(RuinBloodDaggerEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("resonantedge:ruin_blood_dagger"));

    public static final RegistryObject<EntityType<RuinMarkEntity>> RUIN_MARK =
            ENTITY_TYPES.register("ruin_mark", () -> EntityType.Builder
                    .<RuinMarkEntity>m_20704_(RuinMarkEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20716_()
                    .m_20712_("resonantedge:ruin_mark"));

    private ModEntities() {
    }
}
