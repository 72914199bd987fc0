// Stand-in for Minecraft net.minecraft.client.model.HumanoidModel (not rebuilt here): only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** Head, body, arms and legs as posable parts (pivots in model pixels, as in the player model). */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    /** body */
    public final ModelPart f_102810_ = new ModelPart(0f, 0f, 0f);
    /** rightArm */
    public final ModelPart f_102811_ = new ModelPart(-5f, 2f, 0f);
    /** leftArm */
    public final ModelPart f_102812_ = new ModelPart(5f, 2f, 0f);
    /** rightLeg */
    public final ModelPart f_102813_ = new ModelPart(-1.9f, 12f, 0f);
    /** leftLeg */
    public final ModelPart f_102814_ = new ModelPart(1.9f, 12f, 0f);

    /** translateToHand */
    @Override
    public void m_6002_(HumanoidArm arm, PoseStack pose) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).m_104299_(pose);
    }
}
