// Stand-in for Minecraft net.minecraft.world.level.block.entity.BrushableBlockEntity (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Buried loot: a loot table (with seed) until first brushed, then the one item rolled from it. Ten strokes
 * (at most one per 10 ticks) finish the brushing: the item drops and the block turns into its plain form.
 */
public class BrushableBlockEntity extends BlockEntity {
    private static final int BRUSHES_TO_FINISH = 10;
    /** brushCount */
    private int f_276531_;
    private long brushCountResetsAtTick;
    private long coolDownEndsAtTick;
    /** item */
    private ItemStack f_276563_ = ItemStack.f_41583_;
    @Nullable private Direction hitDirection;
    /** lootTable */
    @Nullable private ResourceLocation f_276466_;
    private long lootTableSeed;

    public BrushableBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BRUSHABLE_BLOCK, pos, state); }

    /** setLootTable */
    public void m_277049_(@Nullable ResourceLocation table, long seed) { this.f_276466_ = table; this.lootTableSeed = seed; }

    /** getItem: the buried item (empty until the loot is unpacked) */
    public ItemStack m_277047_() { return f_276563_; }

    @Nullable public Direction getHitDirection() { return hitDirection; }

    /** unpackLootTable: rolls the table once into the buried item */
    public void m_276797_(@Nullable Player player) {
        if (f_276466_ == null || !(f_58857_ instanceof ServerLevel server)) return;
        LootTable table = server.m_7654_().m_278653_().m_278676_(f_276466_);
        LootParams.Builder builder = new LootParams.Builder(server).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_));
        if (player != null) builder.m_287286_(LootContextParams.f_81455_, player);
        LootParams params = builder.m_287235_(LootContextParamSets.f_81411_);
        // Minecraft rolls with lootTableSeed; this stub stores and saves the seed but passes none
        // to the roll, so the seed does not fix which item comes out.
        var rolled = table.m_287195_(params);
        f_276563_ = rolled.isEmpty() ? ItemStack.f_41583_ : rolled.get(0);
        f_276466_ = null;
        m_6596_();
    }

    /** brush: one stroke at gameTime; true when this stroke finished the brushing */
    public boolean m_276923_(long gameTime, Player player, Direction direction) {
        if (hitDirection == null) hitDirection = direction;
        brushCountResetsAtTick = gameTime + 40L;
        if (gameTime < coolDownEndsAtTick || !(f_58857_ instanceof ServerLevel server)) return false;
        coolDownEndsAtTick = gameTime + 10L;
        m_276797_(player);
        int before = completionState();
        if (++f_276531_ >= BRUSHES_TO_FINISH) {
            finish(server);
            return true;
        }
        server.m_186460_(f_58858_, m_58900_().m_60734_(), 40);
        int after = completionState();
        if (before != after) server.m_7731_(f_58858_, m_58900_().m_61124_(BlockStateProperties.DUSTED, after), 3);
        return false;
    }

    /** checkReset (readable): a brushing left alone for 40 ticks goes back to undisturbed */
    public void checkReset() {
        // Minecraft lowers the count by 2 per check and re-checks every 4 ticks, dusting back down
        // step by step; this stub drops straight to 0 and DUSTED 0 in one call and schedules no
        // further tick.
        if (f_58857_ == null || f_276531_ == 0 || f_58857_.m_46467_() < brushCountResetsAtTick) return;
        f_276531_ = 0;
        hitDirection = null;
        if (m_58900_().m_61138_(BlockStateProperties.DUSTED)) f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(BlockStateProperties.DUSTED, 0), 3);
    }

    private int completionState() { return f_276531_ == 0 ? 0 : f_276531_ < 3 ? 1 : f_276531_ < 6 ? 2 : 3; }

    private void finish(ServerLevel server) {
        if (!f_276563_.m_41619_()) {
            Direction face = hitDirection == null ? Direction.UP : hitDirection;
            Vec3 at = Vec3.m_82512_(f_58858_).m_82520_(face.m_122429_() * 0.6, face.m_122430_() * 0.6, face.m_122431_() * 0.6);
            server.m_7967_(new ItemEntity(server, at.f_82479_, at.f_82480_, at.f_82481_, f_276563_.m_41777_()));
            f_276563_ = ItemStack.f_41583_;
        }
        // Minecraft turns a block that is not a BrushableBlock into air and fires a level event
        // for the completion effects; this stub leaves such a block as it is and plays no effect.
        Block turnsInto = m_58900_().m_60734_() instanceof BrushableBlock brushable ? brushable.getTurnsInto() : null;
        if (turnsInto != null) server.m_7731_(f_58858_, turnsInto.m_49966_(), 3);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("LootTable")) {
            f_276466_ = new ResourceLocation(tag.m_128461_("LootTable"));
            lootTableSeed = tag.m_128454_("LootTableSeed");
        } else if (tag.m_128441_("item")) {
            f_276563_ = ItemStack.m_41712_(tag.m_128469_("item"));
        }
        hitDirection = tag.m_128441_("hit_direction") ? Direction.values()[tag.m_128451_("hit_direction")] : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_276466_ != null) {
            tag.m_128359_("LootTable", f_276466_.toString());
            if (lootTableSeed != 0L) tag.m_128356_("LootTableSeed", lootTableSeed);
        } else if (!f_276563_.m_41619_()) {
            tag.m_128365_("item", f_276563_.m_41739_(new CompoundTag()));
        }
        if (hitDirection != null) tag.m_128405_("hit_direction", hitDirection.ordinal());
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        if (hitDirection != null) tag.m_128405_("hit_direction", hitDirection.ordinal());
        if (!f_276563_.m_41619_()) tag.m_128365_("item", f_276563_.m_41739_(new CompoundTag()));
        return tag;
    }
}
