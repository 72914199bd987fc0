/*
 * Holds a vault's queued rewards and runs a timed open, eject and close sequence on the server,
 * while the client only spins the floating display item and adds particles and an ambient hum.
 * beginOpening copies the rewards and starts a 20-tick countdown. serverTick then sets the block
 * OPEN, ejects one reward every 20 ticks, and clears OPEN and ACTIVE once the queue is empty.
 * While idle, serverTick instead checks once a second for nearby players, toggles ACTIVE and
 * re-rolls a preview item from the loot table. Visible changes reach clients through sync and the
 * update tag, which carries only the loot table, openingTicks and the display item.
 */
package com.example.resonantedge.block.trial;

import com.example.resonantedge.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Stores trial rewards and ejects them one by one once the vault opens.
 * The open/close animation uses the OPEN and ACTIVE blockstates.
 */
public final class RuneTrialVaultBlockEntity extends BlockEntity {
    /**
     * Delay from beginOpening until the block switches to OPEN.
     */
    private static final int UNLOCKING_TICKS = 20;
    /**
     * Gap between the OPEN step and the first ejection, between later ejections, and between the
     * last ejection and closing.
     */
    private static final int EJECTION_INTERVAL = 20; // 1 second between items
    /**
     * Three degrees per tick gives one full turn of the display every 120 ticks.
     */
    private static final float DISPLAY_SPIN_PER_TICK = 3.0F;
    private static final ResourceLocation DEFAULT_LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("resonantedge", "trial/vault");

    /**
     * Queue consumed from index 0. Its stacks are copies, so ejected entities can take them as
     * they are.
     */
    private final List<ItemStack> pendingRewards = new ArrayList<>();
    private ResourceLocation lootTable = DEFAULT_LOOT_TABLE;
    /**
     * What the renderer shows through getDisplayItem. During opening it is a copy of the queue
     * head.
     */
    private ItemStack displayItem = ItemStack.f_41583_;
    /**
     * Countdown that serverTick decrements before acting. An action fires when it reaches 0.
     */
    private int ticksUntilNextAction;
    /**
     * Any value above 0 means an opening sequence is running. 0 sends serverTick down the idle
     * player-detection path.
     */
    private int openingTicks;
    /**
     * Client-only spin angles. The previous value lets a renderer interpolate between ticks.
     */
    private float previousSpin;
    private float currentSpin;

    public RuneTrialVaultBlockEntity(BlockPos pos, BlockState state) {
        super(RuneTrials.VAULT_ENTITY.get(), pos, state);
    }

    /**
     * Only acts on a server level. The queue is replaced, not appended to. With an empty list the
     * vault still opens, then closes 20 ticks later.
     */
    void beginOpening(List<ItemStack> rewards) {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) return;
        this.pendingRewards.clear();
        // Empty stacks are dropped, and each kept stack is copied so later changes to the caller's
        // stacks cannot reach the queue.
        rewards.stream().filter(stack -> !stack.m_41619_()).map(ItemStack::m_41777_).forEach(this.pendingRewards::add);
        // Show the first reward in the floating display
        this.displayItem = this.pendingRewards.isEmpty() ? ItemStack.f_41583_ : this.pendingRewards.get(0).m_41777_();
        // Timeline with three rewards: OPEN at tick 20, ejections at 40, 60 and 80, close at 100.
        this.ticksUntilNextAction = UNLOCKING_TICKS;
        this.openingTicks = 1;
        serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_INSERT.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        sync();
    }

    public void serverTick() {
        if (!(this.f_58857_ instanceof ServerLevel serverLevel)) return;
        if (this.openingTicks <= 0) {
            tickNearbyPlayers(serverLevel);
            return;
        }

        this.openingTicks++;
        // Marks the entity changed every tick so the running counters are saved, without the cost
        // of a client sync.
        m_6596_();
        // Pre-decrement means a countdown of 20 acts on the 20th call, not the 21st.
        if (--this.ticksUntilNextAction > 0) return;

        // The OPEN property tells the first action (opening) apart from the later ones (ejecting
        // or closing).
        boolean open = this.m_58900_().m_61143_(RuneTrialVaultBlock.OPEN);
        if (open) {
            // Reached one interval after the last ejection, so the final item has time to fly
            // before the lid closes.
            if (this.pendingRewards.isEmpty()) {
                serverLevel.m_7731_(this.f_58858_, this.m_58900_()
                        .m_61124_(RuneTrialVaultBlock.OPEN, false)
                        .m_61124_(RuneTrialVaultBlock.ACTIVE, false), 3);
                serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_CLOSE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
                this.displayItem = ItemStack.f_41583_;
                // Returning to 0 hands control back to tickNearbyPlayers on the next tick.
                this.openingTicks = 0;
                sync();
                return;
            }

            // The countdown is reset before ejecting, so the next item follows one interval later.
            this.ticksUntilNextAction = EJECTION_INTERVAL;
            ejectNext(serverLevel);
            return;
        }

        // First action: the block becomes OPEN, and the queue is left untouched until the next
        // interval.
        serverLevel.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RuneTrialVaultBlock.OPEN, true), 3);
        serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_,
                this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.02, this.f_58858_.m_123343_() + 0.5,
                6, 0.18, 0.08, 0.18, 0.015);
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175827_,
                this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.02, this.f_58858_.m_123343_() + 0.5,
                10, 0.18, 0.10, 0.18, 0.02);
        this.ticksUntilNextAction = EJECTION_INTERVAL;
        sync();
    }

    /**
     * Skips vaults whose USED property is set. The rest runs only on game times divisible by 20,
     * so at most once a second.
     */
    private void tickNearbyPlayers(ServerLevel serverLevel) {
        if (this.m_58900_().m_61143_(RuneTrialVaultBlock.USED)) return;
        if (serverLevel.m_46467_() % 20 != 0) return;
        // A squared distance of 16 means a player counts as nearby within 4 blocks of the block
        // centre. Dead players and spectators are ignored.
        boolean playerNearby = serverLevel.m_6907_().stream()
                .anyMatch(player -> player.m_6084_()
                        && !player.m_5833_()
                        && player.m_20238_(Vec3.m_82512_(this.f_58858_)) <= 16.0);

        if (playerNearby) {
            if (!this.m_58900_().m_61143_(RuneTrialVaultBlock.ACTIVE)) {
                serverLevel.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RuneTrialVaultBlock.ACTIVE, true), 3);
                serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_ACTIVATE.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
            }

            // Refresh display preview every second
            if (this.f_58857_.m_46467_() % 20 == 0) {
                // Rolls the configured loot table at the block centre purely for a preview.
                // Nothing rolled here is given out.
                LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(this.lootTable);
                LootParams params = new LootParams.Builder(serverLevel)
                        .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(this.f_58858_))
                        .m_287235_(LootContextParamSets.f_81411_);
                List<ItemStack> options = table.m_287195_(params);
                // One random result becomes the display item. An empty roll clears the display.
                this.displayItem = options.isEmpty() ? ItemStack.f_41583_ : options.get(serverLevel.f_46441_.m_188503_(options.size())).m_41777_();
                sync();
            }

            // Detection particle — emitted at the vault top, pointing toward each nearby player
            for (Player player : serverLevel.m_6907_()) {
                if (player.m_6084_() && !player.m_5833_() && player.m_20238_(Vec3.m_82512_(this.f_58858_)) <= 16.0) {
                    // Direction from the vault's upper display area toward the player's mid-height
                    Vec3 playerCenter = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
                    Vec3 center = Vec3.m_82512_(this.f_58858_).m_82520_(0, 0.7, 0);
                    Vec3 direction = playerCenter.m_82546_(center);
                    // With a count of 0, the offset arguments are used as the particle's direction
                    // scaled by the last argument, so it travels toward the player.
                    serverLevel.m_8767_(TrialParticles.DETECTION.get(),
                            this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.2,
                            this.f_58858_.m_123343_() + 0.5,
                            0, direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.0);
                }
            }
        } else {
            // ACTIVE is cleared only if set, so the deactivate sound plays once per departure.
            if (this.m_58900_().m_61143_(RuneTrialVaultBlock.ACTIVE)) {
                serverLevel.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RuneTrialVaultBlock.ACTIVE, false), 3);
                serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_DEACTIVATE.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
            }
            // Clearing only a non-empty display avoids a client sync on every idle second.
            if (!this.displayItem.m_41619_()) {
                this.displayItem = ItemStack.f_41583_;
                sync();
            }
        }
    }

    /**
     * Precondition: the queue is non-empty, which serverTick checks before calling.
     */
    private void ejectNext(ServerLevel serverLevel) {
        ItemStack reward = this.pendingRewards.remove(0);
        ItemEntity drop = new ItemEntity(serverLevel, this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.2, this.f_58858_.m_123343_() + 0.5, reward);
        // A random horizontal angle with speed 0.07 and an upward 0.28 scatters items slightly
        // around the top.
        double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0;
        drop.m_20334_(Math.cos(angle) * 0.07, 0.28, Math.sin(angle) * 0.07);
        drop.m_32060_();
        serverLevel.m_7967_(drop);
        // Pitch rises as the queue drains. With n items left after removal it is 0.8 + 0.4 × (1 −
        // n/(n+1)): n = 3 gives 0.9, n = 1 gives 1.0, the last item (n = 0) gives 1.2.
        serverLevel.m_5594_(null, this.f_58858_, ModSounds.VAULT_EJECT.get(), SoundSource.BLOCKS, 1.0F, 0.8F + 0.4F * (1.0F - (float) this.pendingRewards.size() / Math.max(1, this.pendingRewards.size() + 1)));
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175827_,
                this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 1.0, this.f_58858_.m_123343_() + 0.5,
                8, 0.2, 0.15, 0.2, 0.03);

        // Update display to next reward or clear
        this.displayItem = this.pendingRewards.isEmpty() ? ItemStack.f_41583_ : this.pendingRewards.get(0).m_41777_();
        sync();
    }

    /**
     * Runs on the client. openingTicks here is the value last received through the update tag.
     */
    public void clientTick() {
        if (this.f_58857_ == null) return;
        this.previousSpin = this.currentSpin;
        this.currentSpin = (this.currentSpin + DISPLAY_SPIN_PER_TICK) % 360.0F;

        // Roughly a 12% chance per tick of one particle while opening or ACTIVE.
        if ((this.openingTicks > 0 || this.m_58900_().m_61143_(RuneTrialVaultBlock.ACTIVE))
                && this.f_58857_.f_46441_.m_188501_() <= 0.12F) {
            // Spawn points fall within the inner 0.8 of the block horizontally and between 0.35
            // and 0.85 above its base.
            double x = this.f_58858_.m_123341_() + 0.1 + this.f_58857_.f_46441_.m_188500_() * 0.8;
            double y = this.f_58858_.m_123342_() + 0.35 + this.f_58857_.f_46441_.m_188500_() * 0.5;
            double z = this.f_58858_.m_123343_() + 0.1 + this.f_58857_.f_46441_.m_188500_() * 0.8;
            this.f_58857_.m_7106_(ParticleTypes.f_175834_, x, y, z, 0.0D, 0.008D, 0.0D);
        }

        // Ambient hum
        if (this.m_58900_().m_61143_(RuneTrialVaultBlock.ACTIVE)
                && this.f_58857_.m_46467_() % 80 == 0) {
            this.f_58857_.m_245747_(this.f_58858_, ModSounds.VAULT_AMBIENT.get(),
                    SoundSource.BLOCKS, 0.3F, 0.95F + this.f_58857_.f_46441_.m_188501_() * 0.1F, false);
        }
    }

    public ItemStack getDisplayItem() { return this.displayItem; }
    public float getPreviousSpin() { return this.previousSpin; }
    public float getCurrentSpin() { return this.currentSpin; }

    /**
     * Saves the change and sends a block update with an unchanged state, which is what prompts
     * clients to receive the update packet below.
     */
    private void sync() {
        this.m_6596_();
        if (this.f_58857_ != null)
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Full save, including the countdown and queue, so a vault mid-sequence resumes after a
        // reload.
        tag.m_128359_("LootTable", this.lootTable.toString());
        tag.m_128405_("OpeningTicks", this.openingTicks);
        tag.m_128405_("TicksUntilNextAction", this.ticksUntilNextAction);
        ListTag rewards = new ListTag();
        // Each queued stack is written as its own compound entry.
        for (ItemStack stack : this.pendingRewards) rewards.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("PendingRewards", rewards);
        tag.m_128365_("DisplayItem", this.displayItem.m_41739_(new CompoundTag()));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // An absent or unparseable loot table id falls back to the default.
        ResourceLocation savedLootTable = tag.m_128441_("LootTable") ? ResourceLocation.m_135820_(tag.m_128461_("LootTable")) : null;
        this.lootTable = savedLootTable == null ? DEFAULT_LOOT_TABLE : savedLootTable;
        // Missing integer keys read as 0, so a tag without OpeningTicks loads as idle.
        this.openingTicks = tag.m_128451_("OpeningTicks");
        this.ticksUntilNextAction = tag.m_128451_("TicksUntilNextAction");
        this.pendingRewards.clear();
        // Type 10 selects compound entries. Stacks that load as empty are dropped from the queue.
        ListTag rewards = tag.m_128437_("PendingRewards", 10);
        for (int i = 0; i < rewards.size(); i++) {
            ItemStack parsed = ItemStack.m_41712_(rewards.m_128728_(i));
            if (!parsed.m_41619_()) this.pendingRewards.add(parsed);
        }
        // Read back as a stack, with no copy of the queue head made here.
        this.displayItem = ItemStack.m_41712_(tag.m_128469_("DisplayItem"));
    }

    ResourceLocation lootTable() { return this.lootTable; }

    /**
     * Client view: pendingRewards and the countdown are left out, since the client only needs
     * openingTicks and the display item.
     */
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("LootTable", this.lootTable.toString());
        tag.m_128405_("OpeningTicks", this.openingTicks);
        tag.m_128365_("DisplayItem", this.displayItem.m_41739_(new CompoundTag()));
        return tag;
    }

    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Builds the packet from the update tag above.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public net.minecraft.network.protocol.Packet m_58483_() { return getUpdatePacket(); }
}
