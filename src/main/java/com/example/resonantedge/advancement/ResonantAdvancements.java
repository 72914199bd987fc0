/*
 * Awards an advancement from the resonantedge namespace to a server player by path, passing the
 * criterion name "earned".
 */
package com.example.resonantedge.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ResonantAdvancements {
    private ResonantAdvancements() {
    }

    public static void award(ServerPlayer player, String advancementPath) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(
                ResourceLocation.fromNamespaceAndPath("resonantedge", advancementPath)
        );

        // A path with no loaded advancement is skipped without error, so callers need not check
        // that the id exists.
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "earned");
        }
    }
}
