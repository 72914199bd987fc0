/*
 * Renders the held sword in third person during a parry as a blade reaching from the main hand's
 * tip toward the other hand's tip. shouldUseParrySwordRenderer limits this to the local player
 * holding a valid parry weapon in the arm given by entity.m_5737_(). render measures both hand
 * tips relative to the pose current at the call. It then blends the blade's direction and scale
 * from a resting pose using the parry pose progress, and draws the stack through the supplied
 * ItemInHandRenderer.
 */
package com.example.resonantedge.parry.client;

import com.example.resonantedge.parry.ParryClientSystem;
import com.example.resonantedge.parry.ParryWeaponHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 三人称パリィポーズ専用の剣描画ヘルパー。
 *
 * 目的:
 * 利き腕の手先から、もう一方の腕の手先へつながる剣として描画する。
 * 近接攻撃アニメ用クラスは使わず、HumanoidModelの腕座標だけを参照する。
 */
public final class ParryThirdPersonSwordRenderer {
    // 近接アニメ用IK等は使わず、手先から剣身を伸ばすだけの補助クラス。

    private ParryThirdPersonSwordRenderer() {
    }

    /*
     * 回転前の剣モデルでは、剣身は (+X, +Y, 0) 方向を向いている。
     */
    private static final float HAND_TIP_OFFSET = 10.0F / 16.0F;
    /**
     * 1/√2 on both X and Y makes RAW_SWORD_DIRECTION unit length.
     */
    private static final float INV_SQRT_2 = 0.70710677F;
    private static final Vector3f RAW_SWORD_DIRECTION = new Vector3f(INV_SQRT_2, INV_SQRT_2, 0.0F);

    /*
     * 剣身の見た目の長さと、構え開始時のスケール。
     */
    private static final float RAW_SWORD_VISUAL_LENGTH = 0.82F;
    /**
     * The blade is drawn at this scale at progress 0, before it is stretched to span the hand
     * tips.
     */
    private static final float DEFAULT_SWORD_SCALE = 0.65F;

    /**
     * ArmedLayer内でこの剣描画を使うべきかを判定する。
     */
    public static boolean shouldUseParrySwordRenderer(
            LivingEntity entity,
            ItemStack stack,
            HumanoidArm arm
    ) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91074_ == null) {
            return false;
        }

        // ローカルプレイヤーがパリィ中で、利き腕にパリィ可能な武器を持つ場合のみ対象にする。
        return entity == minecraft.f_91074_
                && ParryClientSystem.isParrying()
                && arm == entity.m_5737_()
                && ParryWeaponHelper.isValidParryWeapon(stack);
    }

    /**
     * 標準のitem rendererを使い、剣身中心を手先間に置いて描画する。
     * 手先座標はHumanoidModelの腕座標から求める。
     */
    public static void render(
            ArmedModel armedModel,
            ItemInHandRenderer itemInHandRenderer,
            LivingEntity entity,
            ItemStack stack,
            ItemDisplayContext displayContext,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        if (armedModel == null || itemInHandRenderer == null || entity == null || stack == null || stack.m_41619_()) {
            return;
        }
        // Hand tips come from HumanoidModel arm parts, so other armed models draw nothing here.
        if (!(armedModel instanceof HumanoidModel<?> humanoid)) {
            return;
        }

        float progress = ParryClientSystem.getParryPoseProgress();
        progress = Math.max(0.0F, Math.min(1.0F, progress));

        HumanoidArm gripArm = entity.m_5737_();
        HumanoidArm visualArm = gripArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // The pose is copied before the hand-tip lookups, so both tips are expressed in the space
        // the caller's transform defines, which is the same space the final translation uses.
        Matrix4f attachmentBaseTransform = new Matrix4f(poseStack.m_85850_().m_252922_());
        Vector3f gripPosition = getHandTipPosition(humanoid, gripArm, poseStack, attachmentBaseTransform);
        Vector3f targetPosition = getHandTipPosition(humanoid, visualArm, poseStack, attachmentBaseTransform);
        Vector3f currentVector = new Vector3f(targetPosition).sub(gripPosition);
        float currentLength = currentVector.length();
        // Coincident hand tips give no direction to normalize, so nothing is drawn.
        if (currentLength < 0.001F) {
            return;
        }
        Vector3f targetDirection = new Vector3f(currentVector).normalize();

        // 構え開始時の剣身方向（真下）。
        Vector3f idleDirection = new Vector3f(0.0F, 1.0F, 0.0F);
        // parryPoseProgressで基準方向→手先同士の方向へ補間する。
        Vector3f interpolatedDirection = new Vector3f(
                idleDirection.x + (targetDirection.x - idleDirection.x) * progress,
                idleDirection.y + (targetDirection.y - idleDirection.y) * progress,
                idleDirection.z + (targetDirection.z - idleDirection.z) * progress
        );
        // Opposite directions cancel halfway. With target (0, -1, 0) and progress 0.5 the blend is
        // (0, 0, 0), so the target direction is used instead of normalizing a zero vector.
        if (interpolatedDirection.lengthSquared() < 1.0e-6F) {
            interpolatedDirection.set(targetDirection);
        }
        interpolatedDirection.normalize();

        // しゃがみ中は、立ち姿勢での手先間距離から剣の長さを決める。
        float standingTargetLength = currentLength;
        if (entity.m_6047_()) {
            Vector3f rightHandTip = standingHandTip(humanoid.f_102811_);
            Vector3f leftHandTip = standingHandTip(humanoid.f_102812_);
            standingTargetLength = rightHandTip.distance(leftHandTip);
        }
        // 補間中は0.65から手先間距離に合うスケールへ同じprogressで寄せる。
        float targetSwordScale = standingTargetLength / RAW_SWORD_VISUAL_LENGTH;
        float renderedSwordScale = DEFAULT_SWORD_SCALE
                + (targetSwordScale - DEFAULT_SWORD_SCALE) * progress;

        // 剣身中心を、グリップ位置から剣身の半分の長さだけ進めた位置に置く。
        float swordHalfLength = RAW_SWORD_VISUAL_LENGTH * renderedSwordScale * 0.5F;
        Vector3f swordCenter = new Vector3f(gripPosition)
                .add(new Vector3f(interpolatedDirection).mul(swordHalfLength));

        // 剣モデル本来の剣身方向を、現在の剣身方向へ向ける。
        Quaternionf swordRotation = new Quaternionf().rotationTo(
                RAW_SWORD_DIRECTION.x, RAW_SWORD_DIRECTION.y, RAW_SWORD_DIRECTION.z,
                interpolatedDirection.x, interpolatedDirection.y, interpolatedDirection.z
        );

        poseStack.m_85836_();
        poseStack.m_252880_(swordCenter.x, swordCenter.y, swordCenter.z);
        poseStack.m_252781_(swordRotation);
        poseStack.m_85841_(renderedSwordScale, renderedSwordScale, renderedSwordScale);

        itemInHandRenderer.m_269530_(entity, stack, ItemDisplayContext.NONE, gripArm == HumanoidArm.LEFT, poseStack, buffer, packedLight);

        poseStack.m_85849_();
    }

    /**
     * Builds a hand tip from the arm part's own rotation and position fields alone, without the
     * pose stack, subtracting 0.4 from the third rotation value. render uses the distance between
     * two such tips as the crouching length.
     */
    private static Vector3f standingHandTip(ModelPart arm) {
        return new Vector3f(0.0F, HAND_TIP_OFFSET, 0.0F)
                .rotate(new Quaternionf().rotationZYX(arm.f_104205_, arm.f_104204_, arm.f_104203_ - 0.4F))
                .add(arm.f_104200_ / 16.0F, arm.f_104201_ / 16.0F, arm.f_104202_ / 16.0F);
    }

    /**
     * HumanoidModelの腕ModelPartへposeStackを合わせ、付け根から10/16 blocks先の手先位置を
     * 基準行列の座標系で求める。
     */
    private static Vector3f getHandTipPosition(HumanoidModel<?> model, HumanoidArm arm, PoseStack poseStack, Matrix4f attachmentBaseTransform) {
        poseStack.m_85836_();
        if (arm == HumanoidArm.RIGHT) {
            model.f_102811_.m_104299_(poseStack);
        } else {
            model.f_102812_.m_104299_(poseStack);
        }

        // Moves 10/16 along the arm, the same distance as HAND_TIP_OFFSET.
        poseStack.m_85837_(0.0D, 10.0D / 16.0D, 0.0D);

        Matrix4f handPose = new Matrix4f(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();
        // Multiplying by the inverse of the base removes everything the caller had already
        // applied. That leaves the hand pose relative to the base, and its translation is the tip
        // position.
        Matrix4f attachmentSpacePose = new Matrix4f(attachmentBaseTransform).invert().mul(handPose);
        Vector3f handTipPosition = new Vector3f();
        attachmentSpacePose.getTranslation(handTipPosition);
        return handTipPosition;
    }
}
