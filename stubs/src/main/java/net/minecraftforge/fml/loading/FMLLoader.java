// Stand-in for Forge net.minecraftforge.fml.loading.FMLLoader (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLLoader {
    /** The stand-in runs the physical client, which also hosts the integrated server. */
    private static Dist dist = Dist.CLIENT;
    /** The stand-in is a development launch, not a production one. */
    private static boolean production = false;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static boolean isProduction() {
        return production;
    }
}
