// Stand-in for Forge net.minecraftforge.network.NetworkDirection (not rebuilt here): only what the mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
