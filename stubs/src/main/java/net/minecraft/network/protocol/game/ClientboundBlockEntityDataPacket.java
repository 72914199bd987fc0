// Stand-in for Minecraft net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (not rebuilt here): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update tag (its getUpdateTag) for the client. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) { this.pos = pos; this.type = type; this.tag = tag; }

    /** create(blockEntity): takes the block entity's update tag now */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        CompoundTag tag = be.m_5995_();
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), tag.m_128456_() ? null : tag);
    }

    /** getTag: null when the update tag was empty */
    public CompoundTag m_131708_() { return tag; }
}
