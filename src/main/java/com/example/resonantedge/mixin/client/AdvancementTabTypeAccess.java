/*
 * Mixin accessor and invoker for AdvancementTabType, targeted by class name string.
 * AdvancementTabMixin casts a tab type to this interface to read width and height, to get the getX
 * and getY offsets for a tab index, and to call the original draw.
 */
package com.example.resonantedge.mixin.client;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.client.gui.screens.advancements.AdvancementTabType")
public interface AdvancementTabTypeAccess {
    @Accessor("width")
    int resonantedge$width();

    @Accessor("height")
    int resonantedge$height();

    @Invoker("getX")
    int resonantedge$x(int index);

    @Invoker("getY")
    int resonantedge$y(int index);

    @Invoker("draw")
    void resonantedge$draw(GuiGraphics graphics, int originX, int originY, boolean selected, int index);
}
