// Stand-in for Minecraft net.minecraft.world.level.block.entity.BlockEntity (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/** Data attached to one block position: type, position, state, level; NBT save/load; Forge capabilities. */
public abstract class BlockEntity extends CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    /** level */
    @Nullable protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
        gatherCapabilities();
    }

    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }
    /** getBlockPos */
    public BlockPos m_58899_() { return f_58858_; }
    /** getBlockState */
    public BlockState m_58900_() { return blockState; }
    /** setBlockState */
    public void m_155250_(BlockState state) { this.blockState = state; }
    /** getLevel */
    @Nullable public Level m_58904_() { return f_58857_; }
    /** setLevel */
    public void m_142339_(Level level) { this.f_58857_ = level; }
    /** isRemoved */
    public boolean m_58901_() { return f_58859_; }
    /** setRemoved */
    public void m_7651_() { f_58859_ = true; invalidateCaps(); }
    /** clearRemoved */
    public void m_6339_() { f_58859_ = false; reviveCaps(); }
    /** setChanged: nothing is saved to disk here, so there is nothing to mark */
    public void m_6596_() {}

    /** load */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}

    /** saveWithoutMetadata */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        CompoundTag caps = serializeCaps();
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        return tag;
    }

    /** saveWithId */
    public CompoundTag m_187482_() {
        CompoundTag tag = m_187480_();
        ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id != null) tag.m_128359_("id", id.toString());
        return tag;
    }

    /** getUpdateTag: what the client gets on chunk load */
    public CompoundTag m_5995_() { return new CompoundTag(); }
    /** getUpdatePacket */
    @Nullable public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Forge-side name of getUpdatePacket, which the mod also overrides */
    @Nullable public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
    /** Forge: a block-entity data packet arrived on the client */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }
    /** Forge: the update tag arrived on the client */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
    /** Forge: called when the block entity joins a level */
    public void onLoad() {}
    /** Forge: free-form data kept with the block entity */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
