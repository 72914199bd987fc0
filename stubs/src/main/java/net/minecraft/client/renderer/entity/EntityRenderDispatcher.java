// Stand-in for Minecraft net.minecraft.client.renderer.entity.EntityRenderDispatcher (not rebuilt here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

/** Builds renderers from the registered providers and hands entities to them. */
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    /** Readable: (re)creates the renderers from EntityRenderers' providers and the two player skins. */
    public void createRenderers() {
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(minecraft);
        renderers.clear();
        EntityRenderers.providers().forEach((type, provider) -> renderers.put(type, provider.m_174009_(ctx)));
        playerRenderers.clear();
        playerRenderers.put("default", new PlayerRenderer(ctx, false));
        playerRenderers.put("slim", new PlayerRenderer(ctx, true));
    }

    /** Readable: player renderers by skin model name (created on first use). */
    public Map<String, PlayerRenderer> getSkinMap() {
        if (playerRenderers.isEmpty()) createRenderers();
        return playerRenderers;
    }

    /** Readable: the renderer built for an entity type, or null. */
    @Nullable
    public EntityRenderer<?> rendererFor(EntityType<?> type) {
        if (playerRenderers.isEmpty()) createRenderers();
        return renderers.get(type);
    }

    /** getRenderer */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) (Object) getSkinMap().get(p.m_108564_());
        return (EntityRenderer<? super T>) rendererFor(entity.m_6095_());
    }

    /** render: passes the entity to its renderer at the offset */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    /** getItemInHandRenderer */
    public ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return minecraft.f_91063_.m_109153_().m_253121_();
    }
}
