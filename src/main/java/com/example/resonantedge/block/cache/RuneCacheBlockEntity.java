/*
 * Stores 27 item slots, or a pending loot table, behind a key lock kept in the block state's
 * UNLOCKED flag. Opening, keeping the menu open and loot unpacking all require the cache to be
 * unlocked. When a player opens the chest menu, the openers counter sets the block's OPEN flag and
 * plays a sound, and closing reverses this. tickLid, driven by the block's ticker, moves the lid
 * fraction toward that flag, and getLid interpolates it for rendering. Sided access and the item
 * handler capability expose no slots, so items move only through the menu.
 */
package com.example.resonantedge.block.cache;

import com.example.resonantedge.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

/**
 * RuneCacheBlockEntity — lootable 27-slot container that only opens once unlocked with a key, using a
 * chest menu and a lid that follows the block's open state.
 */
public final class RuneCacheBlockEntity extends RandomizableContainerBlockEntity implements WorldlyContainer {

    /** Lid fraction, lerped by partialTick for smooth rendering. */
    public float getLid(float partialTick) {
        // Blends the previous and current tick values; previous 0.3, current 0.4 and partialTick
        // 0.5 give 0.35.
        return Mth.m_14179_(partialTick, this.previousLid, this.lid);
    }

    /** World tick: ease the lid toward fully open or fully closed. */
    public void tickLid() {
        // Saving the old value first gives getLid its two points to blend.
        this.previousLid = this.lid;
        boolean open = this.m_58900_().m_61143_(RuneCacheBlock.OPEN);
        // Moves 0.1 per tick, clamped to 0..1, so a full swing takes 10 ticks; from 0.95 while
        // open it stops at 1.0.
        this.lid = Mth.m_14036_(this.lid + (open ? 0.1F : -0.1F), 0.0F, 1.0F);
    }

    /**
     * Not saved, so a reloaded cache starts with the lid at 0 and eases open if OPEN is set.
     */
    private float lid;
    private float previousLid;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    /**
     * Counts the players viewing this cache and turns first open and last close into OPEN state
     * changes with sounds.
     */
    private final ContainerOpenersCounter openers = new ContainerOpenersCounter() {
        @Override
        protected void m_142292_(Level world, BlockPos pos, BlockState state) {
            world.m_7731_(pos, state.m_61124_(RuneCacheBlock.OPEN, true), 3);
            world.m_5594_(null, pos, ModSounds.RUNE_CACHE_OPEN.get(), SoundSource.BLOCKS, 0.65F, 0.7F);
        }

        @Override
        protected void m_142289_(Level world, BlockPos pos, BlockState state) {
            world.m_7731_(pos, state.m_61124_(RuneCacheBlock.OPEN, false), 3);
            world.m_5594_(null, pos, ModSounds.RUNE_CACHE_CLOSE.get(), SoundSource.BLOCKS, 0.65F, 0.7F);
        }

        // Changes in viewer count between opening and closing need no reaction here.
        @Override
        protected void m_142148_(Level world, BlockPos pos, BlockState state, int before, int after) {
        }

        @Override
        protected boolean m_142718_(Player player) {
            // A player counts as a viewer only while holding a chest menu whose container is this
            // very entity; spectators never count.
            return !player.m_5833_()
                    && player.f_36096_ instanceof ChestMenu menu
                    && menu.m_39261_() == RuneCacheBlockEntity.this;
        }
    };

    @Override
    public void m_5856_(Player player) {
        // Calls while removed, without a level, on the client, from a spectator or while still
        // locked are ignored, so a locked cache never gets OPEN set here.
        if (this.m_58901_() || this.f_58857_ == null || this.f_58857_.f_46443_ || player.m_5833_() || !this.isUnlocked()) {
            return;
        }

        this.openers.m_155452_(player, this.f_58857_, this.f_58858_, this.m_58900_());
    }

    @Override
    public void m_5785_(Player player) {
        if (this.m_58901_() || this.f_58857_ == null || this.f_58857_.f_46443_ || player.m_5833_()) {
            return;
        }

        // A close is forwarded only while at least one viewer is counted, so a close with nobody
        // counted changes nothing.
        if (this.openers.m_155450_() > 0) {
            this.openers.m_155468_(player, this.f_58857_, this.f_58858_, this.m_58900_());
        }
    }

    /**
     * Called from the block's scheduled tick; does nothing off the server or once removed.
     */
    public void recheckOpeners() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.m_58901_()) return;

        this.openers.m_155476_(this.f_58857_, this.f_58858_, this.m_58900_());

        // Forces OPEN off when no viewer remains but the state still says open.
        if (this.openers.m_155450_() == 0 && this.m_58900_().m_61143_(RuneCacheBlock.OPEN)) {
            this.f_58857_.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RuneCacheBlock.OPEN, false), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Schedules the first block tick one tick after load, which starts the recheck path on
            // the server.
            this.f_58857_.m_186460_(this.f_58858_, this.m_58900_().m_60734_(), 1);
        }
    }

    public RuneCacheBlockEntity(BlockPos pos, BlockState state) {
        super(RuneCaches.ENTITY.get(), pos, state);
    }

    public boolean isUnlocked() {
        return this.m_58900_().m_61143_(RuneCacheBlock.UNLOCKED);
    }

    /**
     * Returns true only when this call performs the unlock; the block uses false to decide whether
     * the off hand may try.
     */
    public boolean unlock(Player player, ItemStack key) {
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || player.m_5833_()
                || this.isUnlocked() || !key.m_150930_(RuneCaches.KEY.get())) {
            return false;
        }

        // The lock lives in the block state, so it persists with the block and reaches clients
        // with it.
        this.f_58857_.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RuneCacheBlock.UNLOCKED, true), 3);
        // Creative players keep their key; anyone else loses one, so a stack of 2 keys drops to 1.
        if (!player.m_150110_().f_35937_) key.m_41774_(1);
        // The ServerLevel cast below holds because client levels returned earlier; 18 particles
        // spread 0.35 sideways and 0.25 vertically around a point 0.8 above the base centre.
        this.m_6596_();
        ((ServerLevel) this.f_58857_).m_8767_(ParticleTypes.f_123809_,
                this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.8D, this.f_58858_.m_123343_() + 0.5D,
                18, 0.35D, 0.25D, 0.35D, 0.08D);
        return true;
    }

    @Override
    public boolean m_7525_(Player player) {
        // Both checks fail while locked, on top of the inherited ones.
        return this.isUnlocked() && super.m_7525_(player);
    }

    @Override
    public boolean m_6542_(Player player) {
        return this.isUnlocked() && super.m_6542_(player);
    }

    @Override
    public void m_59640_(Player player) {
        // Loot is rolled only after unlocking, so a locked cache keeps its table pending.
        if (this.isUnlocked() && this.f_58857_ != null) {
            super.m_59640_(player);
        }
    }

    @Override
    public int m_6643_() {
        // Must match the 27-slot list held in items.
        return 27;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return this.items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("block.resonantedge.rune_cache");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        // A chest menu over this container, which is exactly what the openers counter looks for.
        return ChestMenu.m_39237_(id, inventory, this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Items are written only when no loot table was stored instead.
        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Starts from a fresh empty list so slots missing from the tag keep no old items.
        this.items = NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_);
        // Clears the inherited f_59605_ field before reading, so a tag that lacks it leaves no
        // earlier value behind.
        this.f_59605_ = null;
        // Items load only when the tag supplied no loot table.
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }

    @Override
    public int[] m_7071_(Direction face) {
        // No face exposes any slot, and the two checks below refuse every insert and extract.
        return new int[0];
    }

    @Override
    public boolean m_7155_(int index, ItemStack stack, Direction face) {
        return false;
    }

    @Override
    public boolean m_7157_(int index, ItemStack stack, Direction face) {
        return false;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The item handler capability is withheld on every side; other capabilities fall through
        // to the inherited lookup.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return LazyOptional.empty();

        return super.getCapability(cap, side);
    }
}
