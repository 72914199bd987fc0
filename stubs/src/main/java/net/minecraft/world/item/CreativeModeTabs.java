// Stand-in for Minecraft net.minecraft.world.item.CreativeModeTabs (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla creative tabs the mod names, registered (empty) under their keys. */
public class CreativeModeTabs {
    /** BUILDING_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256788_ = register("building_blocks", "itemGroup.buildingBlocks");
    /** COMBAT */
    public static final ResourceKey<CreativeModeTab> f_256797_ = register("combat", "itemGroup.combat");

    private static ResourceKey<CreativeModeTab> register(String name, String title) {
        ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name));
        Registry.register(BuiltInRegistries.f_279662_, key.m_135782_(), CreativeModeTab.builder().m_257941_(Component.m_237115_(title)).m_257652_());
        return key;
    }
}
