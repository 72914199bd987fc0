// Stand-in for Minecraft net.minecraft.world.level.storage.loot.LootContext (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** One loot roll: its params, random and (Forge) the id of the table asked for. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    @Nullable private final ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params; this.random = random; this.queriedLootTableId = queriedLootTableId;
    }

    /** hasParam */
    public boolean m_78936_(LootContextParam<?> param) { return params.m_287249_(param); }
    /** getLevel */
    public ServerLevel m_78952_() { return params.m_287258_(); }
    /** getRandom */
    public RandomSource m_230907_() { return random; }

    @Nullable public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
