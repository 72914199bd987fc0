/*
 * Draws the player's stored designated weapon diagonally across their back, as an extra layer on
 * every player skin renderer, which ModEvents adds at mod-bus setup. m_6494_ drops cases where
 * there is nothing to draw or where hand rendering already shows the weapon. It then applies model
 * part f_102810_ to the pose and passes on to renderSword, which positions, rotates and scales the
 * item and draws it five times. Each pose push (m_85836_) is matched by a pop (m_85849_) before
 * returning.
 */
package com.example.resonantedge.weapon.slot.client;

import com.example.resonantedge.weapon.slot.WeaponSlotManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WeaponSlotBackRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * This is 1/√2, so both direction vectors below are unit vectors at 45 degrees between +x and
     * +y.
     */
    private static final float INV_SQRT_2 = 0.70710677f;
    private static final Vector3f RAW_SWORD_DIRECTION = new Vector3f(INV_SQRT_2, INV_SQRT_2, 0.0f);
    /**
     * This is the blade length in the item's own units before BACK_SWORD_SCALE; only half of the
     * scaled value is used, to find the sword centre.
     */
    private static final float RAW_SWORD_VISUAL_LENGTH = 0.82f;
    /**
     * HILT_X, HILT_Y and BACK_Z give the hilt position in the part's space; renderSword derives
     * the sword centre from it.
     */
    private static final float HILT_X = -0.27f;
    private static final float HILT_Y = 0.08f;
    private static final float BACK_Z = 0.225f;
    private static final float BACK_SWORD_SCALE = 0.9f;
    private static final Vector3f BACK_SWORD_DIRECTION = new Vector3f(INV_SQRT_2, INV_SQRT_2, 0.0f);
    /**
     * The fill offsets are applied after the 0.9 scale, so in the outer pose they move the copies
     * by about 0.009 sideways and 0.0036 in depth.
     */
    private static final float TRANSPARENCY_FILL_OFFSET = 0.01f;
    private static final float TRANSPARENCY_FILL_Z_OFFSET = -0.004f;

    public WeaponSlotBackRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        if (player == null || player.m_5833_() || player.m_20145_()) {
            return;
        }

        ItemStack weapon = WeaponSlotManager.getWeapon(player);
        // An empty stack or one that fails isValidWeapon draws nothing.
        if (weapon.m_41619_() || !WeaponSlotManager.isValidWeapon(weapon)) {
            return;
        }

        // Skip the back copy while the weapon is held in either hand, where the
        // regular hand rendering already draws it.
        if (WeaponSlotManager.isWeaponMainHandActive(player) || WeaponSlotManager.isDesignatedWeapon(player, player.m_21206_())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ItemInHandRenderer itemInHandRenderer = minecraft.m_91290_().m_234586_();
        // The null check comes before any pose change, so this early return leaves the stack
        // balanced.
        if (itemInHandRenderer == null) {
            return;
        }

        poseStack.m_85836_();
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        // From here on, renderSword's coordinates are relative to the pose after f_102810_ has
        // applied itself, not to the entity origin.
        model.f_102810_.m_104299_(poseStack);
        renderSword(poseStack, buffer, itemInHandRenderer, player, weapon, packedLight);
        poseStack.m_85849_();
    }

    private static void renderSword(PoseStack poseStack, MultiBufferSource buffer, ItemInHandRenderer itemInHandRenderer, AbstractClientPlayer player, ItemStack weapon, int packedLight) {
        // Centre the sword half a scaled blade length along the back diagonal
        // from the hilt position.
        float halfSwordLength = RAW_SWORD_VISUAL_LENGTH * BACK_SWORD_SCALE / 2.0f;
        // With the numbers above, half the length is 0.82 × 0.9 / 2 = 0.369, and each diagonal
        // axis gains 0.369 × 0.7071 ≈ 0.261, which puts the centre near (-0.009, 0.341, 0.225).
        Vector3f swordCenter = new Vector3f(HILT_X, HILT_Y, BACK_Z)
                .add(new Vector3f(BACK_SWORD_DIRECTION).mul(halfSwordLength));
        // The rotation maps the model's own blade direction onto the back direction. Changing
        // BACK_SWORD_DIRECTION re-angles the sword, and the centre calculation above moves with
        // it.
        Quaternionf swordRotation = new Quaternionf().rotationTo(
                RAW_SWORD_DIRECTION.x,
                RAW_SWORD_DIRECTION.y,
                RAW_SWORD_DIRECTION.z,
                BACK_SWORD_DIRECTION.x,
                BACK_SWORD_DIRECTION.y,
                BACK_SWORD_DIRECTION.z
        );

        poseStack.m_85836_();
        // Translating before rotating and scaling keeps the centre in unscaled part space, while
        // the fill offsets and the item itself are rotated and scaled.
        poseStack.m_252880_(swordCenter.x, swordCenter.y, swordCenter.z);
        poseStack.m_252781_(swordRotation);
        poseStack.m_85841_(BACK_SWORD_SCALE, BACK_SWORD_SCALE, BACK_SWORD_SCALE);
        // Slightly offset passes behind the main draw fill gaps in translucent
        // parts of the item model.
        renderSwordFillPass(poseStack, buffer, itemInHandRenderer, player, weapon, packedLight, TRANSPARENCY_FILL_OFFSET, 0.0f);
        renderSwordFillPass(poseStack, buffer, itemInHandRenderer, player, weapon, packedLight, -TRANSPARENCY_FILL_OFFSET, 0.0f);
        renderSwordFillPass(poseStack, buffer, itemInHandRenderer, player, weapon, packedLight, 0.0f, TRANSPARENCY_FILL_OFFSET);
        renderSwordFillPass(poseStack, buffer, itemInHandRenderer, player, weapon, packedLight, 0.0f, -TRANSPARENCY_FILL_OFFSET);
        // The unshifted main draw comes last, after the four copies at -0.004 depth.
        itemInHandRenderer.m_269530_(
                player,
                weapon,
                ItemDisplayContext.NONE,
                false,
                poseStack,
                buffer,
                packedLight
        );
        poseStack.m_85849_();
    }

    private static void renderSwordFillPass(
            PoseStack poseStack,
            MultiBufferSource buffer,
            ItemInHandRenderer itemInHandRenderer,
            AbstractClientPlayer player,
            ItemStack weapon,
            int packedLight,
            float offsetX,
            float offsetY
    ) {
        poseStack.m_85836_();
        // Every copy shifts in one in-plane direction by the same depth offset. Its own push/pop
        // pair stops the shifts from adding up across the four passes.
        poseStack.m_252880_(offsetX, offsetY, TRANSPARENCY_FILL_Z_OFFSET);
        itemInHandRenderer.m_269530_(
                player,
                weapon,
                ItemDisplayContext.NONE,
                false,
                poseStack,
                buffer,
                packedLight
        );
        poseStack.m_85849_();
    }

    @Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {
        }

        /**
         * LOWEST priority makes this listener run after AddLayers listeners with higher
         * priorities.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // Each skin name gets its own layer instance bound to that renderer, and a null
            // renderer for a listed name is skipped.
            for (String skin : event.getSkins()) {
                PlayerRenderer playerRenderer = event.getSkin(skin);
                if (playerRenderer == null) {
                    continue;
                }
                playerRenderer.m_115326_(new WeaponSlotBackRenderLayer(playerRenderer));
            }
        }
    }
}
