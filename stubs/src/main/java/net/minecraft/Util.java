// Stand-in for Minecraft net.minecraft.Util (not rebuilt here): only what the mod calls.
package net.minecraft;

import java.util.UUID;
import java.util.function.Consumer;

public final class Util {
    private Util() {}

    /** NIL_UUID */
    public static final UUID f_137441_ = new UUID(0L, 0L);

    /** getMillis: monotonic milliseconds */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
    /** make: configure and return */
    public static <T> T m_137469_(T object, Consumer<? super T> init) { init.accept(object); return object; }
}
