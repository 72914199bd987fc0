// Stand-in for Forge net.minecraftforge.common.capabilities.Capability (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.capabilities;

/** One capability per type name, handed out by CapabilityManager; registered by RegisterCapabilitiesEvent. */
public final class Capability<T> {
    private final String name;
    boolean registered;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return registered;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
