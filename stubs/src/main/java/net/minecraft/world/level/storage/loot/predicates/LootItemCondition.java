// Stand-in for Minecraft net.minecraft.world.level.storage.loot.predicates.LootItemCondition (not rebuilt here): only what the mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** Reads one condition object; only "minecraft:random_chance" (chance) is known here. */
    static LootItemCondition fromJson(JsonObject json) {
        String type = json.get("condition").getAsString();
        if (type.equals("minecraft:random_chance") || type.equals("random_chance")) {
            float chance = json.get("chance").getAsFloat();
            return context -> context.m_230907_().m_188501_() < chance;
        }
        throw new IllegalArgumentException("Unknown loot condition " + type);
    }
}
