// Stand-in for Minecraft net.minecraft.world.InteractionResultHolder (not rebuilt here): only what the mod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }
}
