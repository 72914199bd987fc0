// Stand-in for Forge net.minecraftforge.registries.RegistryObject (not rebuilt here): only what the mod calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A name in a registry; get() resolves once the registry holds it (after its RegisterEvent). */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation id, ResourceKey<? extends Registry<?>> registryKey) {
        this.id = id;
        this.registryKey = registryKey;
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        // The first value found is kept from then on, whereas Forge refreshes a RegistryObject's
        // value whenever its registry is updated.
        if (value == null) {
            Registry<Object> registry = Registry.byKey((ResourceKey<Registry<Object>>) registryKey);
            if (registry != null && registry.m_7804_(id)) {
                value = (T) registry.m_7745_(id);
            }
        }
        return value;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(lookup(), () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey) registryKey, id);
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
