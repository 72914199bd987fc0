// Stand-in for Minecraft net.minecraft.world.entity.Mob (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A mob: target, look control, navigation, equipment drop chances, persistence. No AI runs here. */
public class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, canPickUpLoot;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22276_).m_22100_(type == null ? 20.0 : type.maxHealth());
        m_21204_().register(Attributes.f_22281_, 2.0);
        m_21153_(m_21233_());
    }

    /** getTarget */
    @Nullable public LivingEntity m_5448_() { return target; }
    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }
    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }
    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    /** readable: the drop chance of a slot (0.085 unless set) */
    public float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
    /** setCanPickUpLoot */
    public void m_21553_(boolean can) { canPickUpLoot = can; }

    /** finalizeSpawn: nothing is rolled here; returns the group data unchanged */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }

    @Override
    public int m_213860_() { return 5; }

    @Override
    protected void dropCustomDeathLoot(Collection<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChance(slot);
            // Unlike vanilla, the roll ignores looting, vanishing-curse items and whether a player
            // hit recently, and the dropped copy keeps full durability where vanilla damages drops
            // that are not guaranteed.
            if (!stack.m_41619_() && chance > 0.0F && m_217043_().m_188501_() < chance) drops.add(dropItemEntity(stack.m_41777_()));
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
    }
}
