/*
 * Registers the three altar menu types under the resonantedge namespace through one deferred
 * register. Each factory reads a block position from the opening packet's extra data and passes it
 * to the menu constructor, which then looks up the altar block entity itself.
 */
package com.example.resonantedge.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registro de todos los menus del mod.
 */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "resonantedge");

    public static final RegistryObject<MenuType<SkillAltarMenu>> SKILL_ALTAR = MENUS.register("skill_altar",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                // The server has to write the altar's position into this extra data when it opens
                // the menu, because the client rebuilds the menu from that single position.
                BlockPos pos = data.m_130135_();
                return new SkillAltarMenu(windowId, inv, pos);
            }));

    public static final RegistryObject<MenuType<InheritanceAltarMenu>> INHERITANCE_ALTAR = MENUS.register("inheritance_altar",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                BlockPos pos = data.m_130135_();
                return new InheritanceAltarMenu(windowId, inv, pos);
            }));

    public static final RegistryObject<MenuType<SkillTuningAltarMenu>> SKILL_TUNING_ALTAR = MENUS.register("skill_tuning_altar",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                BlockPos pos = data.m_130135_();
                return new SkillTuningAltarMenu(windowId, inv, pos);
            }));

    private ModMenus() {}
}
