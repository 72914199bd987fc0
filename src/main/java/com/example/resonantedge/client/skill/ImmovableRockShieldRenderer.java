/*
 * Keeps per-player end ticks for two shield effects and draws them as tinted, translucent squares
 * attached to the player model. start, startSteel and pulse write end ticks into static maps keyed
 * by player UUID. The ShieldLayer that addLayers adds to each skin renderer reads those maps every
 * frame, pruning expired entries as it goes, and shows steel in preference to rock when both are
 * live. Each square is placed in its model part's pose, so it follows the limb's animation, and
 * all three maps are cleared on logout through ForgeEvents.
 */
package com.example.resonantedge.client.skill;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ImmovableRockShieldRenderer {
   private static final ResourceLocation SHIELD_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/effect/immovable_rock_shield.png");
   /**
    * Built once at class load; the steel type below is made the same way, differing only in
    * texture.
    */
   private static final RenderType IMMOVABLE_ROCK_RENDER_TYPE = ImmovableRockShieldRenderer.ImmovableRockRenderType.createNoDepthWrite(SHIELD_TEXTURE);
   private static final ResourceLocation STEEL_SHIELD_TEXTURE = ResourceLocation.fromNamespaceAndPath("resonantedge", "textures/effect/unyielding_steel_shield.png");
   private static final RenderType STEEL_SHIELD_RENDER_TYPE = ImmovableRockShieldRenderer.ImmovableRockRenderType.createNoDepthWrite(STEEL_SHIELD_TEXTURE);
   /**
    * Player UUID to the tick at which the rock shield stops showing; isMapActive removes an entry
    * once that tick is reached.
    */
   private static final Map<UUID, Long> ACTIVE_UNTIL = new HashMap();
   /**
    * End tick of the brighter impact tint, which pulse only sets while the player's rock shield is
    * still live.
    */
   private static final Map<UUID, Long> IMPACT_FLASH_UNTIL = new HashMap();
   /**
    * A pulse at tick 100 stores 104, so the flash shows on ticks 100 to 103 and stops at 104.
    */
   private static final long IMPACT_FLASH_TICKS = 4L;
   private static final Map<UUID, Long> STEEL_ACTIVE_UNTIL = new HashMap();
   /**
    * Base rock opacity; an impact flash raises it to 0.86.
    */
   private static final float SHIELD_ALPHA = 0.78F;
   private static final float STEEL_SHIELD_ALPHA = 0.62F;

   private ImmovableRockShieldRenderer() {
   }

   /**
    * The end tick is now plus the duration, clamped to at least one tick: at tick 200 a duration
    * of 0 stores 201. A repeat call replaces the earlier end rather than adding to it. When
    * f_91073_ is null the call is dropped.
    */
   public static void start(UUID playerId, int durationTicks) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91073_ != null) {
         long now = minecraft.f_91073_.m_46467_();
         ACTIVE_UNTIL.put(playerId, now + (long)Math.max(1, durationTicks));
      }
   }

   /**
    * Reads ACTIVE_UNTIL directly, without pruning, and requires the end tick to be strictly ahead
    * of now. A flash set while steel is also active is never drawn, because the layer suppresses
    * the flash under steel.
    */
   public static void pulse(UUID playerId) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91073_ != null) {
         Long activeEnd = ACTIVE_UNTIL.get(playerId);
         if (activeEnd != null && minecraft.f_91073_.m_46467_() < activeEnd) {
            IMPACT_FLASH_UNTIL.put(playerId, minecraft.f_91073_.m_46467_() + IMPACT_FLASH_TICKS);
         }
      }
   }

   /**
    * Same clamp-and-replace rule as start, applied to the steel map.
    */
   public static void startSteel(UUID playerId, int durationTicks) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91073_ != null) {
         long now = minecraft.f_91073_.m_46467_();
         STEEL_ACTIVE_UNTIL.put(playerId, now + (long)Math.max(1, durationTicks));
      }
   }

   private static boolean isRockActive(AbstractClientPlayer player) {
      return isMapActive(ACTIVE_UNTIL, player.m_20148_());
   }

   private static boolean isSteelActive(AbstractClientPlayer player) {
      return isMapActive(STEEL_ACTIVE_UNTIL, player.m_20148_());
   }

   /**
    * Active only while the current tick is strictly below the stored end, so the end tick itself
    * counts as expired and its entry is removed there. With f_91073_ null it returns false and
    * leaves the map untouched.
    */
   private static boolean isMapActive(Map<UUID, Long> activeMap, UUID playerId) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91073_ == null) {
         return false;
      } else {
         Long end = activeMap.get(playerId);
         if (end == null) {
            return false;
         } else {
            long now = minecraft.f_91073_.m_46467_();
            if (now >= end) {
               activeMap.remove(playerId);
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Same expiry rule as isMapActive, applied to IMPACT_FLASH_UNTIL.
    */
   private static boolean isImpactFlashActive(UUID playerId) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91073_ == null) {
         return false;
      } else {
         Long end = IMPACT_FLASH_UNTIL.get(playerId);
         if (end == null) {
            return false;
         } else {
            if (minecraft.f_91073_.m_46467_() >= end) {
               IMPACT_FLASH_UNTIL.remove(playerId);
               return false;
            }

            return true;
         }
      }
   }

   /**
    * Stored end ticks belong to one session's tick count, so they are dropped rather than compared
    * against a later world's ticks.
    */
   private static void reset() {
      ACTIVE_UNTIL.clear();
      IMPACT_FLASH_UNTIL.clear();
      STEEL_ACTIVE_UNTIL.clear();
   }

   /**
    * Adds one ShieldLayer to each player skin renderer the event lists; a name that yields a null
    * renderer is skipped.
    */
   public static void addLayers(EntityRenderersEvent.AddLayers event) {
      for(String skinName : event.getSkins()) {
         PlayerRenderer renderer = event.getSkin(skinName);
         if (renderer != null) {
            renderer.m_115326_(new ImmovableRockShieldRenderer.ShieldLayer(renderer));
         }
      }

   }

   @Mod.EventBusSubscriber(
      modid = "resonantedge",
      bus = Mod.EventBusSubscriber.Bus.FORGE,
      value = {Dist.CLIENT}
   )
   public static final class ForgeEvents {
      private ForgeEvents() {
      }

      @SubscribeEvent
      public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
         ImmovableRockShieldRenderer.reset();
      }
   }

   private static final class ShieldLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
      private ShieldLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
         super(parent);
      }

      @Override
      public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
         // Both checks run before the m_20145_ test, so expired entries are pruned even on frames
         // where nothing is drawn.
         boolean steelActive = ImmovableRockShieldRenderer.isSteelActive(player);
         boolean rockActive = ImmovableRockShieldRenderer.isRockActive(player);
         if (!player.m_20145_() && (steelActive || rockActive)) {
            RenderType renderType = steelActive ? ImmovableRockShieldRenderer.STEEL_SHIELD_RENDER_TYPE : ImmovableRockShieldRenderer.IMMOVABLE_ROCK_RENDER_TYPE;
            // Only a rock shield on its own shows the impact flash.
            boolean impactFlash = rockActive && !steelActive && ImmovableRockShieldRenderer.isImpactFlashActive(player.m_20148_());
            // Traced: rock without a flash gives alpha 0.78 and colour (0.82, 0.84, 0.87); with a
            // flash, min(1, 0.78 + 0.08) = 0.86 and (0.94, 0.95, 0.97); steel gives 0.62 and
            // (0.88, 0.92, 0.96).
            float alpha = steelActive ? STEEL_SHIELD_ALPHA : Math.min(1.0F, SHIELD_ALPHA + (impactFlash ? 0.08F : 0.0F));
            float red = steelActive ? 0.88F : (impactFlash ? 0.94F : 0.82F);
            float green = steelActive ? 0.92F : (impactFlash ? 0.95F : 0.84F);
            float blue = steelActive ? 0.96F : (impactFlash ? 0.97F : 0.87F);
            PlayerModel<AbstractClientPlayer> model = this.m_117386_();
            VertexConsumer consumer = buffer.m_6299_(renderType);
            // The steel gap of 0.12 pushes every square farther out from the body than the rock
            // gap of 0.035.
            if (steelActive) {
               ImmovableRockShieldRenderer.renderImmovableBodyAlignedShields(poseStack, consumer, model, player, 0.12F, alpha, red, green, blue);
            } else {
               ImmovableRockShieldRenderer.renderImmovableBodyAlignedShields(poseStack, consumer, model, player, 0.035F, alpha, red, green, blue);
            }

            // Flush the translucent shield batch right away
            if (buffer instanceof MultiBufferSource.BufferSource) {
               MultiBufferSource.BufferSource source = (MultiBufferSource.BufferSource)buffer;
               // Ends the batch for the same render type chosen above; any other kind of
               // MultiBufferSource keeps the quads until that source flushes them.
               source.m_109912_(steelActive ? ImmovableRockShieldRenderer.STEEL_SHIELD_RENDER_TYPE : ImmovableRockShieldRenderer.IMMOVABLE_ROCK_RENDER_TYPE);
            }

         }
      }
   }

   /**
    * Subclassing RenderType is what lets this code reach the protected state-shard fields and the
    * factory used below.
    */
   private static final class ImmovableRockRenderType extends RenderType {
      private ImmovableRockRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
         super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
      }

      private static RenderType createNoDepthWrite(ResourceLocation texture) {
         RenderType.CompositeState state = RenderType.CompositeState.m_110628_().m_173292_(f_173066_).m_173290_(new RenderStateShard.TextureStateShard(texture, false, false)).m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(true);
         // Quads with a 256 buffer size and sortOnUpload set to true; every square is sent as
         // four-vertex faces to match QUADS.
         return m_173215_("resonantedge_immovable_rock_square_no_depth_write", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true, state);
      }
   }

   /**
    * Places fourteen squares in part-local units after each part's pose: six on the body part (two
    * front, two back, one per side), one on each arm part and three on each leg part. The gap
    * moves each plane outward; with the rock gap, bodyFrontZ is -0.16 and bodyRightX is 0.285.
    */
   private static void renderImmovableBodyAlignedShields(PoseStack poseStack, VertexConsumer consumer, PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player, float gap, float alpha, float red, float green, float blue) {
      float bodyFrontZ = -0.125F - gap;
      float bodyBackZ = 0.125F + gap;
      float bodyLeftX = -0.25F - gap;
      float bodyRightX = 0.25F + gap;
      renderAttachedSquare(poseStack, consumer, model.f_102810_, -0.12F, 0.15F, bodyFrontZ, 0.0F, 0.29F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102810_, 0.11F, 0.43F, bodyFrontZ, 0.0F, 0.24F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102810_, 0.1F, 0.18F, bodyBackZ, 0.0F, 0.27F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102810_, -0.1F, 0.45F, bodyBackZ, 0.0F, 0.22F, alpha, red, green, blue);
      // The side squares are turned 90 degrees so they face along x instead of z.
      renderAttachedSquare(poseStack, consumer, model.f_102810_, bodyLeftX, 0.3F, -0.01F, 90.0F, 0.25F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102810_, bodyRightX, 0.11F, 0.02F, 90.0F, 0.23F, alpha, red, green, blue);
      // Slim skins use the narrower 0.125 offset; a classic skin under steel gives 0.1875 + 0.12 =
      // 0.3075. The two arm parts take opposite signs so each square sits on its own arm's outer
      // side.
      float armOuter = ("slim".equals(player.m_108564_()) ? 0.125F : 0.1875F) + gap;
      renderAttachedSquare(poseStack, consumer, model.f_102811_, -armOuter, 0.22F, 0.0F, 90.0F, 0.24F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102812_, armOuter, 0.34F, 0.0F, 90.0F, 0.26F, alpha, red, green, blue);
      float legFrontZ = -0.125F - gap;
      float legBackZ = 0.125F + gap;
      // The leg side offsets are mirrored like the arms: minus on f_102813_, plus on f_102814_.
      float legOuter = 0.125F + gap;
      renderAttachedSquare(poseStack, consumer, model.f_102813_, 0.0F, 0.14F, legFrontZ, 0.0F, 0.24F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102813_, 0.0F, 0.53F, legBackZ, 0.0F, 0.21F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102813_, -legOuter, 0.34F, 0.0F, 90.0F, 0.23F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102814_, 0.0F, 0.48F, legFrontZ, 0.0F, 0.25F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102814_, 0.0F, 0.12F, legBackZ, 0.0F, 0.22F, alpha, red, green, blue);
      renderAttachedSquare(poseStack, consumer, model.f_102814_, legOuter, 0.31F, 0.0F, 90.0F, 0.2F, alpha, red, green, blue);
   }

   /**
    * Push, then the part's transform, offset and optional turn, then draw and pop. The pop must
    * pair with the push, or later squares and layers inherit this square's transform.
    */
   private static void renderAttachedSquare(PoseStack poseStack, VertexConsumer consumer, ModelPart part, float x, float y, float z, float yawDegrees, float size, float alpha, float red, float green, float blue) {
      poseStack.m_85836_();
      part.m_104299_(poseStack);
      poseStack.m_252880_(x, y, z);
      if (yawDegrees != 0.0F) {
         poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDegrees));
      }

      renderDoubleSidedSquare(poseStack, consumer, size, alpha, red, green, blue);
      poseStack.m_85849_();
   }

   /**
    * Emits two quads on the same corners: the first has normal +z, and the second has reversed
    * winding and normal -z, so one face is front-facing from either side. The back face also swaps
    * U, so the texture is not mirrored when seen from behind. A size of 0.29 gives corners at
    * ±0.145.
    */
   private static void renderDoubleSidedSquare(PoseStack poseStack, VertexConsumer consumer, float size, float alpha, float red, float green, float blue) {
      float half = size * 0.5F;
      PoseStack.Pose pose = poseStack.m_85850_();
      Matrix4f matrix = pose.m_252922_();
      Matrix3f normal = pose.m_252943_();
      vertex(consumer, matrix, normal, -half, -half, 0.0F, 0.0F, 1.0F, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
      vertex(consumer, matrix, normal, half, -half, 0.0F, 1.0F, 1.0F, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
      vertex(consumer, matrix, normal, half, half, 0.0F, 1.0F, 0.0F, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
      vertex(consumer, matrix, normal, -half, half, 0.0F, 0.0F, 0.0F, red, green, blue, alpha, 0.0F, 0.0F, 1.0F);
      vertex(consumer, matrix, normal, half, -half, 0.0F, 0.0F, 1.0F, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
      vertex(consumer, matrix, normal, -half, -half, 0.0F, 1.0F, 1.0F, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
      vertex(consumer, matrix, normal, -half, half, 0.0F, 1.0F, 0.0F, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
      vertex(consumer, matrix, normal, half, half, 0.0F, 0.0F, 0.0F, red, green, blue, alpha, 0.0F, 0.0F, -1.0F);
   }

   /**
    * Transforms the position by the pose matrix and the normal by the normal matrix. It then
    * writes colour, UV, overlay and a fixed light value, not the packedLight given to the layer,
    * and ends the vertex.
    */
   private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix, float x, float y, float z, float u, float v, float red, float green, float blue, float alpha, float normalX, float normalY, float normalZ) {
      consumer.m_252986_(matrix, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normalMatrix, normalX, normalY, normalZ).m_5752_();
   }
}
