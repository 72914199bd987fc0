/*
 * Keeps the first-person main-hand weapon held steady when its damage value drops while the same
 * Item stays in the same slot index, so the equip animation does not replay. The HEAD hook on tick
 * compares the current main-hand stack with the Item, damage and slot remembered from the previous
 * tick, and starts a counter when the damage drops. While the counter is positive, both the HEAD
 * and TAIL hooks write the current stack into f_109300_ and 1.0 into f_109302_ and f_109303_. The
 * TAIL hook also counts the counter down. During that window, renderHandsWithItems passes 0 as the
 * equip argument of its first renderArmWithItem call.
 */
package com.example.resonantedge.mixin.client;

import com.example.resonantedge.weapon.core.WeaponManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    @Shadow @Final private Minecraft f_109299_;
    @Shadow private ItemStack f_109300_;
    @Shadow private float f_109302_;
    @Shadow private float f_109303_;

    /**
     * These hold values seen on the previous tick. Null and -1 mean nothing is known yet, so the
     * first tick after a reset never counts as a repair.
     */
    @Unique private Item examplemod$previousMainHandItem = null;
    @Unique private int examplemod$previousDamage = -1;
    @Unique private int examplemod$previousSelectedSlot = -1;
    /**
     * The number of suppression ticks left. It is shared by both tick hooks and by the
     * equip-progress hook.
     */
    @Unique private int examplemod$repairSuppressTicks = 0;
    @Unique private static final int examplemod$REPAIR_SUPPRESS_DURATION = 4;

    /*
     * 同一槽位的同一把武器耐久被修复后，短时间内保持主手武器的举起状态，
     * 不播放重新装备的动画。
     */

    @Inject(method = "tick", at = @At("HEAD"))
    private void examplemod$detectDurabilityRepair(CallbackInfo ci) {
        if (this.f_109299_.f_91074_ == null) {
            this.examplemod$resetTracking();
            return;
        }

        ItemStack currentStack = this.f_109299_.f_91074_.m_21205_();
        int selectedSlot = this.f_109299_.f_91074_.m_150109_().f_35977_;

        // An empty hand forgets the item and damage and ends any suppression, but keeps the slot.
        // The next weapon seen therefore cannot be taken for a repair.
        if (currentStack.m_41619_()) {
            this.examplemod$previousMainHandItem = null;
            this.examplemod$previousDamage = -1;
            this.examplemod$previousSelectedSlot = selectedSlot;
            this.examplemod$repairSuppressTicks = 0;
            return;
        }

        Item currentItem = currentStack.m_41720_();
        int currentDamage = currentStack.m_41773_();

        // This compares Item identity, not stack identity, so a different stack of the same Item
        // in the same slot still matches.
        boolean sameItem = this.examplemod$previousMainHandItem == currentItem;
        boolean sameSlot = this.examplemod$previousSelectedSlot == selectedSlot;
        boolean weapon = WeaponManager.isWeapon(currentStack);

        // Example: a previous damage of 120 and a current damage of 100, with the same Item and
        // slot, starts suppression. A previous value of -1 never does, and neither does a rise in
        // damage.
        boolean durabilityRepaired = weapon && sameItem && sameSlot
                && this.examplemod$previousDamage >= 0
                && currentDamage < this.examplemod$previousDamage;

        // 检测到修复：启动 4 tick 压制
        if (durabilityRepaired) {
            // A new repair during suppression resets the counter to 4 rather than adding to it.
            this.examplemod$repairSuppressTicks = examplemod$REPAIR_SUPPRESS_DURATION;
        }

        // 压制期间：在 vanilla tick 之前写入当前物品，并把举起进度设为 1.0
        if (this.examplemod$repairSuppressTicks > 0 && weapon) {
            this.f_109300_ = currentStack;
            this.f_109302_ = 1.0F;
            this.f_109303_ = 1.0F;
        }

        // These are stored on every tick with a non-empty hand, so the next tick always compares
        // against the tick just before it.
        this.examplemod$previousMainHandItem = currentItem;
        this.examplemod$previousDamage = currentDamage;
        this.examplemod$previousSelectedSlot = selectedSlot;
    }

    // 在 vanilla tick 完成后再次固定渲染数据并递减计数器。
    @Inject(method = "tick", at = @At("TAIL"))
    private void examplemod$freezeAfterTick(CallbackInfo ci) {
        if (this.examplemod$repairSuppressTicks <= 0) {
            return;
        }

        // Without a player, suppression is dropped, but the remembered values stay until the HEAD
        // hook resets them.
        if (this.f_109299_.f_91074_ == null) {
            this.examplemod$repairSuppressTicks = 0;
            return;
        }

        // vanilla tick 可能根据当前物品重新赋值了 itemToRender 和进度。
        // 如果物品不是我们压制期望的武器，取消压制避免状态不一致。
        ItemStack currentStack = this.f_109299_.f_91074_.m_21205_();
        if (currentStack.m_41619_() || !WeaponManager.isWeapon(currentStack)) {
            this.examplemod$repairSuppressTicks = 0;
            return;
        }

        this.f_109300_ = currentStack;
        this.f_109302_ = 1.0F;
        this.f_109303_ = 1.0F;

        // Example: the detection tick sets 4 and its TAIL leaves 3. The next three ticks bring it
        // to 0, so the fields are frozen for four ticks, including the detection tick.
        this.examplemod$repairSuppressTicks--;
    }

    /**
     * ordinal 0 selects the first renderArmWithItem call in renderHandsWithItems. Index 6 is the
     * float that follows the ItemStack in its descriptor.
     */
    @ModifyArg(method = "renderHandsWithItems",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderArmWithItem("
                            + "Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;"
                            + "FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
                    ordinal = 0),
            index = 6)
    private float examplemod$removeRepairEquipProgress(float equipProgress) {
        // These repeat the TAIL hook's guards, because frames are rendered between ticks and the
        // hand may have changed since the last tick.
        if (this.examplemod$repairSuppressTicks <= 0) return equipProgress;
        if (this.f_109299_.f_91074_ == null) return equipProgress;
        ItemStack currentStack = this.f_109299_.f_91074_.m_21205_();
        if (currentStack.m_41619_() || !WeaponManager.isWeapon(currentStack)) return equipProgress;
        return 0.0F; // 压制期间按已完全举起渲染
    }

    @Unique
    private void examplemod$resetTracking() {
        this.examplemod$previousMainHandItem = null;
        this.examplemod$previousDamage = -1;
        this.examplemod$previousSelectedSlot = -1;
        this.examplemod$repairSuppressTicks = 0;
    }
}
