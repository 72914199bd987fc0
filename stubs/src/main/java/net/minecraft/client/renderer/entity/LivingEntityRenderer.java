// Stand-in for Minecraft net.minecraft.client.renderer.entity.LivingEntityRenderer (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** A model renderer with layers; render runs each layer (the model itself draws nothing). */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    /** layers */
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** Readable: the layers added so far. */
    public List<RenderLayer<T, M>> layers() {
        return f_115291_;
    }

    /** render: Forge's RenderLivingEvent.Pre (cancel skips the entity), the layers, then RenderLivingEvent.Post */
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, light))) return;
        float age = entity.f_19797_ + partialTick;
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, 0f, 0f, partialTick, age, 0f, entity.m_146909_());
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, light));
    }
}
