// Stand-in for Forge net.minecraftforge.common.util.NonNullConsumer (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
