// Stand-in for Minecraft net.minecraft.client.gui.GuiGraphics (not rebuilt here): only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; keeps the text, fills, blits and items it is given in lists a test can read. */
public class GuiGraphics {
    /** Readable: one piece of text drawn (position in gui coordinates before the pose). */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** Readable: one filled rectangle (gui coordinates before the pose; a gradient keeps its top colour). */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<ResourceLocation> blits = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Readable: a graphics context over the client's buffers. */
    public GuiGraphics() {
        this(Minecraft.m_91087_(), Minecraft.m_91087_().m_91269_().m_110104_());
    }

    // ---- readable records for tests
    public List<DrawnText> drawnTexts() { return texts; }
    public List<String> texts() { return texts.stream().map(DrawnText::text).toList(); }
    public List<ResourceLocation> blits() { return blits; }
    public List<ItemStack> items() { return items; }
    public List<List<String>> tooltips() { return tooltips; }
    public int fillCount() { return fills.size(); }
    public List<Fill> fills() { return fills; }

    /** guiWidth */
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }

    /** guiHeight */
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** flush */
    public void m_280262_() { bufferSource.m_109911_(); }

    /** drawManaged */
    public void m_286007_(Runnable drawer) { drawer.run(); m_280262_(); }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) { }

    /** disableScissor */
    public void m_280618_() { }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(r, g, b, a);
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { fills.add(new Fill(x1, y1, x2, y2, colorFrom)); }

    // ---- text
    private int text(Font font, String s, int x, int y, int color) {
        texts.add(new DrawnText(s, x, y, color));
        return x + font.m_92895_(s);
    }

    /** drawString(String, shadow) */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) { return s == null ? 0 : text(font, s, x, y, color); }

    /** drawString(String) */
    public int m_280488_(Font font, String s, int x, int y, int color) { return m_280056_(font, s, x, y, color, true); }

    /** drawString(Component) */
    public int m_280430_(Font font, Component c, int x, int y, int color) { return text(font, c.getString(), x, y, color); }

    /** drawString(Component, shadow) */
    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) { return text(font, c.getString(), x, y, color); }

    /** drawString(FormattedCharSequence, shadow) */
    public int m_280649_(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) { return text(font, FormattedCharSequence.plainText(s), x, y, color); }

    /** drawCenteredString(String) */
    public void m_280137_(Font font, String s, int x, int y, int color) { text(font, s, x - font.m_92895_(s) / 2, y, color); }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component c, int x, int y, int color) { m_280137_(font, c.getString(), x, y, color); }

    // ---- tooltips
    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }

    /** renderTooltip(List<Component>, Optional<TooltipComponent>) */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        m_280666_(font, lines, x, y);
    }

    /** renderTooltip(List<FormattedCharSequence>) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        tooltips.add(lines.stream().map(l -> FormattedCharSequence.plainText(l)).toList());
    }

    /** renderTooltip(ItemStack): the stack's tooltip lines as Screen.getTooltipFromItem builds them (player, advanced flag) */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280666_(font, stack.m_41651_(minecraft.f_91074_, minecraft.f_91066_.f_92125_ ? net.minecraft.world.item.TooltipFlag.Default.f_256730_ : net.minecraft.world.item.TooltipFlag.Default.f_256752_), x, y);
    }

    // ---- textures and items
    /** blit(texture, x, y, u, v, width, height) on a 256x256 texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { blits.add(texture); }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { blits.add(texture); }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) { blits.add(texture); }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) { items.add(stack); }

    /** renderFakeItem */
    public void m_280203_(ItemStack stack, int x, int y) { items.add(stack); }

    /** renderItemDecorations */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41613_() != 1) text(font, String.valueOf(stack.m_41613_()), x, y, 0xFFFFFF);
    }
}
