// Stand-in for Forge net.minecraftforge.eventbus.api.GenericEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event carrying a type argument; the bus filters listeners declared as Event<X> by it. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
