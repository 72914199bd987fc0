// Stand-in for Forge net.minecraftforge.common.util.NonNullSupplier (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
