// Stand-in for Minecraft net.minecraft.core.RegistryAccess (not rebuilt here): only what the mod calls.
package net.minecraft.core;

/** Access to the registries; here always the built-in ones. */
public interface RegistryAccess {
    /** the one instance levels and servers hand out (stand-in helper) */
    RegistryAccess BUILTIN = new RegistryAccess() {};
}
