// Stand-in for Forge net.minecraftforge.fml.DistExecutor (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;

public final class DistExecutor {
    private DistExecutor() {
    }

    /** Runs the task when the physical side is dist (always CLIENT here: both sides run). */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLLoader.getDist() == dist) {
            toRun.get().run();
        }
    }
}
