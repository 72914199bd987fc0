/*
 * Draws the client-side Just Parry flourish beside the hotbar. show() stamps a start time, rolls
 * six particle paths and plays the JUST_PARRY sound. Each RenderGuiEvent.Post frame then draws the
 * effect for 700 ms from that stamp. Every visual is derived from one progress value in 0..1: the
 * label's scale and fade, a light sweep over the first 18%, and a particle burst over the first
 * 52%. All state is static, so calling show() again restarts the effect and rerolls the particles.
 */
package com.example.resonantedge.parry.client;

import com.example.resonantedge.client.UiText;
import com.example.resonantedge.sound.ModSounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Transient Just Parry feedback HUD.
 */
@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class JustParryHud {

    private static final long DISPLAY_TIME_MS = 700L;
    /**
     * 0 means nothing is showing. show sets it, and the render handler resets it to 0 once
     * DISPLAY_TIME_MS has elapsed.
     */
    private static long displayStartTime = 0L;

    // Label position relative to the parry slot next to the hotbar, and its base scale.
    private static final int TEXT_OFFSET_X = -7;
    private static final int TEXT_OFFSET_Y = 5;
    private static final float TEXT_SCALE = 0.70F;

    private static final int COLOR_JUST_PARRY = 0xFFE5FCFF;
    private static final int COLOR_JUST_PARRY_GLOW = 0xFF4CA8C8;
    private static final int COLOR_JUST_PARRY_SHADOW = 0xFF17303A;
    private static final int GLOW_RADIUS = 1;
    private static final int GLOW_ALPHA = 45;
    private static final float GLOW_FADE_SPEED = 0.65F;
    private static final int MIN_FONT_ALPHA = 4;

    /**
     * 0.18 × 700 ms ≈ 126 ms of sweep; the particles below last 0.52 × 700 = 364 ms.
     */
    private static final float SUCCESS_LIGHT_END_PROGRESS = 0.18F;
    private static final int SUCCESS_LIGHT_CORE_WIDTH = 5;
    private static final int SUCCESS_LIGHT_HALO_WIDTH = 9;
    private static final int SUCCESS_LIGHT_CORE_ALPHA = 150;
    private static final int SUCCESS_LIGHT_HALO_ALPHA = 55;

    private static final int PARTICLE_COUNT = 6;
    private static final float PARTICLE_END_PROGRESS = 0.52F;
    private static final int PARTICLE_TRAIL_LENGTH = 4;

    private static final float[] particleStartX = new float[PARTICLE_COUNT];
    private static final float[] particleStartY = new float[PARTICLE_COUNT];
    /**
     * Despite the name, these are the total offsets reached when movementProgress hits 1, not
     * per-frame speeds.
     */
    private static final float[] particleVelocityX = new float[PARTICLE_COUNT];
    private static final float[] particleVelocityY = new float[PARTICLE_COUNT];
    private static final Random RANDOM = new Random();

    public static void show() {
        displayStartTime = System.currentTimeMillis();
        createParticles();

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(ModSounds.JUST_PARRY.get(), 1.0F, 1.0F)
            );
        }
    }

    /**
     * Indices 0–2 spread to the left and 3–5 to the right. Within each side, slot 0 moves toward
     * negative Y, slot 2 toward positive Y, and slot 1 stays nearly level.
     */
    private static void createParticles() {
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            boolean leftSide = i < PARTICLE_COUNT / 2;
            int slot = i % (PARTICLE_COUNT / 2);
            float side = leftSide ? -1.0F : 1.0F;
            float verticalDirection;
            if (slot == 0) {
                verticalDirection = -1.0F;
            } else if (slot == 2) {
                verticalDirection = 1.0F;
            } else {
                // The middle particle gets a shallow ±0.28 slope, with its sign picked at random.
                verticalDirection = RANDOM.nextBoolean() ? -0.28F : 0.28F;
            }

            // Starts 15–19 units out on its side; vertically, at its direction times 2–4 (so
            // 0.56–1.12 for the middle slot).
            particleStartX[i] = side * (15.0F + RANDOM.nextFloat() * 4.0F);
            particleStartY[i] = verticalDirection * (2.0F + RANDOM.nextFloat() * 2.0F);

            float horizontalDistance = 11.0F + RANDOM.nextFloat() * 7.0F;
            // Travel is 11–18 horizontally. Vertically it is 3–6 for the middle slot and 6–9 for
            // the outer ones, so the outer particles fan out more steeply.
            float verticalDistance = (slot == 1 ? 3.0F : 6.0F) + RANDOM.nextFloat() * 3.0F;
            particleVelocityX[i] = side * horizontalDistance;
            particleVelocityY[i] = verticalDirection * verticalDistance;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn while minecraft.f_91074_ is null or minecraft.f_91066_.f_92062_ is set;
        // the timer keeps running regardless.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        if (displayStartTime == 0L) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - displayStartTime;
        if (elapsedTime >= DISPLAY_TIME_MS) {
            displayStartTime = 0L;
            return;
        }

        // Example: 350 ms elapsed gives progress 0.5.
        float progress = elapsedTime / (float) DISPLAY_TIME_MS;
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        GuiGraphics guiGraphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;

        // Quick punch-in, then a soft fade; the final size is TEXT_SCALE.
        String justParryText = UiText.tr("ui.resonantedge.label.just_parry");
        float animationScale;
        // Over the first 20% (140 ms), the scale eases from 1.60 to 1.00; at progress 0.10 it is
        // 1.30.
        if (progress < 0.20F) {
            float introProgress = progress / 0.20F;
            animationScale = Mth.m_14179_(introProgress, 1.60F, 1.00F);
        } else {
            animationScale = 1.00F;
        }

        float alpha;
        // Full opacity until 0.55 (385 ms), then a linear fade; at progress 0.775, alpha is 0.5,
        // or 127 as a byte.
        if (progress < 0.55F) {
            alpha = 1.0F;
        } else {
            float fadeProgress = (progress - 0.55F) / 0.45F;
            alpha = 1.0F - fadeProgress;
        }
        alpha = Mth.m_14036_(alpha, 0.0F, 1.0F);

        int alphaValue = (int) (alpha * 255);
        // Below 4/255 the label is nearly invisible, so the last ~11 ms are skipped entirely,
        // particles included.
        if (alphaValue < MIN_FONT_ALPHA) {
            return;
        }

        // The alpha byte goes in the top 8 bits, over the RGB of the constant.
        int color = (alphaValue << 24) | (COLOR_JUST_PARRY & 0xFFFFFF);
        // Dark offset shadow drawn behind the text.
        int shadowColor = (Math.min(210, alphaValue) << 24) | (COLOR_JUST_PARRY_SHADOW & 0xFFFFFF);

        float glowAlpha = alpha;
        // Example at progress 0.775: alpha 0.5 becomes 0.5 / 0.65 ≈ 0.77, then the fade below
        // halves it to ≈ 0.38, giving a glow byte of 45 × 0.38 = 17. The glow fades faster than
        // the text.
        if (glowAlpha <= GLOW_FADE_SPEED) {
            glowAlpha = glowAlpha / GLOW_FADE_SPEED;
        } else {
            glowAlpha = 1.0F;
        }
        if (progress > 0.55F) {
            float glowFadeProgress = (progress - 0.55F) / 0.45F;
            glowAlpha *= (1.0F - glowFadeProgress);
        }
        glowAlpha = Mth.m_14036_(glowAlpha, 0.0F, 1.0F);

        int glowAlphaValue = (int) (GLOW_ALPHA * glowAlpha);
        glowAlphaValue = Mth.m_14045_(glowAlphaValue, 0, 255);
        int glowColor = (glowAlphaValue << 24) | (COLOR_JUST_PARRY_GLOW & 0xFFFFFF);

        int textWidth = font.m_92895_(justParryText);
        // Anchor just right of the hotbar.
        int hotbarRight = screenWidth / 2 + 91;
        // Example: on a 480-wide screen, hotbarRight is 331, parryX is 339, and centerX becomes
        // 339 + 21 − 7 = 353. centerY is screenHeight − 35.
        int parryX = hotbarRight + 8;
        int parryY = screenHeight - 40;
        float centerX = parryX + 21.0F;
        float centerY = parryY + 5;
        centerX += TEXT_OFFSET_X;

        guiGraphics.m_280168_().m_85836_();
        // Moves the origin to the label centre, so everything drawn after this uses offsets around
        // (0, 0).
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0);

        // Particles are drawn before the scale is applied, so their offsets are in unscaled GUI
        // units and do not pulse with the text.
        drawParticles(guiGraphics, progress);

        float finalScale = animationScale * TEXT_SCALE;
        // The effective scale falls from 1.60 × 0.70 = 1.12 to 0.70, and it also applies to the
        // sweep and all text layers.
        guiGraphics.m_280168_().m_85841_(finalScale, finalScale, 1.0F);

        drawSuccessLightSweep(guiGraphics, textWidth, progress);

        // The glow is four copies of the text, offset by GLOW_RADIUS left, right, up and down.
        if (glowAlphaValue >= MIN_FONT_ALPHA) {
            guiGraphics.m_280056_(font, justParryText, -textWidth / 2 - GLOW_RADIUS, 0, glowColor, false);
            guiGraphics.m_280056_(font, justParryText, -textWidth / 2 + GLOW_RADIUS, 0, glowColor, false);
            guiGraphics.m_280056_(font, justParryText, -textWidth / 2, -GLOW_RADIUS, glowColor, false);
            guiGraphics.m_280056_(font, justParryText, -textWidth / 2, GLOW_RADIUS, glowColor, false);
        }

        // The shadow sits 2 units right and 2 down, and is drawn before the main text so the text
        // covers it.
        guiGraphics.m_280056_(font, justParryText, -textWidth / 2 + 2, 2, shadowColor, false);
        guiGraphics.m_280056_(font, justParryText, -textWidth / 2, 0, color, false);

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * A single quick light sweep across the text.
     */
    private static void drawSuccessLightSweep(GuiGraphics guiGraphics, int textWidth, float progress) {
        // Draws nothing from progress 0.18 onward.
        if (progress >= SUCCESS_LIGHT_END_PROGRESS) {
            return;
        }

        float localProgress = progress / SUCCESS_LIGHT_END_PROGRESS;
        localProgress = Mth.m_14036_(localProgress, 0.0F, 1.0F);
        float sweepX = Mth.m_14179_(localProgress, -textWidth / 2.0F, textWidth / 2.0F);
        // A triangle curve: brightness is 0 at both ends of the sweep and 1 at the midpoint.
        float brightness = 1.0F - Math.abs(localProgress * 2.0F - 1.0F);
        brightness = Mth.m_14036_(brightness, 0.0F, 1.0F);

        int haloAlpha = (int) (SUCCESS_LIGHT_HALO_ALPHA * brightness);
        int coreAlpha = (int) (SUCCESS_LIGHT_CORE_ALPHA * brightness);
        int haloColor = (haloAlpha << 24) | (COLOR_JUST_PARRY_GLOW & 0xFFFFFF);
        int coreColor = (coreAlpha << 24) | (COLOR_JUST_PARRY & 0xFFFFFF);

        // Example: at local progress 0.5, sweepX is 0, so the halo spans −4..5 and the core spans
        // −2..3 (Math.round rounds −4.5 and −2.5 up).
        int haloLeft = Math.round(sweepX - SUCCESS_LIGHT_HALO_WIDTH * 0.5F);
        int haloRight = haloLeft + SUCCESS_LIGHT_HALO_WIDTH;
        int coreLeft = Math.round(sweepX - SUCCESS_LIGHT_CORE_WIDTH * 0.5F);
        int coreRight = coreLeft + SUCCESS_LIGHT_CORE_WIDTH;

        int minX = -textWidth / 2;
        // Uses textWidth − textWidth/2 so odd widths are fully covered: a width of 51 gives
        // −25..26.
        int maxX = textWidth - textWidth / 2;
        haloLeft = Math.max(minX, haloLeft);
        haloRight = Math.min(maxX, haloRight);
        coreLeft = Math.max(minX, coreLeft);
        coreRight = Math.min(maxX, coreRight);

        if (haloRight > haloLeft && haloAlpha > 0) {
            // The halo fills y 2–7 and the core a thinner y 3–6, both in scaled label space.
            guiGraphics.m_280509_(haloLeft, 2, haloRight, 7, haloColor);
        }

        if (coreRight > coreLeft && coreAlpha > 0) {
            guiGraphics.m_280509_(coreLeft, 3, coreRight, 6, coreColor);
        }
    }

    private static void drawParticles(GuiGraphics guiGraphics, float progress) {
        if (progress >= PARTICLE_END_PROGRESS) {
            return;
        }

        float localProgress = progress / PARTICLE_END_PROGRESS;
        localProgress = Mth.m_14036_(localProgress, 0.0F, 1.0F);
        // Ease-out: at local progress 0.5 the particles are 75% of the way along, while their
        // alpha is (1 − 0.5)² = 0.25.
        float movementProgress = 1.0F - (1.0F - localProgress) * (1.0F - localProgress);
        float particleAlpha = 1.0F - localProgress;
        particleAlpha = particleAlpha * particleAlpha;

        // Each particle is drawn as a short fading pixel trail.
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            float x = particleStartX[i] + particleVelocityX[i] * movementProgress;
            float y = particleStartY[i] + particleVelocityY[i] * movementProgress;

            float length = (float) Math.sqrt(particleVelocityX[i] * particleVelocityX[i] + particleVelocityY[i] * particleVelocityY[i]);
            // Guards the division below; the ranges from createParticles never produce such a
            // short vector.
            if (length <= 0.001F) {
                continue;
            }

            float directionX = particleVelocityX[i] / length;
            float directionY = particleVelocityY[i] / length;

            for (int trail = 0; trail < PARTICLE_TRAIL_LENGTH; trail++) {
                // The four trail pixels fade as 1, 0.75, 0.5 and 0.25, spaced 1.35 units apart
                // back along the travel direction.
                float trailFade = 1.0F - trail / (float) PARTICLE_TRAIL_LENGTH;
                int alpha = Mth.m_14045_(Math.round(205.0F * particleAlpha * trailFade), 0, 255);
                if (alpha <= 0) {
                    continue;
                }

                float trailDistance = trail * 1.35F;
                int drawX = Math.round(x - directionX * trailDistance);
                int drawY = Math.round(y - directionY * trailDistance);
                // Only the head pixel uses the main label colour; the trailing pixels use the glow
                // colour.
                int rgb = trail == 0 ? (COLOR_JUST_PARRY & 0xFFFFFF) : (COLOR_JUST_PARRY_GLOW & 0xFFFFFF);
                int particleColor = (alpha << 24) | rgb;
                guiGraphics.m_280509_(drawX, drawY, drawX + 1, drawY + 1, particleColor);
            }
        }
    }
}
