// Stand-in for Minecraft net.minecraft.client.renderer.ShaderInstance (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer;

/** A named shader (nothing is compiled here). */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
