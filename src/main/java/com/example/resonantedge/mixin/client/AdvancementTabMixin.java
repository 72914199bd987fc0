/*
 * Two redirects inside AdvancementTab change drawing for tabs whose advancement passes the
 * resonantedge check on m_97182_().m_138327_().m_135827_(). The selected tab button is drawn by
 * AdvancementStoneStyle.tab, and the background blits in drawContents collapse into one
 * AdvancementStoneStyle.background call. A HEAD hook on drawContents clears
 * resonantedge$backgroundDrawn first, so each pass draws the stone background once. Unselected
 * tabs and tabs of other advancements call the original code with unchanged arguments.
 */
package com.example.resonantedge.mixin.client;

import com.example.resonantedge.client.gui.AdvancementStoneStyle;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 本模组的进度页用石质风格绘制选中的标签页与背景，其他命名空间保持原版绘制。
 */
@Mixin(AdvancementTab.class)
public abstract class AdvancementTabMixin {
    /**
     * A per-tab flag that is true once the stone background has been drawn in the current
     * drawContents pass. Later blits in that pass are dropped.
     */
    @Unique
    private boolean resonantedge$backgroundDrawn;

    @Shadow
    public abstract Advancement m_97182_();

    @Redirect(method = "drawTab",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/gui/screens/advancements/AdvancementTabType;draw(Lnet/minecraft/client/gui/GuiGraphics;IIZI)V"))
    private void resonantedge$tab(@Coerce Object type, GuiGraphics graphics,
                                  int originX, int originY, boolean selected, int index) {
        // @Coerce lets the enum arrive as Object. Both this cast and the Enum cast below rely on
        // it being the AdvancementTabType constant that AdvancementTabTypeAccess is mixed into.
        AdvancementTabTypeAccess access = (AdvancementTabTypeAccess) type;
        if (selected && "resonantedge".equals(m_97182_().m_138327_().m_135827_())) {
            // The position is the origin plus the type's own offset for this index, which matches
            // where the original draw would place the tab. The enum constant's name is passed
            // through as the last argument.
            AdvancementStoneStyle.tab(graphics,
                    originX + access.resonantedge$x(index),
                    originY + access.resonantedge$y(index),
                    access.resonantedge$width(),
                    access.resonantedge$height(),
                    ((Enum<?>) type).name());
        } else {
            // Unselected tabs, and every tab outside the mod, go through the invoker to the
            // original draw with the same arguments.
            access.resonantedge$draw(graphics, originX, originY, selected, index);
        }
    }

    @Inject(method = "drawContents", at = @At("HEAD"))
    private void resonantedge$resetBackground(GuiGraphics graphics, int originX, int originY, CallbackInfo callback) {
        this.resonantedge$backgroundDrawn = false;
    }

    @Redirect(method = "drawContents",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    private void resonantedge$background(GuiGraphics graphics, ResourceLocation texture,
                                         int x, int y, float u, float v,
                                         int width, int height, int texWidth, int texHeight) {
        // For other advancements the original blit is replayed with all nine arguments unchanged.
        if (!"resonantedge".equals(m_97182_().m_138327_().m_135827_())) {
            graphics.m_280163_(texture, x, y, u, v, width, height, texWidth, texHeight);
        } else if (!this.resonantedge$backgroundDrawn) {
            AdvancementStoneStyle.background(graphics);
            this.resonantedge$backgroundDrawn = true;
        }
    }
}
