// Stand-in for Minecraft net.minecraft.server.PlayerAdvancements (not rebuilt here): only what the mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress, by advancement id. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.m_138327_(), id -> {
            AdvancementProgress p = new AdvancementProgress();
            p.m_8197_(advancement.m_138329_());
            return p;
        });
    }

    /** award: grants a criterion; true when it was newly granted */
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).m_8196_(criterion);
    }

    /** the player these belong to (readable) */
    public ServerPlayer player() { return player; }
}
