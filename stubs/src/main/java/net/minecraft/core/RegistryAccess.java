// Stand-in for Minecraft net.minecraft.core.RegistryAccess (not rebuilt here): only what the mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import java.util.Optional;

/** Access to the registries; here always the built-in ones. */
public interface RegistryAccess {
    /** the one instance levels and servers hand out (stand-in helper) */
    RegistryAccess BUILTIN = new RegistryAccess() {};

    /** registry(key) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) { return Optional.of((Registry<E>) BuiltInRegistries.byKey((ResourceKey) key)); }
    /** registryOrThrow(key) */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
