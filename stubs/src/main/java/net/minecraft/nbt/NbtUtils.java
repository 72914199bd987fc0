// Stand-in for Minecraft net.minecraft.nbt.NbtUtils (not rebuilt here): only what the mod calls.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockState: {Name: "<block id>", Properties: {name: value ...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.BLOCK.m_7981_(state.m_60734_()).toString());
        if (!state.m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) props.m_128359_(e.getKey().m_61708_(), valueName(e.getKey(), e.getValue()));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** reads a tag written by m_129202_ back to a state of the named block (stand-in helper; unknown values are skipped) */
    public static BlockState readBlockState(CompoundTag tag) {
        BlockState state = BuiltInRegistries.BLOCK.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Name"))).m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property<?> p : state.m_61147_()) if (props.m_128441_(p.m_61708_())) state = withValue(state, p, props.m_128461_(p.m_61708_()));
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }
    private static <T extends Comparable<T>> BlockState withValue(BlockState s, Property<T> p, String name) {
        return p.m_6215_(name).map(v -> s.m_61124_(p, v)).orElse(s);
    }
}
