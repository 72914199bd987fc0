// Stand-in for Forge net.minecraftforge.api.distmarker.Dist (not rebuilt here): only what the mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
