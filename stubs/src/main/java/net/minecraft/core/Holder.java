// Stand-in for Minecraft net.minecraft.core.Holder (not rebuilt here): only what the mod calls.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** A holder of a registered value. */
    class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        @Override public T m_203334_() { return value; }
    }
}
