// Stand-in for Minecraft net.minecraft.world.entity.EntityType (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: factory and size; monsters also carry their base max health. */
public class EntityType<T extends Entity> {
    /** BLOCK_DISPLAY */
    public static final EntityType<Display.BlockDisplay> f_268573_ = register("block_display", Builder.<Display.BlockDisplay>m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** PLAYER (players are not made by the type's factory) */
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = monster("zombie", Zombie::new, 0.6F, 1.95F, 20);
    /** HUSK */
    public static final EntityType<Zombie> f_20458_ = monster("husk", Zombie::new, 0.6F, 1.95F, 20);
    /** SKELETON */
    public static final EntityType<Monster> f_20524_ = monster("skeleton", Monster::new, 0.6F, 1.99F, 20);
    /** STRAY */
    public static final EntityType<Monster> f_20481_ = monster("stray", Monster::new, 0.6F, 1.99F, 20);
    /** WITHER_SKELETON */
    public static final EntityType<Monster> f_20497_ = monster("wither_skeleton", Monster::new, 0.7F, 2.4F, 20);
    /** BLAZE */
    public static final EntityType<Monster> f_20551_ = monster("blaze", Monster::new, 0.6F, 1.8F, 20);
    /** MAGMA_CUBE */
    public static final EntityType<Monster> f_20468_ = monster("magma_cube", Monster::new, 1.04F, 1.04F, 4);
    /** SPIDER */
    public static final EntityType<Monster> f_20479_ = monster("spider", Monster::new, 1.4F, 0.9F, 16);
    /** CAVE_SPIDER */
    public static final EntityType<Monster> f_20554_ = monster("cave_spider", Monster::new, 0.7F, 0.5F, 12);
    /** PIGLIN_BRUTE */
    public static final EntityType<PiglinBrute> f_20512_ = monster("piglin_brute", PiglinBrute::new, 0.6F, 1.95F, 50);

    private final EntityFactory<T> factory;
    private final float width, height;
    /**
     * In this stub base max health is carried by the type; Minecraft keeps it in the default
     * attribute supplier registered for that type instead.
     */
    private final double maxHealth;
    @Nullable private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height, double maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    /** create: a new entity of this type in the level (not yet added to it) */
    @Nullable public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    /** getDescriptionId: entity.<namespace>.<path> */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }
    /** readable: box width and height */
    public float width() { return width; }
    public float height() { return height; }
    /** readable: base max health of living entities of this type */
    public double maxHealth() { return maxHealth; }

    @Override
    public String toString() { return m_20675_(); }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", name), builder.m_20712_(name));
    }

    private static <T extends Mob> EntityType<T> monster(String name, EntityFactory<T> factory, float w, float h, double health) {
        Builder<T> b = Builder.m_20704_(factory, MobCategory.MONSTER).m_20699_(w, h);
        b.maxHealth = health;
        return register(name, b);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private double maxHealth = 20.0;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /** clientTrackingRange: no tracking here */
        public Builder<T> m_20702_(int range) { return this; }
        /** updateInterval: no tracking here */
        public Builder<T> m_20717_(int interval) { return this; }
        /** noSave: nothing is saved here */
        public Builder<T> m_20716_() { return this; }
        /** build(id) */
        public EntityType<T> m_20712_(String id) {
            // In this stub the id, the mob category and the tracking and save settings are all
            // dropped, so only the factory, size and health reach the type. Minecraft keeps the
            // category and returns it from getCategory.
            return new EntityType<>(factory, width, height, maxHealth);
        }
    }
}
