/*
 * Shows a toast when a weapon's mastery level rises, built from a MasteryLevelUpPacket. show drops
 * packets that arrive with no world or player, with an empty weapon, with a negative old level or
 * with no gain, and queues the toast otherwise. On each frame the render method hides the toast if
 * the level has changed since it was created, and it may play a sound once. It then draws a
 * stone-textured frame with the weapon icon, three text lines and a fading glow bar, and it hides
 * the toast after a scaled 4.5 seconds. A static timestamp throttles the sound across all
 * instances.
 */
package com.example.resonantedge.weapon.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.network.MasteryLevelUpPacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;

public final class MasteryLevelUpToast implements Toast {
    private final MasteryLevelUpPacket data;
    private final ClientLevel world;
    /**
     * Set on the first rendered frame, so each toast tries its sound only once, even when the
     * throttle skips it.
     */
    private boolean sounded;
    /**
     * Shared by every instance; the value of -2000 lets the first check pass, because any time of
     * 0 or more minus -2000 is at least 2000.
     */
    private static long lastSoundMs = -2000L;

    private MasteryLevelUpToast(final MasteryLevelUpPacket data) {
        this.data = data;
        // Captures the level that exists at creation; render compares against it, so a toast
        // queued before a world change hides instead of drawing in the new world.
        this.world = Minecraft.m_91087_().f_91073_;
    }

    public static void show(final MasteryLevelUpPacket data) {
        final Minecraft mc = Minecraft.m_91087_();
        // An after level equal to the before level, such as 3 → 3, counts as no level-up, so
        // nothing is shown.
        if (mc.f_91073_ == null || mc.f_91074_ == null || data.weapon().m_41619_()
            || data.before() < 0 || data.after() <= data.before()) {
            return;
        }
        mc.m_91300_().m_94922_(new MasteryLevelUpToast(data));
    }

    /**
     * The size is fixed at 144 by 32, and all the fill coordinates below are laid out inside this
     * box.
     */
    @Override public int m_7828_() { return 144; }
    @Override public int m_94899_() { return 32; }

    @Override
    public Visibility m_7172_(final GuiGraphics g, final ToastComponent component, final long elapsed) {
        final Minecraft mc = component.m_94929_();
        if (mc.f_91073_ != world || mc.f_91074_ == null) {
            return Visibility.HIDE;
        }
        // Play the cue at most once per ~1.9 s, even when several toasts appear together.
        if (!sounded) {
            sounded = true;
            final long now = Util.m_137550_();
            // Example: a second toast that renders 500 ms after a sound finds now - lastSoundMs =
            // 500 and stays silent; the timestamp moves only when a sound actually plays.
            if (now - lastSoundMs >= 1900L) {
                lastSoundMs = now;
                mc.m_91106_().m_120367_(
                        SimpleSoundInstance.m_119755_(ModSounds.MASTERY_LEVEL_UP.get(), 1.0F, 0.65F));
            }
        }

        g.m_280509_(1, 0, 143, 31, 0xFF25262A);
        g.m_280509_(0, 2, 144, 29, 0xFF25262A);
        g.m_280509_(2, 1, 142, 29, 0xFF64636A);
        g.m_280509_(3, 2, 141, 3, 0xFFA09AA1);
        g.m_280509_(2, 3, 3, 28, 0xFF827E88);
        drawStoneFace(g);
        g.m_280509_(29, 4, 138, 27, 0xB0323438);
        g.m_280509_(29, 4, 138, 5, 0xFF303135);
        g.m_280509_(29, 26, 138, 27, 0xFF7C7B7E);
        g.m_280509_(3, 28, 141, 30, 0xFF303139);
        g.m_280509_(4, 27, 140, 28, 0xFF888586);

        // Chamfers and worn edges.
        g.m_280509_(1, 5, 3, 10, 0xFF292A2C);
        g.m_280509_(3, 7, 5, 9, 0xFF56575A);
        g.m_280509_(92, 1, 97, 3, 0xFF3A3B3E);
        g.m_280509_(94, 3, 98, 4, 0xFF9C9896);
        g.m_280509_(139, 20, 143, 23, 0xFF313236);
        g.m_280509_(137, 21, 140, 22, 0xFF68686C);
        g.m_280509_(60, 28, 66, 30, 0xFF25262B);
        g.m_280509_(48, 3, 51, 4, 0xFF393942);
        g.m_280509_(50, 4, 51, 6, 0xFF393942);
        g.m_280509_(120, 26, 126, 27, 0xFF282A31);
        g.m_280509_(124, 24, 125, 26, 0xFF32343C);
        g.m_280509_(104, 6, 109, 7, 0xFF595A63);
        g.m_280509_(56, 25, 61, 26, 0xFF484A54);
        g.m_280509_(6, 7, 26, 26, 0xFF25272F);
        g.m_280509_(7, 8, 25, 9, 0xFF77717E);

        g.m_280203_(data.weapon(), 8, 9);
        UiText.drawBounded(g, mc.f_91062_, UiText.tr("toast.resonantedge.mastery_up"), 31.0F,
            5.0F, 105, 0xFFD0B8E0, 0.7F, false);
        UiText.drawBounded(g, mc.f_91062_, data.weapon().m_41786_().getString(), 31.0F,
            13.0F, 105, 0xFFE9E3DA, 0.7F, false);
        UiText.drawBounded(g, mc.f_91062_, "Lv. " + data.before() + "  →  " + data.after(),
            31.0F, 21.0F, 105, 0xFFD0CFD2, 0.7F, false);
        // The glow alpha falls linearly from 150 at 0 ms to 75 at 550 ms, and it stays at 0 from
        // 1100 ms on; it is shifted into the top byte over the base bar drawn just before.
        final int glow = (int) (150 * Math.max(0.0, 1.0 - elapsed / 1100.0));
        g.m_280509_(13, 27, 21, 28, 0xFF897097);
        g.m_280509_(13, 27, 21, 28, (glow << 24) | 0x00E3C7F5);
        // Display time is 4500 ms times the factor that component.m_264542_() returns; with a
        // factor of 2 the toast stays until 9000 ms.
        return elapsed >= 4500.0 * component.m_264542_()
            ? Visibility.HIDE : Visibility.SHOW;
    }

    private static final ResourceLocation STONE_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/stone.png");

    private static void drawStoneFace(final GuiGraphics g) {
        // Tiles the 16-pixel stone texture over the face from (4,4) to (140,28). Rows start at y 4
        // and 20, and columns run from x 4 to 132. The Math.min sizes clip the last column and the
        // second row to 8 pixels.
        for (int y = 4; y < 28; y += 16) {
            for (int x = 4; x < 140; x += 16) {
                g.m_280163_(STONE_TEXTURE, x, y, 0.0F, 0.0F,
                        Math.min(16, 140 - x), Math.min(16, 28 - y), 16, 16);
            }
        }
        g.m_280509_(4, 4, 140, 28, 0x7030343A);
    }
}
