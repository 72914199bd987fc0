// Stand-in for Forge net.minecraftforge.common.util.INBTSerializable (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
