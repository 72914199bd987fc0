/*
 * Injected at TAIL of ChatComponent.render, SpiritHud.renderOverChatHistory receives the same
 * GuiGraphics after the method's own drawing. TAIL sits before the final return only, so a render
 * call that returns early does not draw the HUD. The tick and mouse arguments are ignored.
 */
package com.example.resonantedge.mixin.client;

import com.example.resonantedge.spirit.client.SpiritHud;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * 灵体HUD在聊天记录画完之后再绘制，避免被聊天记录盖住。
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Inject(method = "render", at = @At("TAIL"))
    private void examplemod$renderSpiritAfterChatHistory(GuiGraphics guiGraphics, int currentTick, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        SpiritHud.renderOverChatHistory(guiGraphics);
    }
}
