// Stand-in for Minecraft net.minecraft.world.item.CreativeModeTabs (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla creative tabs the mod names. */
public class CreativeModeTabs {
    /** BUILDING_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256788_ = key("building_blocks");
    /** COMBAT */
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", name));
    }
}
