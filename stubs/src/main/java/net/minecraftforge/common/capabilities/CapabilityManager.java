// Stand-in for Forge net.minecraftforge.common.capabilities.CapabilityManager (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> BY_NAME = new ConcurrentHashMap<>();

    private CapabilityManager() {
    }

    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return get(type.getType(), false);
    }

    @SuppressWarnings("unchecked")
    static <T> Capability<T> get(String name, boolean register) {
        Capability<T> cap = (Capability<T>) BY_NAME.computeIfAbsent(name, Capability::new);
        if (register) {
            cap.registered = true;
        }
        return cap;
    }
}
