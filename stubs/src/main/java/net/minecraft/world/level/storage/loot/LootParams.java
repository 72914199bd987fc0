// Stand-in for Minecraft net.minecraft.world.level.storage.loot.LootParams (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level and named parameters one loot roll is given. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level; this.params = Map.copyOf(params);
    }

    /** getLevel */
    public ServerLevel m_287258_() { return level; }
    /** hasParam */
    public boolean m_287249_(LootContextParam<?> param) { return params.containsKey(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) { params.put(param, value); return this; }

        /** create: fails when a parameter the set requires is missing */
        public LootParams m_287235_(LootContextParamSet set) {
            for (LootContextParam<?> required : set.m_81394_())
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required loot parameter " + required);
            return new LootParams(level, params);
        }
    }
}
