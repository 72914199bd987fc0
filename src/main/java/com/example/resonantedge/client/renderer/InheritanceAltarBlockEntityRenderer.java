/*
 * Draws the inheritance altar's ceremony on the client around a floating, spinning copy of the
 * target weapon. While the block entity reports an active animation, a tick-plus-partial-tick
 * timeline drives a base halo, six rising injection runes, two orbiting runes, a four-phase final
 * seal and cue sounds. Once the result is ready, only the weapon is drawn, and its clock continues
 * from tick 100 using world game time. Each rune is a 5x7 grid of '#' cells drawn as coloured
 * quads turned by the camera orientation. Rune patterns and colours come from the skills selected
 * on the block entity, matched against the source weapon's skill list so that each source skill
 * gets its own pattern.
 */
package com.example.resonantedge.client.renderer;

import com.example.resonantedge.block.InheritanceAltarBlockEntity;
import com.example.resonantedge.weapon.client.SkillRuneVariants;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.skill.SkillData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class InheritanceAltarBlockEntityRenderer implements BlockEntityRenderer<InheritanceAltarBlockEntity> {
    /**
     * Height of the weapon's centre above the block's origin corner. The injection, orbit and
     * final seal runes all add floatOffset to it, so they stay level with the bobbing weapon.
     */
    private static final double TARGET_BASE_Y = 1.4D;
    private static final double FLOAT_AMPLITUDE = 0.06D;
    /**
     * Radians of bob phase per tick. sin(t * 0.16) completes one cycle in about 39.3 ticks, moving
     * the weapon up and down by 0.06 blocks.
     */
    private static final double FLOAT_SPEED = 0.16D;

    /**
     * 最终仪式读秒期间物品也会渐停；读秒结束后沿用原落点。
     */
    private static final float ROTATION_SPEED = 1.25F;

    private static final float TARGET_SCALE = 0.50F;

    // 传承祭坛符文：统一使用 20 种 5x7 抽象图案。
    public static final int RUNE_PATTERN_COUNT = 20;

    /**
     * Injection rune i spawns at 8 + 9i ticks and travels for 36 ticks, so the six runes arrive at
     * 44, 53, 62, 71, 80 and 89. updateInheritanceSounds uses the same arrival ticks as its chime
     * cues.
     */
    private static final int INJECTION_RUNE_COUNT = 6;
    private static final double FIRST_RUNE_SPAWN_TICK = 8.0D;
    private static final double RUNE_SPAWN_INTERVAL = 9.0D;
    private static final double RUNE_TRAVEL_TICKS = 36.0D;

    /**
     * 符文从台面抬起，经过漂浮半径，最后沉入旋转模型。
     */
    private static final double RUNE_START_Y = 1.02D;
    private static final double RUNE_END_Y_OFFSET = -0.10D;
    private static final double RUNE_START_RADIUS = 0.36D;

    /**
     * 半径接近 0，确保最终视觉确实形成单元素沉注。
     */
    private static final double RUNE_END_RADIUS = 0.018D;
    private static final float RUNE_TEXT_SCALE = 0.0056F;

    /**
     * Fractions of an injection rune's 0..1 progress. From 0.46 its orbit radius shrinks toward
     * RUNE_END_RADIUS. From 0.82 (29.52 ticks after spawning) it shrinks in size while a copy
     * flashes at the weapon centre.
     */
    private static final double RUNE_COLLAPSE_START = 0.46D;
    private static final double RUNE_STAMP_START = 0.82D;

    /**
     * Six halo runes sit 60 degrees apart on a ring just above the altar top, and each one takes
     * the pattern and colour of the selected skill at its index.
     */
    private static final int HALO_RUNE_COUNT = 6;
    private static final double HALO_Y = 1.035D;
    private static final double HALO_RADIUS = 0.40D;
    private static final float HALO_TEXT_SCALE = 0.0042F;

    /**
     * The two orbit runes stay half a turn apart because their angles differ by exactly π.
     */
    private static final int ORBIT_RUNE_COUNT = 2;
    private static final double ORBIT_RADIUS = 0.24D;
    private static final float ORBIT_TEXT_SCALE = 0.0047F;

    /**
     * Final seal timeline in animation ticks: align 89-92, pulse 92-93, contract 93-99.25, seal
     * 99.25-100. renderTargetWeapon also eases the spin to a stop over 89-93, and a ready result
     * restarts the clock at 100.
     */
    private static final double FINAL_SEAL_START_TICK = 89.0D;
    private static final double FINAL_SEAL_ALIGN_END_TICK = 92.0D;
    private static final double FINAL_SEAL_HOLD_END_TICK = 93.0D;
    private static final double FINAL_SEAL_CONTRACT_END_TICK = 99.25D;
    private static final double FINAL_SEAL_END_TICK = 100.0D;
    /**
     * Length in ticks of the fading centre copy that each rune leaves after it is absorbed during
     * the contract phase.
     */
    private static final double FINAL_SEAL_AFTERGLOW_TICKS = 0.45D;
    private static final double FINAL_SEAL_RADIUS = 0.26D;
    private static final float FINAL_SEAL_TEXT_SCALE = 0.0052F;

    /**
     * Pattern indices for the three growth runes that follow the skill runes in the final seal
     * ring. They are passed straight to getRunePattern.
     */
    private static final int ATTACK_RUNE_VARIANT = 6;
    private static final int DURABILITY_RUNE_VARIANT = 7;
    private static final int SKILL_POWER_RUNE_VARIANT = 17;

    /**
     * Colours are 0xAARRGGBB ints. drawWorldRunePattern reads only the low 24 bits and supplies
     * its own alpha.
     */
    private static final int COLOR_ATTACK_RUNE = 0xFF35E9FF;
    private static final int COLOR_DURABILITY_RUNE = 0xFF5A8CFF;
    private static final int COLOR_SKILL_POWER_RUNE = 0xFFC05CFF;
    private static final int DEFAULT_RUNE_COLOR = 0xFF70E2BB;

    private static final float SOUND_START_VOLUME = 0.55F;
    private static final float SOUND_RUNE_VOLUME = 0.32F;
    private static final float SOUND_COMPLETE_VOLUME = 0.55F;

    /**
     * Last animation time seen for each altar position, so each cue sound plays only in the frame
     * where the timeline passes its tick. An entry is added the first frame an altar animates and
     * is overwritten every frame after.
     */
    private final Map<BlockPos, Double> lastSoundTimeByPos = new HashMap<>();
    private final ItemRenderer itemRenderer;
    private final Font font;

    public InheritanceAltarBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
        this.font = context.m_173586_();
    }

    /**
     * Per-frame entry point. It fixes one timeline value, draws the ceremony layers only while the
     * animation runs, then always draws the weapon. Each layer hides itself outside its own tick
     * window, so the calls need no extra guards.
     */
    @Override
    public void m_6922_(InheritanceAltarBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        boolean animationActive = blockEntity.isInheritanceAnimationActive();
        boolean resultReady = blockEntity.isInheritanceResultReady();

        // An idle altar draws nothing. The ready state keeps the weapon visible after the
        // animation ends.
        if (!animationActive && !resultReady) {
            return;
        }

        ItemStack target = blockEntity.getAnimationTargetWeapon();
        // A missing or empty target weapon suppresses the rune effects as well as the weapon.
        if (target == null || target.m_41619_()) {
            return;
        }

        double animationTime;
        if (animationActive) {
            // Adding the partial tick gives the fraction between game ticks, so positions move
            // smoothly across frames.
            animationTime = blockEntity.getInheritanceAnimationTick() + partialTick;
        } else {
            // 结果就绪后按世界游戏时间继续推进，接在动画结束点之后。
            long readyStartGameTime = blockEntity.getInheritanceResultReadyStartGameTime();
            double elapsedAfterCompletion = 0.0D;
            // Without a level, or with a negative start time, elapsed stays 0 and the scene holds
            // at tick 100. Example: ready at game time 5000, now 5010 with partial tick 0.5, gives
            // animationTime 110.5. The max keeps a start time ahead of the clock from winding time
            // backwards.
            if (blockEntity.m_58904_() != null && readyStartGameTime >= 0L) {
                elapsedAfterCompletion = Math.max(0.0D,
                        blockEntity.m_58904_().m_46467_() + partialTick - readyStartGameTime);
            }
            animationTime = FINAL_SEAL_END_TICK + elapsedAfterCompletion;
        }

        // 浮空运动在整个锁定期间连续。
        double floatOffset = Math.sin(animationTime * FLOAT_SPEED) * FLOAT_AMPLITUDE;
        // The float cast applies to animationTime before the multiply. At tick 89 this gives
        // 111.25, which is the startAngle in renderTargetWeapon, so the ease-out starts without a
        // jump.
        float rotation = (float) animationTime * ROTATION_SPEED;

        // Sound cues and all rune layers run only during the animation. The ready state shows just
        // the spinning weapon.
        if (animationActive) {
            updateInheritanceSounds(blockEntity, animationTime);
            renderBaseRuneHalo(blockEntity, animationTime, poseStack, bufferSource);
            renderInjectionRunes(blockEntity, animationTime, floatOffset, poseStack, bufferSource);
            renderUpperOrbitRunes(blockEntity, animationTime, floatOffset, poseStack, bufferSource);
            renderFinalSeal(blockEntity, animationTime, floatOffset, poseStack, bufferSource);
        }

        renderTargetWeapon(blockEntity, target, animationActive, animationTime, floatOffset, rotation, poseStack, bufferSource);
    }

    /**
     * Compares this frame's time with the stored one for the altar position and plays each cue
     * whose tick lies between them. Nothing plays without a level.
     */
    private void updateInheritanceSounds(InheritanceAltarBlockEntity blockEntity, double animationTime) {
        if (blockEntity.m_58904_() == null || !blockEntity.isInheritanceAnimationActive()) {
            return;
        }

        BlockPos pos = blockEntity.m_58899_();
        Double previousTime = lastSoundTimeByPos.get(pos);
        // First frame seen for this altar: the time is recorded, and the start sound plays only if
        // the animation is within its first two ticks. Joining a ceremony midway therefore stays
        // silent.
        if (previousTime == null) {
            lastSoundTimeByPos.put(pos, animationTime);
            if (animationTime <= 2.0D) {
                playInheritanceSound(blockEntity, SoundEvents.f_11736_, SOUND_START_VOLUME, 0.88F);
            }
            return;
        }

        // Time dropping by more than half a tick means a new ceremony started at this position.
        // The record resets and the start sound follows the same two-tick rule. Smaller backward
        // steps fall through, and crossedTime fires nothing when time decreases.
        if (animationTime + 0.5D < previousTime) {
            lastSoundTimeByPos.put(pos, animationTime);
            if (animationTime <= 2.0D) {
                playInheritanceSound(blockEntity, SoundEvents.f_11736_, SOUND_START_VOLUME, 0.88F);
            }
            return;
        }

        for (int i = 0; i < INJECTION_RUNE_COUNT; i++) {
            // Example: i = 2 arrives at 8 + 18 + 36 = 62 ticks with pitch 0.84 + 0.11 = 0.95.
            // Pitch rises from 0.84 for the first rune to 1.115 for the sixth.
            double arrivalTick = FIRST_RUNE_SPAWN_TICK + i * RUNE_SPAWN_INTERVAL + RUNE_TRAVEL_TICKS;
            if (crossedTime(previousTime, animationTime, arrivalTick)) {
                float pitch = 0.84F + i * 0.055F;
                playInheritanceSound(blockEntity, SoundEvents.f_144243_, SOUND_RUNE_VOLUME, pitch);
            }
        }

        // 核心收束结束时播放完成音。
        if (crossedTime(previousTime, animationTime, FINAL_SEAL_CONTRACT_END_TICK)) {
            playInheritanceSound(blockEntity, SoundEvents.f_11859_, SOUND_COMPLETE_VOLUME, 1.15F);
        }

        // The time is stored after the checks so the next frame compares against this one. Each
        // cue is therefore heard once, even when a frame lands exactly on its tick.
        lastSoundTimeByPos.put(pos, animationTime);
    }

    /**
     * True only when the target lies in the range (previous, current]. Example: previous 43.8 and
     * current 44.1 cross 44. A following frame at 44.3 does not, because previous is now 44.1.
     */
    private boolean crossedTime(double previousTime, double currentTime, double targetTime) {
        return previousTime < targetTime && currentTime >= targetTime;
    }

    /**
     * Plays the sound on the altar's level, centred horizontally on the block and 1.1 blocks above
     * its base, in the block sound category.
     */
    private void playInheritanceSound(InheritanceAltarBlockEntity blockEntity, SoundEvent sound, float volume, float pitch) {
        if (blockEntity.m_58904_() == null) {
            return;
        }

        BlockPos pos = blockEntity.m_58899_();
        blockEntity.m_58904_().m_7785_(
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 1.1D,
                pos.m_123343_() + 0.5D,
                sound,
                SoundSource.BLOCKS,
                volume,
                pitch,
                false
        );
    }

    /**
     * Chooses the spin angle for the weapon. Before tick 89 it uses the incoming rotation. From 89
     * to 93 it eases to a stop. From 93 to 100 it holds still. After completion it spins again
     * from the stopped angle.
     */
    private void renderTargetWeapon(InheritanceAltarBlockEntity blockEntity, ItemStack target, boolean animationActive,
                                    double animationTime, double floatOffset, float rotation, PoseStack poseStack,
                                    MultiBufferSource bufferSource) {
        // 最终仪式中只减缓旋转速度，不改变模型尺寸。
        float finalRotation = rotation;
        double stopDuration = FINAL_SEAL_HOLD_END_TICK - FINAL_SEAL_START_TICK;
        double startAngle = 111.25D;
        // 111.25 + 1.25 * 4 * 0.5 = 113.75. This is the angle where the ease-out ends and where
        // post-completion spinning resumes.
        double stoppedRotation = startAngle + ROTATION_SPEED * stopDuration * 0.5D;

        if (animationActive && animationTime >= FINAL_SEAL_START_TICK) {
            double stopProgress = Math.max(0.0D, Math.min(1.0D,
                    (animationTime - FINAL_SEAL_START_TICK) / stopDuration));
            // p - p²/2 is the integral of a speed that falls linearly from 1.25 per tick to 0. The
            // curve joins the constant spin smoothly at p = 0 and adds exactly 2.5 by p = 1. Past
            // tick 93, p clamps to 1 and the angle stays at 113.75.
            double additionalAngle = ROTATION_SPEED * stopDuration
                    * (stopProgress - 0.5D * stopProgress * stopProgress);
            finalRotation = (float) (startAngle + additionalAngle);
        } else if (!animationActive) {
            // Example: at animationTime 110, elapsed is 10, giving 113.75 + 12.5 = 126.25.
            // Spinning continues at the normal speed from the stopped angle.
            double elapsedAfterCompletion = Math.max(0.0D, animationTime - FINAL_SEAL_END_TICK);
            finalRotation = (float) (stoppedRotation + elapsedAfterCompletion * ROTATION_SPEED);
        }

        // The push and pop bracket the weapon's translate, rotate and scale, so they do not leak
        // into the rune draws that share the pose stack.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, TARGET_BASE_Y + floatOffset, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(finalRotation));
        poseStack.m_85841_(TARGET_SCALE, TARGET_SCALE, TARGET_SCALE);
        // Draws with a constant packed light value and the default overlay rather than the block's
        // packedLight and packedOverlay.
        itemRenderer.m_269128_(target, ItemDisplayContext.FIXED, 15728880,
                OverlayTexture.f_118083_, poseStack, bufferSource, blockEntity.m_58904_(), 0);
        poseStack.m_85849_();
    }

    /**
     * The halo fades in over ticks 0-12 and out over ticks 72-90, with a peak alpha of 105. It
     * turns 0.022 radians per tick.
     */
    private void renderBaseRuneHalo(InheritanceAltarBlockEntity blockEntity, double animationTime, PoseStack poseStack,
                                    MultiBufferSource bufferSource) {
        double fadeIn = smoothStep(0.0D, 12.0D, animationTime);
        double fadeOut = 1.0D - smoothStep(72.0D, 90.0D, animationTime);
        // Example: at tick 6, smoothStep(0, 12, 6) = 0.5, so alpha = round(52.5) = 53. Values
        // below 4 skip the whole ring.
        int alpha = (int) Math.round(105.0D * fadeIn * fadeOut);
        if (alpha < 4) {
            return;
        }

        double rotation = animationTime * 0.022D;
        for (int i = 0; i < HALO_RUNE_COUNT; i++) {
            double angle = rotation + i * (Math.PI * 2.0D / HALO_RUNE_COUNT);
            // Even-indexed runes sit at radius 0.425 and odd-indexed runes at 0.385, giving a
            // staggered ring. Their heights wobble by 0.012 at twice the angle.
            double radius = HALO_RADIUS + (i % 2 == 0 ? 0.025D : -0.015D);
            double x = 0.5D + Math.cos(angle) * radius;
            double z = 0.5D + Math.sin(angle) * radius;
            int color = getSelectedSkillAccentColor(blockEntity, i);
            drawWorldRunePattern(getSelectedSkillRunePattern(blockEntity, i), x, HALO_Y + Math.sin(angle * 2.0D) * 0.012D, z,
                    color, alpha, HALO_TEXT_SCALE, poseStack, bufferSource);
        }
    }

    /**
     * Each of the six runes lives only for its own 36-tick window. It rises from the altar top to
     * just below the weapon centre, spirals inward, and ends with a flash at the centre.
     */
    private void renderInjectionRunes(InheritanceAltarBlockEntity blockEntity, double animationTime, double floatOffset,
                                      PoseStack poseStack, MultiBufferSource bufferSource) {
        for (int i = 0; i < INJECTION_RUNE_COUNT; i++) {
            double spawnTick = FIRST_RUNE_SPAWN_TICK + i * RUNE_SPAWN_INTERVAL;
            double age = animationTime - spawnTick;
            if (age < 0.0D || age > RUNE_TRAVEL_TICKS) {
                continue;
            }

            // Example: rune 0 at tick 26 has age 18 and progress 0.5. Travel is 0.5, so y is
            // halfway plus a 0.018 arch. Collapse is smoothStep(0.46, 1, 0.5) ≈ 0.015, so the
            // radius has barely begun to shrink.
            double progress = age / RUNE_TRAVEL_TICKS;
            double travelProgress = smoothStep(0.0D, 1.0D, progress);
            double collapseProgress = smoothStep(RUNE_COLLAPSE_START, 1.0D, progress);

            // The end height follows floatOffset each frame, so runes sink into the weapon
            // wherever it currently bobs.
            double targetY = TARGET_BASE_Y + floatOffset + RUNE_END_Y_OFFSET;
            double y = lerp(RUNE_START_Y, targetY, travelProgress) + Math.sin(Math.PI * progress) * 0.018D;

            // (i % 3) - 1 cycles through -1, 0 and 1, giving start radii of 0.325, 0.36 and 0.395.
            double individualRadius = RUNE_START_RADIUS + ((i % 3) - 1) * 0.035D;
            double radius = lerp(individualRadius, RUNE_END_RADIUS, collapseProgress);
            // Runes start 1.37 radians apart, sweep a further 0.95π once progress passes 0.30, and
            // drift slowly with time.
            double angle = i * 1.37D + smoothStep(0.30D, 1.0D, progress) * Math.PI * 0.95D
                    + animationTime * 0.006D;

            double x = 0.5D + Math.cos(angle) * radius;
            double z = 0.5D + Math.sin(angle) * radius;

            int alpha = getInjectionRuneAlpha(progress);
            if (alpha <= 0) {
                continue;
            }

            // Size grows from 0.58 to full scale over the first 14% of travel and shrinks to 0.34
            // after progress 0.82.
            double appearScale = lerp(0.58D, 1.0D, smoothStep(0.0D, 0.14D, progress));
            double absorbScale = lerp(1.0D, 0.34D, smoothStep(RUNE_STAMP_START, 1.0D, progress));
            float localScale = RUNE_TEXT_SCALE * (float) (appearScale * absorbScale);
            int color = getSelectedSkillAccentColor(blockEntity, i);
            String[] runePattern = getSelectedSkillRunePattern(blockEntity, i);

            drawWorldRunePattern(runePattern, x, y, z, color, alpha, localScale, poseStack, bufferSource);

            // The stamp is a second copy at the exact weapon centre. Its alpha follows a sine bell
            // that peaks at 118 when stampProgress is 0.5 (progress 0.91), and it grows from 0.72
            // to 1.08 of the base scale.
            if (progress >= RUNE_STAMP_START) {
                double stampProgress = (progress - RUNE_STAMP_START) / (1.0D - RUNE_STAMP_START);
                stampProgress = Math.max(0.0D, Math.min(1.0D, stampProgress));
                int stampAlpha = (int) Math.round(Math.sin(Math.PI * stampProgress) * 118.0D);
                if (stampAlpha >= 4) {
                    float stampScale = RUNE_TEXT_SCALE * (float) lerp(0.72D, 1.08D, stampProgress);
                    drawWorldRunePattern(runePattern, 0.5D, targetY, 0.5D,
                            color, stampAlpha, stampScale, poseStack, bufferSource);
                }
            }
        }
    }

    /**
     * The orbit runes fade in over ticks 20-35 and out over ticks 82-92, with a peak alpha of 145.
     * Between ticks 68 and 90 their radius pulls in from 0.24 to 0.10.
     */
    private void renderUpperOrbitRunes(InheritanceAltarBlockEntity blockEntity, double animationTime, double floatOffset,
                                       PoseStack poseStack, MultiBufferSource bufferSource) {
        double fadeIn = smoothStep(20.0D, 35.0D, animationTime);
        double fadeOut = 1.0D - smoothStep(82.0D, 92.0D, animationTime);
        int alpha = (int) Math.round(145.0D * fadeIn * fadeOut);
        if (alpha < 4) {
            return;
        }

        double inward = smoothStep(68.0D, 90.0D, animationTime);
        double radius = lerp(ORBIT_RADIUS, 0.10D, inward);

        for (int i = 0; i < ORBIT_RUNE_COUNT; i++) {
            double angle = animationTime * 0.055D + i * Math.PI;
            double x = 0.5D + Math.cos(angle) * radius;
            double z = 0.5D + Math.sin(angle) * radius;
            // Height bobs by 0.075 around the weapon centre at 1.7 times the orbit angle, so the
            // two runes never move in lockstep vertically.
            double y = TARGET_BASE_Y + floatOffset + Math.sin(angle * 1.7D) * 0.075D;

            int color = getSelectedSkillAccentColor(blockEntity, i);
            drawWorldRunePattern(getSelectedSkillRunePattern(blockEntity, i), x, y, z,
                    color, alpha, ORBIT_TEXT_SCALE, poseStack, bufferSource);
        }
    }

    /**
     * 最终仪式分四阶段：符文对齐、锁定脉冲、逐个收束、核心封印。
     */
    private void renderFinalSeal(InheritanceAltarBlockEntity blockEntity, double animationTime, double floatOffset,
                                 PoseStack poseStack, MultiBufferSource bufferSource) {
        // Draws only inside ticks 89-100, and only in the one phase that the time falls into.
        if (animationTime < FINAL_SEAL_START_TICK || animationTime > FINAL_SEAL_END_TICK) {
            return;
        }

        double centerY = TARGET_BASE_Y + floatOffset;
        // At most six skill runes take part, followed by three growth runes. Example: two selected
        // skills give five runes: skills at indices 0 and 1, then attack, durability and skill
        // power at 2, 3 and 4.
        int selectedSkillCount = Math.min(6, blockEntity.getSelectedSkillIds().size());
        int runeCount = selectedSkillCount + 3;

        // Align phase: every rune heads for an even slot on a ring of radius 0.26, starting at
        // angle -π/2. Angle, radius and height jitter scale with (1 - alignProgress) and vanish by
        // tick 92, while alpha rises from 160 to 225.
        if (animationTime < FINAL_SEAL_ALIGN_END_TICK) {
            double alignProgress = smoothStep(FINAL_SEAL_START_TICK, FINAL_SEAL_ALIGN_END_TICK, animationTime);
            for (int i = 0; i < runeCount; i++) {
                double baseAngle = -Math.PI / 2.0D + i * (Math.PI * 2.0D / runeCount);
                double angleOffset = Math.sin(i * 1.71D + animationTime * 0.20D) * 0.18D * (1.0D - alignProgress);
                double radiusOffset = Math.cos(i * 1.33D + animationTime * 0.15D) * 0.028D * (1.0D - alignProgress);
                double angle = baseAngle + angleOffset;
                double radius = FINAL_SEAL_RADIUS + radiusOffset;
                double x = 0.5D + Math.cos(angle) * radius;
                double z = 0.5D + Math.sin(angle) * radius;
                double y = centerY + Math.sin(angle * 1.5D) * 0.020D * (1.0D - alignProgress);
                int alpha = (int) Math.round(lerp(160.0D, 225.0D, alignProgress));

                drawWorldRunePattern(getFinalSealRunePattern(blockEntity, selectedSkillCount, i), x, y, z,
                        getFinalSealRuneColor(blockEntity, selectedSkillCount, i), alpha,
                        FINAL_SEAL_TEXT_SCALE, poseStack, bufferSource);
            }
            return;
        }

        // Pulse phase: runes sit fixed in their slots. Alpha swells from 220 to a peak of 255 and
        // scale grows by up to 8% at tick 92.5.
        if (animationTime < FINAL_SEAL_HOLD_END_TICK) {
            double pulseProgress = (animationTime - FINAL_SEAL_ALIGN_END_TICK)
                    / (FINAL_SEAL_HOLD_END_TICK - FINAL_SEAL_ALIGN_END_TICK);
            pulseProgress = Math.max(0.0D, Math.min(1.0D, pulseProgress));
            double pulse = Math.sin(Math.PI * pulseProgress);
            int alpha = (int) Math.round(220.0D + 35.0D * pulse);
            float scale = FINAL_SEAL_TEXT_SCALE * (float) (1.0D + 0.08D * pulse);

            for (int i = 0; i < runeCount; i++) {
                double angle = -Math.PI / 2.0D + i * (Math.PI * 2.0D / runeCount);
                double x = 0.5D + Math.cos(angle) * FINAL_SEAL_RADIUS;
                double z = 0.5D + Math.sin(angle) * FINAL_SEAL_RADIUS;
                drawWorldRunePattern(getFinalSealRunePattern(blockEntity, selectedSkillCount, i), x, centerY, z,
                        getFinalSealRuneColor(blockEntity, selectedSkillCount, i), alpha, scale, poseStack, bufferSource);
            }
            return;
        }

        // Contract phase: the 6.25 ticks are split into equal windows, one per rune, in ring
        // order. Each rune spends 70% of its window flying to the centre.
        if (animationTime < FINAL_SEAL_CONTRACT_END_TICK) {
            double phaseDuration = FINAL_SEAL_CONTRACT_END_TICK - FINAL_SEAL_HOLD_END_TICK;
            // Example: five runes give a window of 1.25 ticks and an absorb time of 0.875. Rune 2
            // waits until tick 95.5, reaches the centre at 96.375, and its afterglow lasts until
            // 96.825.
            double runeWindow = phaseDuration / runeCount;
            double absorbDuration = runeWindow * 0.70D;

            for (int i = 0; i < runeCount; i++) {
                double absorbStart = FINAL_SEAL_HOLD_END_TICK + i * runeWindow;
                double age = animationTime - absorbStart;
                double angle = -Math.PI / 2.0D + i * (Math.PI * 2.0D / runeCount);
                String[] runePattern = getFinalSealRunePattern(blockEntity, selectedSkillCount, i);
                int runeColor = getFinalSealRuneColor(blockEntity, selectedSkillCount, i);

                // Runes whose turn has not come stay in their ring slots at a steady alpha of 218.
                if (age < 0.0D) {
                    double x = 0.5D + Math.cos(angle) * FINAL_SEAL_RADIUS;
                    double z = 0.5D + Math.sin(angle) * FINAL_SEAL_RADIUS;
                    drawWorldRunePattern(runePattern, x, centerY, z, runeColor, 218,
                            FINAL_SEAL_TEXT_SCALE, poseStack, bufferSource);
                    continue;
                }

                // While absorbing, the radius shrinks from 0.26 to 0.01 with a slight twist, the
                // rune lifts by up to 0.014, its size drops to 0.34, and it fades during the last
                // 14% of the flight.
                if (age <= absorbDuration) {
                    double localProgress = age / absorbDuration;
                    double absorbProgress = smoothStep(0.0D, 1.0D, localProgress);
                    double radius = lerp(FINAL_SEAL_RADIUS, 0.010D, absorbProgress);
                    double twist = absorbProgress * Math.PI * 0.14D;
                    double x = 0.5D + Math.cos(angle + twist) * radius;
                    double z = 0.5D + Math.sin(angle + twist) * radius;
                    double y = centerY + Math.sin(Math.PI * absorbProgress) * 0.014D;
                    int alpha = (int) Math.round(235.0D * (1.0D - smoothStep(0.86D, 1.0D, absorbProgress)));
                    float scale = FINAL_SEAL_TEXT_SCALE * (float) lerp(1.0D, 0.34D, absorbProgress);

                    if (alpha >= 4) {
                        drawWorldRunePattern(runePattern, x, y, z, runeColor, alpha, scale, poseStack, bufferSource);
                    }
                    continue;
                }

                // After absorption, a smaller copy fades at the centre from alpha 150 over 0.45
                // ticks. After that the rune is not drawn.
                double afterglowAge = age - absorbDuration;
                if (afterglowAge <= FINAL_SEAL_AFTERGLOW_TICKS) {
                    double afterglowProgress = afterglowAge / FINAL_SEAL_AFTERGLOW_TICKS;
                    int afterglowAlpha = (int) Math.round(150.0D
                            * (1.0D - smoothStep(0.0D, 1.0D, afterglowProgress)));
                    float afterglowScale = FINAL_SEAL_TEXT_SCALE
                            * (float) lerp(0.78D, 0.58D, afterglowProgress);

                    if (afterglowAlpha >= 4) {
                        drawWorldRunePattern(runePattern, 0.5D, centerY, 0.5D, runeColor, afterglowAlpha,
                                afterglowScale, poseStack, bufferSource);
                    }
                }
            }
            return;
        }

        // Seal phase over the last 0.75 ticks: every rune reappears on a ring that opens from
        // 0.012 to 0.08. Alpha follows a sine bell that peaks at 205 at tick 99.625.
        double sealProgress = (animationTime - FINAL_SEAL_CONTRACT_END_TICK)
                / (FINAL_SEAL_END_TICK - FINAL_SEAL_CONTRACT_END_TICK);
        sealProgress = Math.max(0.0D, Math.min(1.0D, sealProgress));
        double visibility = Math.sin(Math.PI * sealProgress);
        int alpha = (int) Math.round(205.0D * visibility);
        if (alpha < 4) {
            return;
        }

        double radius = lerp(0.012D, 0.080D, smoothStep(0.0D, 1.0D, sealProgress));
        float scale = FINAL_SEAL_TEXT_SCALE * (float) lerp(0.52D, 0.72D, sealProgress);
        for (int i = 0; i < runeCount; i++) {
            double angle = -Math.PI / 2.0D + i * (Math.PI * 2.0D / runeCount);
            double x = 0.5D + Math.cos(angle) * radius;
            double z = 0.5D + Math.sin(angle) * radius;
            drawWorldRunePattern(getFinalSealRunePattern(blockEntity, selectedSkillCount, i), x, centerY, z,
                    getFinalSealRuneColor(blockEntity, selectedSkillCount, i), alpha, scale, poseStack, bufferSource);
        }
    }

    /**
     * Ring indices below the skill count map to selected skill patterns. The next three map to the
     * attack, durability and skill power patterns, with any higher index also using the skill
     * power pattern.
     */
    private String[] getFinalSealRunePattern(InheritanceAltarBlockEntity blockEntity, int selectedSkillCount, int runeIndex) {
        if (runeIndex < selectedSkillCount) {
            return getSelectedSkillRunePattern(blockEntity, runeIndex);
        }
        int growthRuneIndex = runeIndex - selectedSkillCount;
        return switch (growthRuneIndex) {
            case 0 -> getRunePattern(ATTACK_RUNE_VARIANT);
            case 1 -> getRunePattern(DURABILITY_RUNE_VARIANT);
            default -> getRunePattern(SKILL_POWER_RUNE_VARIANT);
        };
    }

    /**
     * Uses the same index split as getFinalSealRunePattern, so each rune's colour matches its
     * pattern.
     */
    private int getFinalSealRuneColor(InheritanceAltarBlockEntity blockEntity, int selectedSkillCount, int runeIndex) {
        if (runeIndex < selectedSkillCount) {
            return getSelectedSkillAccentColor(blockEntity, runeIndex);
        }
        int growthRuneIndex = runeIndex - selectedSkillCount;
        return switch (growthRuneIndex) {
            case 0 -> COLOR_ATTACK_RUNE;
            case 1 -> COLOR_DURABILITY_RUNE;
            default -> COLOR_SKILL_POWER_RUNE;
        };
    }

    /**
     * Draws one pattern at a block-relative position as flat quads facing the camera. It draws
     * straight through the shared Tesselator instead of bufferSource, uploading all of the
     * pattern's quads in one batch.
     */
    private void drawWorldRunePattern(String[] pattern, double x, double y, double z,
                                      int color, int alpha, float scale, PoseStack poseStack, MultiBufferSource bufferSource) {
        // Faint, null or empty patterns are skipped before any render state changes.
        if (alpha < 4 || pattern == null || pattern.length == 0) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        // The orientation is taken from the client's entity render dispatcher, so the grid faces
        // the camera.
        poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // Negating X and Y makes column 0 appear on the viewer's left and row 0 at the top.
        poseStack.m_85841_(-scale, -scale, scale);

        int drawAlpha = Math.max(0, Math.min(255, alpha));
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        // 用方点像素而不是文字，让 20 个符文都拥有统一科技拼贴风格。
        // 这是客户端纯视觉渲染，不影响任何服务端战斗、循环或选择冷却。
        final float cellStep = 4.0F;
        // The cells are 4.05 wide but placed 4 apart, so neighbouring cells overlap by 0.05 and no
        // seams show. Example: at RUNE_TEXT_SCALE 0.0056, the 5-cell width of 20.05 units is about
        // 0.112 blocks.
        final float pixelSize = 4.05F;
        final float halfPixel = pixelSize / 2.0F;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Blending is enabled for the per-vertex alpha. Culling is disabled so the quads show from
        // either side. Both settings are restored after the upload.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        // Starts a quad batch with a position and colour vertex format, which matches the
        // position-colour shader set just above.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int py = 0; py < pattern.length; py++) {
            String row = pattern[py];
            // Only '#' marks a filled cell; any other character leaves a gap.
            for (int px = 0; px < row.length(); px++) {
                if (row.charAt(px) != '#') {
                    continue;
                }
                // Subtracting 2 and 3 centres the 5x7 grid on the draw point: columns land at
                // -8..8 and rows at -12..12 before scaling.
                float centerX = (px - 2) * cellStep;
                float centerY = (py - 3) * cellStep;
                float left = centerX - halfPixel;
                float right = centerX + halfPixel;
                float top = centerY - halfPixel;
                float bottom = centerY + halfPixel;

                // The four corners are emitted in order around the cell, as QUADS mode expects one
                // quad per four vertices.
                builder.m_252986_(matrix, left, top, 0.0F).m_6122_(red, green, blue, drawAlpha).m_5752_();
                builder.m_252986_(matrix, right, top, 0.0F).m_6122_(red, green, blue, drawAlpha).m_5752_();
                builder.m_252986_(matrix, right, bottom, 0.0F).m_6122_(red, green, blue, drawAlpha).m_5752_();
                builder.m_252986_(matrix, left, bottom, 0.0F).m_6122_(red, green, blue, drawAlpha).m_5752_();
            }
        }

        // Ends the batch and draws it with the shader set above. After that, the render state is
        // put back and the pose is popped.
        BufferUploader.m_231202_(builder.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    /**
     * Pattern for the selected skill at this order, using the same variant choice as the other
     * rings.
     */
    private String[] getSelectedSkillRunePattern(InheritanceAltarBlockEntity blockEntity, int selectedOrder) {
        return getRunePattern(getSelectedSkillRuneVariant(blockEntity, selectedOrder));
    }

    /**
     * Picks a pattern index for the selected skill at this order. Without a source weapon, its
     * data or any selection, it falls back to order modulo 20.
     */
    private int getSelectedSkillRuneVariant(InheritanceAltarBlockEntity blockEntity, int selectedOrder) {
        ItemStack source = blockEntity.getSourceWeapon();
        if (source == null || source.m_41619_()) {
            return Math.floorMod(selectedOrder, RUNE_PATTERN_COUNT);
        }
        WeaponData sourceData = WeaponManager.getWeaponData(source);
        if (sourceData == null) {
            return Math.floorMod(selectedOrder, RUNE_PATTERN_COUNT);
        }
        List<String> selectedSkills = blockEntity.getSelectedSkillIds();
        if (selectedSkills.isEmpty()) {
            return Math.floorMod(selectedOrder, RUNE_PATTERN_COUNT);
        }

        // The order wraps around the selection. Example: order 4 with three selected skills picks
        // index 1.
        String skillId = selectedSkills.get(Math.floorMod(selectedOrder, selectedSkills.size()));
        List<SkillData> sourceSkills = sourceData.getSkills();
        // The variants are rebuilt from the source weapon's full skill list every call. A skill
        // found in that list gets the same deduplicated pattern wherever it appears.
        int[] variants = buildSkillRuneVariants(sourceSkills);
        for (int i = 0; i < sourceSkills.size(); i++) {
            SkillData skill = sourceSkills.get(i);
            if (skill != null && skillId.equals(skill.getId())) {
                return variants[i];
            }
        }
        // A selected id missing from the source list is resolved from the usable definition, then
        // the plain definition. If both are null, the preferred variant is computed from a null
        // skill and the order.
        SkillData selectedSkill = sourceData.getUsableSkillDefinition(skillId);
        if (selectedSkill == null) {
            selectedSkill = sourceData.getSkill(skillId);
        }
        return resolvePreferredRuneVariant(selectedSkill, selectedOrder);
    }

    /**
     * Gives each skill in list order its preferred pattern, or the next free one after it, so
     * earlier skills win ties. A null list yields an empty array.
     */
    private int[] buildSkillRuneVariants(List<SkillData> skills) {
        int count = skills == null ? 0 : skills.size();
        int[] variants = new int[count];
        boolean[] used = new boolean[RUNE_PATTERN_COUNT];
        for (int i = 0; i < count; i++) {
            SkillData skill = skills.get(i);
            int variant = resolvePreferredRuneVariant(skill, i);
            int attempts = 0;
            // Linear probing wraps modulo 20 and stops after 20 attempts. Example: preferred
            // variants 6, 6 and 7 become 6, 7 and 8.
            while (used[Math.floorMod(variant, used.length)] && attempts < used.length) {
                variant++;
                attempts++;
            }
            variant = Math.floorMod(variant, used.length);
            used[variant] = true;
            variants[i] = variant;
        }
        return variants;
    }

    /**
     * Delegates to SkillRuneVariants.family with the skill id, or null for a null skill, plus the
     * fallback index.
     */
    private int resolvePreferredRuneVariant(SkillData skill, int fallbackIndex) {
        return SkillRuneVariants.family(skill == null ? null : skill.getId(), fallbackIndex);
    }

    private boolean containsAny(String text, String... keywords) {
        if (text == null || text.isEmpty() || keywords == null) {
            return false;
        }
        for (String keyword : keywords) {
            if (keyword != null && !keyword.isEmpty() && text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private String safeLower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * 20 种抽象符文图案，全部采用 5x7 二值矩阵。
     */
    public static String[] getRunePattern(int variant) {
        // floorMod maps any index, including negatives, into 0..19; for example, -1 becomes 19 and
        // uses the default case. Each call returns a new array of seven 5-character rows.
        return switch (Math.floorMod(variant, RUNE_PATTERN_COUNT)) {
            case 0 -> new String[]{
                    "..#..", ".###.", "..#..", ".#.#.", "..#..", ".#.#.", "..#.."
            };
            case 1 -> new String[]{
                    ".###.", "#...#", "#.#.#", "#.#.#", "#.#.#", "#...#", ".###."
            };
            case 2 -> new String[]{
                    "..#..", ".#.#.", "#...#", "..#..", "#...#", ".#.#.", "..#.."
            };
            case 3 -> new String[]{
                    "#....", ".#...", "..#..", "..#..", "..#..", ".#...", "#...."
            };
            case 4 -> new String[]{
                    "..#..", ".###.", "#.#.#", "..#..", ".#.#.", "#...#", "..#.."
            };
            case 5 -> new String[]{
                    ".###.", "#...#", "...#.", "..#..", ".#...", "#...#", ".###."
            };
            case 6 -> new String[]{
                    "#...#", ".#.#.", "..#..", "#####", "..#..", ".#.#.", "#...#"
            };
            case 7 -> new String[]{
                    "#####", "#...#", "#...#", "#####", "#...#", "#...#", "#####"
            };
            case 8 -> new String[]{
                    ".###.", "#...#", "..#..", ".#.#.", "#...#", "#...#", ".###."
            };
            case 9 -> new String[]{
                    "#.#.#", ".###.", "..#..", "..#..", "..#..", ".###.", "#.#.#"
            };
            case 10 -> new String[]{
                    "#...#", "##..#", "#.#.#", "#..##", "#.#.#", "##..#", "#...#"
            };
            case 11 -> new String[]{
                    "..#..", ".#.#.", "#.#.#", "..#..", "#.#.#", ".#.#.", "..#.."
            };
            case 12 -> new String[]{
                    "#####", "..#..", ".###.", "#.#.#", ".###.", "..#..", "#####"
            };
            case 13 -> new String[]{
                    ".###.", "#...#", "...#.", ".##..", "...#.", "#...#", ".###."
            };
            case 14 -> new String[]{
                    "#...#", ".#.#.", "..#..", ".###.", "..#..", ".#.#.", "#...#"
            };
            case 15 -> new String[]{
                    "..#..", ".#.#.", "#...#", "#####", "#...#", ".#.#.", "..#.."
            };
            case 16 -> new String[]{
                    "#####", "#....", "###..", "#.#..", "..###", "....#", "#####"
            };
            case 17 -> new String[]{
                    ".###.", "#.#.#", ".#.#.", "..#..", ".#.#.", "#.#.#", ".###."
            };
            case 18 -> new String[]{
                    "#...#", ".#.#.", "..#..", ".#.#.", "#...#", ".#.#.", "..#.."
            };
            default -> new String[]{
                    ".###.", "#...#", "##.##", "..#..", "##.##", "#...#", ".###."
            };
        };
    }

    /**
     * Uses the same lookup as the pattern choice, minus the source-list matching. Any missing
     * weapon, data, selection or skill definition gives DEFAULT_RUNE_COLOR.
     */
    private int getSelectedSkillAccentColor(InheritanceAltarBlockEntity blockEntity, int selectedOrder) {
        ItemStack source = blockEntity.getSourceWeapon();
        if (source == null || source.m_41619_()) {
            return DEFAULT_RUNE_COLOR;
        }
        WeaponData sourceData = WeaponManager.getWeaponData(source);
        if (sourceData == null) {
            return DEFAULT_RUNE_COLOR;
        }
        List<String> selectedSkills = blockEntity.getSelectedSkillIds();
        if (selectedSkills.isEmpty()) {
            return DEFAULT_RUNE_COLOR;
        }

        String skillId = selectedSkills.get(Math.floorMod(selectedOrder, selectedSkills.size()));
        SkillData skill = sourceData.getUsableSkillDefinition(skillId);
        if (skill == null) {
            skill = sourceData.getSkill(skillId);
        }
        if (skill == null) {
            return DEFAULT_RUNE_COLOR;
        }
        return skill.getAccentColor();
    }

    /**
     * Fades in over the first 12% of travel and out over the last 8%, with a peak of 225. Anything
     * below 4 becomes 0, so the caller skips the draw.
     */
    private int getInjectionRuneAlpha(double progress) {
        double fadeIn = smoothStep(0.0D, 0.12D, progress);
        double fadeOut = 1.0D - smoothStep(0.92D, 1.0D, progress);
        double visibility = Math.max(0.0D, Math.min(1.0D, fadeIn * fadeOut));
        int alpha = (int) Math.round(225.0D * visibility);
        if (alpha < 4) {
            return 0;
        }
        return alpha;
    }

    /**
     * The result is not clamped, so progress outside 0..1 extrapolates past the end points.
     */
    private double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Clamped Hermite ease. Example: smoothStep(0, 12, 3) gives t = 0.25 and a result of 0.15625.
     * Equal edges act as a hard step at edge0.
     */
    private double smoothStep(double edge0, double edge1, double value) {
        if (edge0 == edge1) {
            return value < edge0 ? 0.0D : 1.0D;
        }

        double t = (value - edge0) / (edge1 - edge0);
        t = Math.max(0.0D, Math.min(1.0D, t));
        return t * t * (3.0D - 2.0D * t);
    }

    private int withAlpha(int color, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Answers true for every altar, without looking at its state.
     */
    @Override
    public boolean m_5932_(InheritanceAltarBlockEntity blockEntity) {
        return true;
    }
}
