// Stand-in for Mojang com.mojang.blaze3d.systems.RenderSystem (not rebuilt here): only what the mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** No GL here: keeps the state the mod sets so it can be read back. */
public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static boolean blend, depthTest = true, cull = true, depthMask = true;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /**
     * Empty here; RenderSystem sets the default blend function.
     */
    public static void defaultBlendFunc() { }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static void enableCull() { cull = true; }
    public static void disableCull() { cull = false; }
    public static void depthMask(boolean flag) { depthMask = flag; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    /**
     * Ignores the supplier, whereas RenderSystem installs the supplied shader.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    public static ResourceLocation getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static boolean isBlendEnabled() { return blend; }
    public static boolean isDepthTestEnabled() { return depthTest; }
    public static boolean isCullEnabled() { return cull; }
    public static boolean isDepthMaskEnabled() { return depthMask; }
}
