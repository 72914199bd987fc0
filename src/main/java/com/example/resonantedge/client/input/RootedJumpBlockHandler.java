/*
 * Clears the f_108572_ flag on each client movement input update while the entity's movementSpeed
 * attribute carries the modifier with the fixed UUID below. Otherwise the input passes through
 * unchanged.
 */
package com.example.resonantedge.client.input;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "resonantedge", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RootedJumpBlockHandler {
    private static final UUID ROOTED_SPEED_MODIFIER_UUID = UUID.fromString("34c3f329-84ec-4f29-b122-2c8d26295e62");

    private RootedJumpBlockHandler() {
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        AttributeInstance movementSpeed = event.getEntity().m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        // Presence is matched by UUID alone, so the modifier's amount and operation don't matter.
        // A null attribute instance also leaves the input untouched.
        if (movementSpeed.m_22111_(ROOTED_SPEED_MODIFIER_UUID) == null) {
            return;
        }
        event.getInput().f_108572_ = false;
    }
}
