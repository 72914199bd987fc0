// Stand-in for Forge net.minecraftforge.fml.LogicalSide (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
