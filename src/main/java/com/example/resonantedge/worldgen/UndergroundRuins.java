/*
 * Declares deferred registers for the ruin structure types and their piece types in the
 * "resonantedge" namespace, for both the underground and the hanging nether variants. The
 * RegistryObject handles resolve only after register(bus) has attached both registers. The pieces
 * and structures call PIECE.get() and TYPE.get() when they are built.
 */
package com.example.resonantedge.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class UndergroundRuins {
    private static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "resonantedge");
    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "resonantedge");

    public static final RegistryObject<StructureType<UndergroundRuinStructure>> TYPE =
            TYPES.register("underground_ruin", () -> () -> UndergroundRuinStructure.CODEC);
    public static final RegistryObject<StructurePieceType> PIECE =
            PIECES.register("underground_ruin", () -> (StructurePieceType.StructureTemplateType) UndergroundRuinPiece::new);
    public static final RegistryObject<StructureType<HangingNetherStructure>> HANGING_TYPE =
            TYPES.register("hanging_nether_ruin", () -> () -> HangingNetherStructure.CODEC);
    public static final RegistryObject<StructurePieceType> HANGING_PIECE =
            PIECES.register("hanging_nether_ruin", () -> (StructurePieceType.StructureTemplateType) HangingNetherPiece::new);

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }

    /**
     * Holds only static registrations, so no instances are made.
     */
    private UndergroundRuins() {}
}
