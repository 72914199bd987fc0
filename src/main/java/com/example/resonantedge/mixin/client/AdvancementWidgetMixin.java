/*
 * For advancements that pass resonantedge$own, drawConnectivity lines get their color argument
 * remapped. In draw and drawHover, 26x26 frame blits with v of 128 or more are tinted darker while
 * the progress in f_97250_ is null or m_8193_() is false. The tint scales the current shader color
 * and restores it after the blit. Every other widget and blit keeps its original arguments.
 */
package com.example.resonantedge.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 只在本模组的进度上改连线与边框颜色，不碰全局纹理。
 */
@Mixin(AdvancementWidget.class)
public abstract class AdvancementWidgetMixin {
    @Shadow @Final
    private Advancement f_97242_;

    @Shadow
    private AdvancementProgress f_97250_;

    /**
     * Recomputed on every call from f_97242_, with nothing cached. The line hooks and the frame
     * hook both use it.
     */
    private boolean resonantedge$own() {
        return "resonantedge".equals(this.f_97242_.m_138327_().m_135827_());
    }

    /**
     * 替换连线颜色参数，换成石质配色。
     */
    @ModifyArg(method = "drawConnectivity",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;hLine(IIII)V"),
               index = 3)
    private int resonantedge$horizontal(int color) {
        // Index 3 is the fourth int of hLine(IIII), the color. Vertical lines go through the same
        // mapping below.
        return this.resonantedge$line(color);
    }

    @ModifyArg(method = "drawConnectivity",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;vLine(IIII)V"),
               index = 3)
    private int resonantedge$vertical(int color) {
        return this.resonantedge$line(color);
    }

    /**
     * Exact match only: 0xFFFFFFFF becomes 0xFF829092, and any other value, opaque or not, becomes
     * 0xFF14191D. Outside the mod's advancements the color passes through unchanged.
     */
    private int resonantedge$line(int color) {
        if (!this.resonantedge$own()) {
            return color;
        }
        //白色内线换成浅石色，其余描边换成深石色。
        return color == 0xFFFFFFFF ? 0xFF829092 : 0xFF14191D;
    }

    /**
     * draw 和 drawHover 都要改：未完成进度的 26x26 边框（v>=128）压暗成灰石色。
     */
    @Redirect(method = {"draw", "drawHover"},
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"))
    private void resonantedge$stoneFrame(GuiGraphics graphics, ResourceLocation texture,
                                         int x, int y, int u, int v, int width, int height) {
        // A null progress counts as not done, so a widget without progress still gets the darker
        // frame.
        if (this.resonantedge$own()
                && (this.f_97250_ == null || !this.f_97250_.m_8193_())
                && v >= 128 && width == 26 && height == 26) {
            // The components are copied into locals before the tint, so the restore puts back the
            // color that was set before this blit.
            float[] color = RenderSystem.getShaderColor();
            float red = color[0];
            float green = color[1];
            float blue = color[2];
            float alpha = color[3];
            // Example: a shader color of 1, 1, 1, 1 becomes 0.63, 0.67, 0.70, 1, with alpha left
            // as it was.
            graphics.m_280246_(red * 0.63F, green * 0.67F, blue * 0.7F, alpha);
            try {
                graphics.m_280218_(texture, x, y, u, v, width, height);
            } finally {
                graphics.m_280246_(red, green, blue, alpha);
            }
        } else {
            graphics.m_280218_(texture, x, y, u, v, width, height);
        }
    }
}
