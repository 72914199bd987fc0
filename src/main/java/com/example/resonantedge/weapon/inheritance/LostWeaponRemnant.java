/*
 * Turns a lost sword into a remnant item and keeps that remnant findable. create copies the
 * weapon, halves its stat totals, keeps one to three of its skills and stores the copy under
 * RecoveredWeapon along with the lost mastery and name. recover spawns that remnant where a
 * dropped weapon entity is, or at a remembered spot when it fell below the world.
 * rememberRecoveryPosition and recoveryPosition share the ANCHOR position in the entity's
 * persistent data, while the item-entity update keeps remnants glowing, invulnerable and floating
 * until first collected. source and materialVariant read the stored copy back.
 */
package com.example.resonantedge.weapon.inheritance;

import com.example.resonantedge.ResonantEdge;
import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.skill.SkillData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registering as an event bus subscriber lets the static onPickedUp handler receive Forge pickup
 * events.
 */
@Mod.EventBusSubscriber(modid = "resonantedge")
public final class LostWeaponRemnant extends Item {
    /**
     * NBT flag on a remnant stack, set once a player holds it; while it is absent the dropped
     * remnant glows.
     */
    private static final String COLLECTED = "ResonantRemnantCollected";
    /**
     * Key in an item entity's persistent data holding the last X/Y/Z where it rested, used to
     * place it after a fall into the void.
     */
    private static final String ANCHOR = "ResonantRecoveryAnchor";
    /**
     * Persistent-data flag for an entity lifted out of the void; once set, the entity is kept
     * gravity-free on every update.
     */
    private static final String VOID_FLOAT = "ResonantVoidFloat";

    /**
     * Only remnants are marked, and the tag is written only when the flag is not yet true, so
     * other stacks and already-marked stacks are left untouched.
     */
    private static void markCollected(ItemStack stack) {
        if (isRemnant(stack) && (stack.m_41783_() == null || !stack.m_41783_().m_128471_(COLLECTED))) {
            stack.m_41784_().m_128379_(COLLECTED, true);
        }
    }

    @SubscribeEvent
    public static void onPickedUp(PlayerEvent.ItemPickupEvent event) {
        // Server side only, and only for remnant pickups; rather than tagging the event's stack,
        // every inventory slot is passed to markCollected, which ignores non-remnants.
        if (event.getEntity().m_9236_().f_46443_ || !isRemnant(event.getStack())) return;
        Inventory inventory = event.getEntity().m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) markCollected(inventory.m_8020_(i));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Also marks remnants held by a player on each server inventory tick, so stacks that reach
        // the inventory without a pickup event are covered too.
        if (!level.f_46443_ && entity instanceof Player) markCollected(stack);
    }

    public LostWeaponRemnant() {
        // A stack size of one and fire resistance keep each remnant a single stored weapon that
        // fire and lava do not destroy.
        super(new Item.Properties().m_41487_(1).m_41486_());
    }

    public static boolean isRemnant(ItemStack stack) {
        return stack.m_41720_() instanceof LostWeaponRemnant;
    }

    /**
     * Maps the stored sword's item id to a number; for example, an iron sword copy gives 2.0. A
     * non-remnant, a missing tag or any other id, wooden sword included, gives 0.0.
     */
    public static float materialVariant(ItemStack stack) {
        if (!isRemnant(stack) || stack.m_41783_() == null) return 0.0F;
        return switch (stack.m_41783_().m_128469_("RecoveredWeapon").m_128461_("id")) {
            case "minecraft:stone_sword" -> 1.0F;
            case "minecraft:iron_sword" -> 2.0F;
            case "minecraft:golden_sword" -> 3.0F;
            case "minecraft:diamond_sword" -> 4.0F;
            case "minecraft:netherite_sword" -> 5.0F;
            default -> 0.0F;
        };
    }

    /**
     * Rebuilds the stored weapon from RecoveredWeapon and returns it only when it is a sword item;
     * otherwise it returns the empty stack, so callers never receive null.
     */
    public static ItemStack source(ItemStack stack) {
        if (!isRemnant(stack) || stack.m_41783_() == null) return ItemStack.f_41583_;
        ItemStack source = ItemStack.m_41712_(stack.m_41783_().m_128469_("RecoveredWeapon"));
        return source.m_41720_() instanceof SwordItem ? source : ItemStack.f_41583_;
    }

    /**
     * Returns the empty stack for non-weapons, for weapons without data and for weapons with
     * nothing to carry over. The copy's count is forced to 1, so the stored weapon is a single
     * item.
     */
    public static ItemStack create(ItemStack original, RandomSource random) {
        if (!WeaponManager.isWeapon(original)) return ItemStack.f_41583_;
        ItemStack copy = original.m_41777_(); copy.m_41764_(1);
        WeaponData data = WeaponManager.getWeaponData(copy); if (data == null) return ItemStack.f_41583_;
        List<String> skills = new ArrayList<>();
        for (SkillData skill : data.getSkills()) if (skill.isUnlocked()) skills.add(skill.getId());
        // Unlocked skills come first, then inherited ones not already listed, so each id appears
        // once.
        for (String id : data.getInheritedSkillIds()) if (!skills.contains(id)) skills.add(id);
        // The remnant keeps half of each accumulated stat
        int attack = data.getTotalAttackPowerLevel() / 2, durability = data.getTotalDurabilityLevel() / 2, power = data.getTotalSkillPowerLevel() / 2;
        // The test uses full totals, not halves, so a weapon whose only progress is attack level 1
        // still yields a remnant even though its halved attack is 0.
        if (data.getMasteryLevel() == 0 && skills.isEmpty() && data.getTotalAttackPowerLevel() == 0 && data.getTotalDurabilityLevel() == 0
                && data.getTotalSkillPowerLevel() == 0 && data.getInheritanceHistory().isEmpty()) return ItemStack.f_41583_;
        Map<String, Integer> qualities = new HashMap<>();
        // Qualities are captured now, before the data is reset and its inherited skills are
        // cleared further down.
        for (String id : skills) qualities.put(id, data.getUsableSkillQuality(id));
        // Shuffle, then keep between one and three of the skills
        for (int i = skills.size() - 1; i > 0; i--) Collections.swap(skills, i, random.m_188503_(i + 1));
        // Five skills give nextInt(3)+1, so 1 to 3 are kept; one skill always gives 1; no skills
        // give 0.
        int keep = skills.isEmpty() ? 0 : 1 + random.m_188503_(Math.min(3, skills.size()));
        // Mastery is captured before the reset and written straight into ResonantEdgeWeaponData
        // after saving, so the copy ends with its pre-reset mastery whatever the reset did.
        int mastery = data.getMasteryLevel();
        // The halved stats are loaded as the copy's inherited values with its inheritance count
        // unchanged, and the first keep shuffled ids replace its inherited skills.
        data.resetCurrentGenerationProgress(); data.loadInheritanceData(attack, durability, power, data.getInheritanceCount()); data.clearInheritedSkills();
        for (int i = 0; i < keep; i++) data.addInheritedSkill(skills.get(i), qualities.get(skills.get(i)));
        WeaponManager.saveWeaponData(copy, data);
        copy.m_41784_().m_128469_("ResonantEdgeWeaponData").m_128405_("MasteryLevel", mastery);
        ItemStack result = new ItemStack(ResonantEdge.LOST_WEAPON_REMNANT.get());
        // The remnant holds the whole adjusted copy, LostMastery and the original's display name
        // as LostName, which source and the tooltip read back.
        result.m_41784_().m_128365_("RecoveredWeapon", copy.m_41739_(new CompoundTag())); result.m_41784_().m_128405_("LostMastery", mastery);
        result.m_41784_().m_128359_("LostName", original.m_41786_().getString()); return result;
    }

    /**
     * Records where a weapon or remnant entity sits, on the server only and only while it is
     * within build height; below the minimum height the old anchor is left as it was.
     */
    public static void rememberRecoveryPosition(ItemEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || entity.m_213877_()) return;
        ItemStack stack = entity.m_32055_(); if (!WeaponManager.isWeapon(stack) && !isRemnant(stack)) return;
        if (entity.m_20186_() < level.m_141937_() || entity.m_20186_() >= level.m_151558_()) return;
        CompoundTag tag = entity.getPersistentData();
        if (tag.m_128441_(ANCHOR)) {
            // Once anchored, only move the anchor when resting on the ground a bit away from it
            if (!entity.m_20096_()) return;
            CompoundTag old = tag.m_128469_(ANCHOR);
            double dx = entity.m_20185_() - old.m_128459_("X"), dy = entity.m_20186_() - old.m_128459_("Y"), dz = entity.m_20189_() - old.m_128459_("Z");
            // 0.0625 is 0.25 squared, so the anchor moves only once the entity has settled at
            // least a quarter block away from it.
            if (dx * dx + dy * dy + dz * dz < 0.0625D) return;
        }
        // The position is stored only when the entity's spot is collision-free, so a spot inside
        // blocks is not recorded.
        if (level.m_45786_(entity)) {
            CompoundTag position = new CompoundTag(); position.m_128347_("X", entity.m_20185_()); position.m_128347_("Y", entity.m_20186_()); position.m_128347_("Z", entity.m_20189_()); tag.m_128365_(ANCHOR, position);
        }
    }

    /**
     * Starting height is 64 clamped into [min build + 2, max build - 1]; with -64 and 320 that
     * stays 64. A finite anchor in a loaded chunk replaces x, z and y, with y clamped to [min + 1,
     * max - 1].
     */
    private static Vec3 recoveryPosition(ItemEntity entity, ServerLevel level) {
        CompoundTag anchor = entity.getPersistentData().m_128469_(ANCHOR);
        double x = entity.m_20185_(), z = entity.m_20189_(); double y = Math.max(level.m_141937_() + 2, Math.min(64, level.m_151558_() - 1));
        if (entity.getPersistentData().m_128441_(ANCHOR)) {
            double targetX = anchor.m_128459_("X"), targetY = anchor.m_128459_("Y"), targetZ = anchor.m_128459_("Z");
            if (Double.isFinite(targetX) && Double.isFinite(targetY) && Double.isFinite(targetZ) && level.m_46805_(BlockPos.m_274561_(targetX, targetY, targetZ))) {
                x = targetX; z = targetZ; y = Math.max(level.m_141937_() + 1, Math.min(targetY, level.m_151558_() - 1));
            }
        }
        // Climb upward until a free spot is found
        for (; y <= level.m_151558_() + 1; y += 1.0D) {
            AABB box = new AABB(x - 0.125D, y, z - 0.125D, x + 0.125D, y + 0.25D, z + 0.125D);
            if (level.m_45756_(entity, box)) return new Vec3(x, y, z);
        }
        return new Vec3(x, level.m_151558_() + 1, z);
    }

    /**
     * The ResonantEchoRecovered flag is set only after create returned a remnant, so an entity
     * that yielded nothing can be tried again, while a successful one yields no second remnant. A
     * void fall spawns the remnant at recoveryPosition without gravity or motion; otherwise it
     * appears in place with a small upward push.
     */
    public static void recover(ItemEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel level && !entity.m_32055_().m_41619_() && !entity.getPersistentData().m_128471_("ResonantEchoRecovered")) {
            ItemStack remnant = create(entity.m_32055_(), level.f_46441_); if (remnant.m_41619_()) return;
            entity.getPersistentData().m_128379_("ResonantEchoRecovered", true);
            boolean voidLoss = entity.m_20186_() < level.m_141937_();
            Vec3 position = voidLoss ? recoveryPosition(entity, level) : entity.m_20182_();
            ItemEntity recovered = new ItemEntity(level, position.f_82479_, position.f_82480_, position.f_82481_, remnant);
            if (voidLoss) { recovered.getPersistentData().m_128379_(VOID_FLOAT, true); recovered.m_20242_(true); }
            // The new entity glows, takes no damage and gets an unlimited lifetime before being
            // added to the level.
            recovered.m_146915_(true); recovered.m_20331_(true); recovered.m_149678_(); recovered.m_32060_(); recovered.m_20334_(0.0D, voidLoss ? 0.0D : 0.02D, 0.0D); level.m_7967_(recovered);
        }
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Server side only; returning false lets the normal item-entity update continue.
        if (!entity.m_9236_().f_46443_) {
            // Glow until the remnant has been picked up once
            entity.m_146915_(stack.m_41783_() == null || !stack.m_41783_().m_128471_(COLLECTED)); entity.m_20331_(true); entity.m_149678_(); rememberRecoveryPosition(entity);
            // A remnant below the minimum build height is moved to its recovery position, stopped,
            // and flagged so it floats from then on.
            if (entity.m_20186_() < entity.m_9236_().m_141937_() && entity.m_9236_() instanceof ServerLevel level) {
                Vec3 position = recoveryPosition(entity, level); entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_); entity.getPersistentData().m_128379_(VOID_FLOAT, true); entity.m_20256_(Vec3.f_82478_);
            }
            if (entity.getPersistentData().m_128471_(VOID_FLOAT)) { entity.m_20242_(true); }
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // source gives the empty stack for a missing or non-sword copy, and the tooltip adds
        // nothing when no weapon data is found.
        WeaponData data = WeaponManager.getWeaponData(source(stack)); if (data == null) return;
        lines.add(Component.m_237113_(stack.m_41783_().m_128461_("LostName")));
        lines.add(Component.m_237110_("item.resonantedge.lost_weapon_remnant.stats", data.getTotalAttackPowerLevel(), data.getTotalDurabilityLevel(), data.getTotalSkillPowerLevel()));
        // Each inherited skill id becomes a translated skill name line.
        for (String id : data.getInheritedSkillIds()) lines.add(Component.m_237115_("skill.resonantedge." + id + ".name"));
    }
}
