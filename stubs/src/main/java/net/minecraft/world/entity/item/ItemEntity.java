// Stand-in for Minecraft net.minecraft.world.entity.item.ItemEntity (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A dropped stack: age, pick-up delay, health; despawns after 6000 ticks unless unlimited. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay, health = 5;
    private boolean unlimitedLifetime;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }
    /** setDefaultPickUpDelay (10 ticks) */
    public void m_32060_() { pickupDelay = 10; }
    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    /** setUnlimitedLifetime */
    public void m_149678_() { unlimitedLifetime = true; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) { m_146870_(); return; }
        if (item.m_41720_().onEntityItemUpdate(item, this)) return;
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (!unlimitedLifetime) age++;
        // Lifetime is fixed at 6000 ticks here; Forge reads it per item from getEntityLifespan,
        // and vanilla ticks also apply gravity and merge nearby stacks, none of which happens in
        // this stub.
        if (!m_9236_().f_46443_ && !unlimitedLifetime && age >= LIFETIME) m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_20147_()) return false;
        health -= (int) amount;
        if (health <= 0) m_146870_();
        return true;
    }

    /** playerTouch: the player picks the stack up (posts PlayerEvent.ItemPickupEvent) */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || m_213877_() || pickupDelay > 0 || item.m_41619_()) return;
        ItemStack before = item.m_41777_();
        int count = item.m_41613_();
        // No EntityItemPickupEvent is posted before the stack goes into the inventory, and owner
        // or target checks are skipped, unlike Forge-patched vanilla.
        if (!player.m_150109_().m_36054_(item)) {
            if (item.m_41613_() == count) return;
        }
        before.m_41764_(count - item.m_41613_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, before));
        if (item.m_41619_()) m_146870_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        unlimitedLifetime = tag.m_128471_("Unlimited");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128379_("Unlimited", unlimitedLifetime);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
}
