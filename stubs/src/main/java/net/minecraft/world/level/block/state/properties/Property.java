// Stand-in for Minecraft net.minecraft.world.level.block.state.properties.Property (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name; this.valueClass = valueClass; this.values = List.copyOf(values);
    }

    /** getName */
    public String m_61708_() { return name; }
    /** getValueClass */
    public Class<T> m_61709_() { return valueClass; }
    /** getPossibleValues */
    public Collection<T> m_6908_() { return values; }
    /** getName(value) */
    public abstract String m_6940_(T value);
    /** getValue(name) */
    public Optional<T> m_6215_(String valueName) {
        for (T v : values) if (m_6940_(v).equals(valueName)) return Optional.of(v);
        return Optional.empty();
    }
    @Override public String toString() { return name; }
}
