// Stand-in for Minecraft net.minecraft.client.Minecraft (not rebuilt here): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: holds player, level, screen, options and the client services the mod reaches. */
public class Minecraft {
    private static Minecraft instance;

    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** level */
    @Nullable public ClientLevel f_91073_;
    /** screen */
    @Nullable public Screen f_91080_;
    /** gameMode */
    @Nullable public MultiPlayerGameMode f_91072_;
    /** hitResult */
    @Nullable public HitResult f_91077_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** gui */
    public final ForgeGui f_91065_ = new ForgeGui(this);
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();

    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts = new ToastComponent(this);
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private float frameTime;
    private boolean windowActive = true;
    private long ticks;

    /** getInstance: the one client of this JVM, created on first use */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Readable: puts the client level and player in place and adds the player to the level (the loader calls this). */
    public void setLevelAndPlayer(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.f_91072_ = new MultiPlayerGameMode(this);
        level.m_7967_(player);
    }

    /** Readable: one client tick — ClientTickEvent START, the client level, gui, crosshair pick, screen and particles tick, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ticks++;
        if (f_91073_ != null) f_91073_.tick();
        f_91065_.tick();
        if (f_91074_ != null) f_91077_ = f_91074_.m_19907_(4.5, 1.0F, false); // gameRenderer.pick: the block under the crosshair
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Readable: client ticks run so far. */
    public long ticks() {
        return ticks;
    }

    /** setScreen: removes the old screen, initialises the new one at the window's gui size */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getFrameTime (partial tick) */
    public float m_91296_() {
        return frameTime;
    }

    /** Readable: sets the partial tick returned by m_91296_. */
    public void setFrameTime(float partialTick) {
        this.frameTime = partialTick;
    }

    /** isWindowActive */
    public boolean m_91302_() {
        return windowActive;
    }

    public void setWindowActive(boolean active) {
        this.windowActive = active;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getToasts */
    public ToastComponent m_91300_() {
        return toasts;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getModelManager */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** getTextureAtlas: sprite lookup by name in an atlas (sprites are placeholders here) */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return textureManager.atlas(atlas);
    }

    /** Readable: presses a key mapping and posts InputEvent.Key (action 1) for its key. */
    public void pressKey(KeyMapping key) {
        key.press();
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.Key(key.keyCode(), 0, 1, 0));
    }

    /** Readable: releases a key mapping and posts InputEvent.Key (action 0). */
    public void releaseKey(KeyMapping key) {
        key.release();
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.Key(key.keyCode(), 0, 0, 0));
    }

    /**
     * Readable: one frame. Sets the camera on the player; with a level, computes the fov (ViewportEvent.ComputeFov),
     * posts RenderLevelStageEvent (AFTER_ENTITIES), then the hand projection's fov and, in first person, each hand
     * (RenderHandEvent); draws the HUD (RenderGuiEvent.Pre, the registered overlays, RenderGuiEvent.Post) and toasts, then
     * the screen (ScreenEvent.Render.Pre/Post). Returns the GuiGraphics holding everything drawn.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        float pt = frameTime;
        var camera = f_91063_.m_109153_();
        if (f_91074_ != null) camera.setup(f_91074_);
        if (f_91073_ != null) f_91063_.m_109141_(camera, pt, true); // level projection: ViewportEvent.ComputeFov
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), camera, pt));
        if (f_91073_ != null) { // renderItemInHand: hand projection (ComputeFov again), then the hands in first person
            f_91063_.m_109141_(camera, pt, false);
            if (f_91074_ != null && f_91066_.m_92176_().m_90612_() && !f_91066_.f_92062_ && !f_91074_.m_5833_())
                entityRenderDispatcher.m_234586_().m_109314_(pt, new PoseStack(), renderBuffers.m_110104_(), f_91074_, 0xF000F0);
        }
        renderBuffers.m_110104_().m_109911_();
        GuiGraphics g = new GuiGraphics(this, renderBuffers.m_110104_());
        int w = window.m_85445_(), h = window.m_85446_();
        f_91065_.leftHeight = 39;
        f_91065_.rightHeight = 39;
        if (!f_91066_.f_92062_ && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, pt))) {
            for (GuiOverlayManager.NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
                if (o.overlay() != null) o.overlay().render(f_91065_, g, pt, w, h);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, pt));
        }
        toasts.render(g);
        if (f_91080_ != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(f_91080_, g, mouseX, mouseY, pt))) {
            f_91080_.m_88315_(g, mouseX, mouseY, pt);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, g, mouseX, mouseY, pt));
        }
        g.m_280262_();
        return g;
    }

    /** Readable: a mouse press (MouseHandler.onPress): InputEvent.MouseButton.Pre (cancel drops it), the open screen's click with ScreenEvent.MouseButtonPressed.Pre/Post, then InputEvent.MouseButton.Post. */
    public boolean mouseClick(double x, double y, int button) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.MouseButton.Pre(button, 1, 0))) return false;
        Screen screen = f_91080_;
        boolean handled = false;
        if (screen != null) {
            handled = MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button));
            if (!handled) {
                handled = screen.m_6375_(x, y, button);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, button, handled));
            }
        }
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.MouseButton.Post(button, 1, 0));
        return handled;
    }

    private double accumulatedScroll;

    /**
     * Readable: a mouse-wheel turn (MouseHandler.onScroll, sensitivity 1, cursor at the window centre). An open screen
     * gets it; otherwise whole notches post InputEvent.MouseScrollingEvent and, unless cancelled, swap the selected
     * hotbar slot (a spectator's menu and fly speed are not modelled).
     */
    public void mouseScroll(double delta) {
        double mx = window.m_85445_() / 2.0, my = window.m_85446_() / 2.0;
        if (f_91080_ != null) { f_91080_.m_6050_(mx, my, delta); return; }
        if (f_91074_ == null) return;
        if (accumulatedScroll != 0 && Math.signum(delta) != Math.signum(accumulatedScroll)) accumulatedScroll = 0;
        accumulatedScroll += delta;
        int notches = (int) accumulatedScroll;
        if (notches == 0) return;
        accumulatedScroll -= notches;
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.MouseScrollingEvent(delta, mx, my))) return;
        if (!f_91074_.m_5833_()) f_91074_.m_150109_().m_35988_(notches);
    }
}
