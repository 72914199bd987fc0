// Stand-in for Minecraft net.minecraft.server.MinecraftServer (not rebuilt here): only what the mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The server: its levels (overworld, nether, end), player list, loot data; tickServer runs one tick. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final LootDataManager lootData = new LootDataManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final long seed;

    public MinecraftServer() { this(0L); }

    /** readable: a server whose world has this seed */
    public MinecraftServer(long seed) {
        this.seed = seed;
        for (ResourceKey<Level> key : java.util.List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) levels.put(key, new ServerLevel(this, key));
        this.playerList = new PlayerList(this);
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getLootData */
    public LootDataManager m_278653_() { return lootData; }
    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }
    /** the world seed (readable) */
    public long seed() { return seed; }

    /** readable: puts the player in the player list and into its level */
    public void addPlayer(ServerPlayer player) {
        playerList.add(player);
        player.m_284548_().m_7967_(player);
    }

    /** readable: one server tick — ServerTickEvent START, every level's tick, ServerTickEvent END */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }
}
