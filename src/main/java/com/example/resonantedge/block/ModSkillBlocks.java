/*
 * Registers one block, the spore blossom, from a RegisterEvent handler on the mod bus and keeps
 * the instance in a public static field that other code reads after registration.
 */
package com.example.resonantedge.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * 技能方块层(ModSkillBlocks),通过 RegisterEvent 在 MOD 总线上注册方块。
 */
@Mod.EventBusSubscriber(modid = "resonantedge", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModSkillBlocks {

    /** 息壤聚花(healing_spore_blossom)。 */
    public static Block HEALING_SPORE_BLOSSOM;

    private ModSkillBlocks() {
    }

    /**
     * 注册事件(MOD 总线)——方块走原版 BLOCK 注册表,id 为
     * "resonantedge:healing_spore_blossom"。无碰撞、非实心渲染、不可破坏且极高抗爆。
     */
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // The handler fires for every registry, and the key passed here limits the callback to one
        // registry. HEALING_SPORE_BLOSSOM therefore stays null until that registry's event
        // arrives.
        event.register(Registries.f_256747_, helper -> {
            HEALING_SPORE_BLOSSOM = new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60910_()
                    .m_60955_()
                    .m_60913_(-1.0F, 3.6E06F));
            // Building the Block inside the callback ties creation to registration time. The id
            // must stay stable because saved worlds refer to blocks by it.
            helper.register(ResourceLocation.fromNamespaceAndPath("resonantedge", "healing_spore_blossom"),
                    HEALING_SPORE_BLOSSOM);
        });
    }
}
