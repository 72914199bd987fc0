/*
 * Capability provider attached to each player. It owns one WeaponSlotCapability, hands it out
 * through a LazyOptional for WEAPON_SLOT, and delegates NBT saving and loading to that same
 * instance.
 */
package com.example.resonantedge.weapon.slot;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Attached to every player: holds its WeaponSlotCapability and saves it with the player.
 */
public final class WeaponSlotProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<WeaponSlotCapability> WEAPON_SLOT = CapabilityManager.get(new CapabilityToken<>() {});

    private final WeaponSlotCapability slot = new WeaponSlotCapability();
    /**
     * The optional always yields the same slot instance, so anything read or written through
     * getCapability shares state with serializeNBT and deserializeNBT.
     */
    private final LazyOptional<WeaponSlotCapability> optional = LazyOptional.of(() -> slot);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty optional, and the side is never consulted.
        return cap == WEAPON_SLOT ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return slot.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        slot.deserializeNBT(tag);
    }
}
