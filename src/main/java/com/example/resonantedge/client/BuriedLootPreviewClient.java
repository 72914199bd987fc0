package com.example.resonantedge.client;

import com.example.resonantedge.enchantment.InspectBuriedLootPacket;
import com.example.resonantedge.enchantment.ModEnchantments;
import com.example.resonantedge.weapon.network.WeaponNetwork;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only listener on the game bus. All state is static and follows the one brushable block
 * the local player is aiming at.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BuriedLootPreviewClient {
    private static BlockPos targetPos;
    private static ItemStack previewItem = ItemStack.f_41583_;
    private static boolean receivedPreview;
    private static int requestDelay;
    private static long revealTime;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both phases. Without this check the request countdown would run
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Requires a player, a level and a block under the crosshair
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !(minecraft.f_91077_ instanceof BlockHitResult hit)) {
            clearTarget();
            return;
        }

        // Check if the block is brushable and if the player has the Divination enchantment
        BlockPos pos = hit.m_82425_();
        if (!(minecraft.f_91073_.m_8055_(pos).m_60734_() instanceof BrushableBlock)
                || !(minecraft.f_91074_.m_21205_().m_41720_() instanceof BrushItem)
                || EnchantmentHelper.m_44843_(ModEnchantments.DIVINATION.get(), minecraft.f_91074_.m_21205_()) <= 0) {
            clearTarget();
            return;
        }

        // If the target block has changed, reset the tracking state
        if (!pos.equals(targetPos)) {
            targetPos = pos;
            previewItem = ItemStack.f_41583_;
            receivedPreview = false;
            requestDelay = 0;
        }
        // If we don't have a preview yet, send a request to the server to inspect the block
        // only if the cooldown has expired
        if (!receivedPreview && requestDelay-- <= 0) {
            WeaponNetwork.CHANNEL.sendToServer(new InspectBuriedLootPacket(pos));
            requestDelay = 10;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Check if the player is looking at the same block and if the HUD is visible
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_ || !receivedPreview || targetPos == null || !(minecraft.f_91077_ instanceof BlockHitResult hit) || !targetPos.equals(hit.m_82425_())) {
            return;
        }

        // Render the preview HUD
        GuiGraphics graphics = event.getGuiGraphics();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        String content = previewItem.m_41619_() ? Component.m_237115_("ui.resonantedge.divination.empty").getString() : previewItem.m_41786_().getString();
        // Fade runs from 0 to 1 over 180 ms after the first reply, then smoothstep eases it. For
        // example, 45 ms gives 0.25, which eases to about 0.16.
        float fade = Mth.m_14036_((Util.m_137550_() - revealTime) / 180.0F, 0.0F, 1.0F);
        fade = fade * fade * (3.0F - 2.0F * fade);
        // Below 0.025 the panel alpha would round to at most 6 of 255, so nothing is drawn.
        if (fade < 0.025F) return;

        // Calculate the maximum width of the text and truncate it if necessary
        int maxTextWidth = Math.max(24, Math.min(170, width - 64));
        if (minecraft.f_91062_.m_92895_(content) > maxTextWidth) {
            content = minecraft.f_91062_.m_92834_(content, maxTextWidth - minecraft.f_91062_.m_92895_("…")) + "…";
        }
        // 46 covers the 34-px text indent plus room for the right-hand glyph. Panels are never
        // narrower than 100 px.
        int panelWidth = Math.max(100, minecraft.f_91062_.m_92895_(content) + 46);
        int left = (width - panelWidth) / 2;
        // The panel sits 22 px below centre and slides up 3 px as it fades in. It never comes
        // closer than 42 px to the bottom edge.
        int top = Math.min(height / 2 + 22 + Math.round((1.0F - fade) * 3.0F), height - 42);

        // Draw a stone-slab background with a shadow and layered rim
        slab(graphics, left + 1, top + 2, panelWidth, 32, tint(0x101216, fade * 0.6F));
        slab(graphics, left, top, panelWidth, 30, tint(0x72717C, fade));
        slab(graphics, left + 1, top + 1, panelWidth - 2, 28, tint(0x41424D, fade));
        slab(graphics, left + 3, top + 3, panelWidth - 6, 24, tint(0x272B32, fade));
        graphics.m_280509_(left + 5, top + 2, left + panelWidth - 5, top + 3, tint(0x99929F, fade * 0.6F));
        graphics.m_280509_(left + 5, top + 27, left + panelWidth - 5, top + 28, tint(0x161B23, fade));
        int accent = tint(0x90C4CB, fade * 0.8F);
        // Four L-shaped brackets frame the 16x16 item slot at left+8, top+7, each leg pointing
        // inward.
        for (int dx : new int[]{0, 20}) {
            for (int dy : new int[]{0, 20}) {
                int x = left + 5 + dx;
                int y = top + 4 + dy;
                graphics.m_280509_(x, y, x + 3, y + 1, accent);
                graphics.m_280509_(x + (dx == 0 ? 0 : 2), y + (dy == 0 ? 1 : -2), x + (dx == 0 ? 1 : 3), y + (dy == 0 ? 3 : 0), accent);
            }
        }

        // Draw the previewed item, covered by an overlay that fades out
        if (!previewItem.m_41619_()) {
            graphics.m_280480_(previewItem, left + 8, top + 7);
            graphics.m_280168_().m_85836_();
            // The fill is raised in z so it covers the item, which renders above plain fills. Its
            // alpha is 1 - fade, so the item shows through as the panel fades in. The pop restores
            // the transform for later draws.
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
            graphics.m_280509_(left + 8, top + 7, left + 24, top + 23, tint(0x272B32, 1.0F - fade));
            graphics.m_280168_().m_85849_();
        }

        // Draw the text describing the previewed item
        graphics.m_280056_(minecraft.f_91062_, content, left + 34, top + 10, tint(0xE2DED7, fade), false);

        // Draw a small glyph on the right side of the panel
        int rx = left + panelWidth - 7;
        graphics.m_280509_(rx, top + 11, rx + 1, top + 19, accent);
        graphics.m_280509_(rx + 1, top + 12, rx + 3, top + 13, accent);
        graphics.m_280509_(rx + 2, top + 13, rx + 3, top + 15, accent);
        graphics.m_280509_(rx + 1, top + 15, rx + 2, top + 16, accent);
    }

    /**
     * Opacity is expected in 0..1, and rgb must carry no alpha bits because the two are OR-ed. For
     * example, 0.5 gives 0x80 in the top byte.
     */
    private static int tint(int rgb, float opacity) {
        return Math.round(255.0F * opacity) << 24 | rgb;
    }

    /**
     * Stepped-corner rectangle built from fills that never overlap, so a translucent colour blends
     * only once.
     */
    private static void slab(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x + 3, y, x + w - 3, y + h, color);
        g.m_280509_(x + 1, y + 1, x + 3, y + h - 1, color);
        g.m_280509_(x + w - 3, y + 1, x + w - 1, y + h - 1, color);
        g.m_280509_(x, y + 3, x + 1, y + h - 3, color);
        g.m_280509_(x + w - 1, y + 3, x + w, y + h - 3, color);
    }

    /**
     * Replies for any block other than the current target are dropped. revealTime is set only on
     * the first reply, so repeat replies do not restart the fade.
     */
    public static void receive(BlockPos pos, ItemStack item) {
        // If the pos of the received packet is the same as targetPos, set the received flag to true and set the preview item to the received item
        if (pos.equals(targetPos)) {
            if (!receivedPreview) revealTime = Util.m_137550_();
            previewItem = item.m_41777_();
            receivedPreview = true;
        }
    }

    /**
     * revealTime is left as is; it is set again before any preview can show.
     */
    private static void clearTarget() {
        targetPos = null;
        previewItem = ItemStack.f_41583_;
        receivedPreview = false;
        requestDelay = 0;
    }

    private BuriedLootPreviewClient() {
    }
}
