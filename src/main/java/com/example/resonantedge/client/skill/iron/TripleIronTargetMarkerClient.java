/*
 * Shows a small textured marker above living entities that have an unexpired marker entry. update
 * stores or removes one entry per owner and target pair, with an end tick taken from the level's
 * current game time. After each living entity renders, hasActiveMarker looks for an entry naming
 * it and prunes expired entries along the way. When it finds one, a camera-rotated quad is drawn
 * above the entity. Logging out clears every entry.
 */
package com.example.resonantedge.client.skill.iron;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TripleIronTargetMarkerClient {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "resonantedge",
            "textures/particle/iron/iron_triple_target_marker.png"
    );
    private static final float HALF_SIZE = 0.30F;
    private static final double HEIGHT_OFFSET = 0.46D;

    /**
     * Keyed by makeKey, so several owners can mark the same target with separate end ticks; the
     * target shows while any of them is unexpired.
     */
    private static final Map<Long, MarkerState> STATES = new HashMap<>();

    private TripleIronTargetMarkerClient() {
    }

    public static void update(int ownerEntityId, int targetEntityId, int durationTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || ownerEntityId < 0 || targetEntityId < 0) {
            return;
        }

        long key = makeKey(ownerEntityId, targetEntityId);
        // A non-positive duration cancels this owner's marker; otherwise the entry is replaced,
        // for example time 1000 plus 60 ticks ends at 1060.
        if (durationTicks <= 0) {
            STATES.remove(key);
            return;
        }

        STATES.put(key, new MarkerState(targetEntityId, minecraft.f_91073_.m_46467_() + durationTicks));
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity living = event.getEntity();
        // Entities that fail the m_20145_ check, or that have no active marker, get nothing drawn.
        if (living == null || living.m_20145_() || !hasActiveMarker(living.m_19879_())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        var poseStack = event.getPoseStack();
        var buffers = event.getMultiBufferSource();

        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, living.m_20206_() + HEIGHT_OFFSET, 0.0D);
        poseStack.m_252781_(minecraft.f_91063_.m_109153_().m_253121_());

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        int alpha = 245;

        // v is 1 at the lower corners and 0 at the upper ones, so the texture's top row is drawn
        // at the top of the 0.6-wide quad.
        vertex(consumer, pose, -HALF_SIZE, -HALF_SIZE, 0.0F, 1.0F, alpha);
        vertex(consumer, pose, -HALF_SIZE, HALF_SIZE, 0.0F, 0.0F, alpha);
        vertex(consumer, pose, HALF_SIZE, HALF_SIZE, 1.0F, 0.0F, alpha);
        vertex(consumer, pose, HALF_SIZE, -HALF_SIZE, 1.0F, 1.0F, alpha);

        poseStack.m_85849_();
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float u,
            float v,
            int alpha
    ) {
        consumer.m_252986_(pose.m_252922_(), x, y, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    // Drops expired markers while checking for the target
    private static boolean hasActiveMarker(int targetEntityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }

        long gameTime = minecraft.f_91073_.m_46467_();
        boolean active = false;
        // The loop never stops at a match, so every expired entry is removed even when the target
        // is found early; this cost recurs for each rendered living entity.
        Iterator<Map.Entry<Long, MarkerState>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            MarkerState state = iterator.next().getValue();
            // With endGameTick 1060, time 1059 still shows the marker and time 1060 removes it.
            if (gameTime >= state.endGameTick) {
                iterator.remove();
                continue;
            }

            if (state.targetEntityId == targetEntityId) {
                active = true;
            }
        }

        return active;
    }

    // Owner id in the high 32 bits, target id in the low 32 bits
    private static long makeKey(int ownerEntityId, int targetEntityId) {
        // For example, owner 5 and target 7 give 0x0000000500000007; the mask keeps a negative
        // target's sign bits from overwriting the owner half.
        return ((long) ownerEntityId << 32) ^ ((long) targetEntityId & 0xFFFF_FFFFL);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entries hold entity ids from the level being left, so they are all dropped here.
        STATES.clear();
    }

    private static final class MarkerState {
        private final int targetEntityId;
        private final long endGameTick;

        private MarkerState(int targetEntityId, long endGameTick) {
            this.targetEntityId = targetEntityId;
            this.endGameTick = endGameTick;
        }
    }
}
