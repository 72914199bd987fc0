// Stand-in for Minecraft net.minecraft.Util (not rebuilt here): only what the mod calls.
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {
    private Util() {}

    /** readable: the clock m_137550_ reads; tests may put a manual one in its place */
    public static LongSupplier clock = () -> System.nanoTime() / 1_000_000L;

    /** getMillis: monotonic milliseconds */
    public static long m_137550_() { return clock.getAsLong(); }
}
