// Stand-in for Minecraft net.minecraft.world.level.block.state.StateDefinition (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties of an owner; states are made on demand and cached, one object per value combination. */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    /** Makes a state object for a value combination. */
    public interface Factory<O, S extends StateHolder<O, S>> { S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition); }

    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner; this.properties = List.copyOf(properties); this.factory = factory;
    }

    /** the canonical state for these values */
    synchronized S stateFor(Map<Property<?>, Comparable<?>> values) {
        S state = states.get(values);
        if (state == null) {
            Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
            for (Property<?> p : properties) ordered.put(p, values.get(p));
            state = factory.create(owner, ordered, this);
            states.put(Map.copyOf(ordered), state);
        }
        return state;
    }

    /** any: every property at its first value */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        return stateFor(values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties) if (q.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p + " on " + owner);
                properties.add(p);
            }
            return this;
        }

        /** create (readable: the factory makes each state) */
        public StateDefinition<O, S> build(Factory<O, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
