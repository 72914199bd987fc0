// Stand-in for Minecraft net.minecraft.world.entity.player.Player (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * A player: inventory, abilities, experience, food, cooldowns, open menu. tick posts
 * PlayerTickEvent START and END around the living tick; messages shown to the player are recorded.
 */
public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu (inventoryMenu when none) */
    public AbstractContainerMenu f_36096_;
    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress */
    public float f_36080_;
    /** readable: permission level (op level) of this player */
    public int permissionLevel;
    /** readable: messages shown to the player (chat) and on the action bar */
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
        m_21204_().register(Attributes.f_22281_, 1.0);
        m_21204_().register(Attributes.f_22283_, 4.0);
        m_21204_().register(Attributes.f_22282_, 0.0);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public float m_20192_() { return m_6047_() ? 1.27F : 1.62F; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getFoodData */
    public FoodData m_36324_() { return foodData; }
    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }
    /** isCreative */
    public boolean m_7500_() { return abilities.f_35937_; }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** displayClientMessage(message, actionBar) */
    public void m_5661_(Component message, boolean actionBar) { (actionBar ? actionBarMessages : messages).add(message); }
    /** sendSystemMessage */
    public void m_213846_(Component message) { messages.add(message); }

    /** giveExperienceLevels */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
    }

    /** openMenu: only a server player opens menus */
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }

    /** closeContainer */
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** drop(stack, includeThrowerName): the stack becomes an item entity in front of the player */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // includeThrowerName is ignored and the item gets no throw motion, unlike Minecraft, which
        // sets the thrower and throws the item forward.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        inventory.m_36068_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) foodData.m_38710_(this);
        if (!m_9236_().f_46443_ && m_6084_()) {
            // Only item entities are touched; Minecraft's player touches every entity in that box,
            // experience orbs included.
            for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.5, 1.0))) item.m_6123_(this);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // ---- combat ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (abilities.f_35934_ && !"outOfWorld".equals(source.m_19385_())) return false;
        // Damage is never scaled by difficulty here, unlike Minecraft, which scales damage that
        // scales with difficulty before a player takes it.
        if (!super.m_6469_(source, amount)) return false;
        m_36399_(0.1F);
        return true;
    }

    /** causeFoodExhaustion: not for invulnerable (creative) players */
    public void m_36399_(float amount) { if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.m_38703_(amount); }

    /** attack: AttackEntityEvent, CriticalHitEvent, then the target's hurt and knockback; a held sword adds its damage */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target)) || !target.m_6097_()) return;
        // The attack cooldown and enchantments do not change the damage here, unlike Minecraft,
        // where both do.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (m_21205_().m_41720_() instanceof net.minecraft.world.item.SwordItem sword) damage += sword.m_43299_();
        boolean vanillaCrit = f_19789_ > 0.0F && !m_20096_() && target instanceof LivingEntity;
        CriticalHitEvent crit = new CriticalHitEvent(this, target, 1.5F, vanillaCrit);
        MinecraftForge.EVENT_BUS.post(crit);
        if (crit.getResult() == Event.Result.ALLOW || (crit.getResult() == Event.Result.DEFAULT && vanillaCrit))
            damage *= crit.getDamageModifier();
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living) {
            double knock = m_21133_(Attributes.f_22282_);
            m_36399_(0.1F);
            if (knock > 0) {
                double yaw = Math.toRadians(m_146908_());
                living.m_147240_(knock * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(Collection<ItemEntity> drops) {
        // Everything is dropped whatever the keepInventory game rule says; Minecraft keeps the
        // inventory when the rule is on.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8016_(i);
            if (!stack.m_41619_()) drops.add(dropItemEntity(stack));
        }
    }

    @Override
    public boolean m_21254_() { return super.m_21254_() && !cooldowns.m_41519_(m_21211_().m_41720_()); }

    /**
     * Gives min(level × 7, 100), so level 20 gives 100, even with keepInventory or in spectator,
     * where Minecraft gives 0.
     */
    @Override
    public int m_213860_() { return Math.min(f_36078_ * 7, 100); }
}
