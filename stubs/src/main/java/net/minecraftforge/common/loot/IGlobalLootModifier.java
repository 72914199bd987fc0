// Stand-in for Forge net.minecraftforge.common.loot.IGlobalLootModifier (not rebuilt here): only what the mod calls.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** The "conditions" array of a modifier JSON. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.fromJson(json -> {
        LootItemCondition[] conditions = new LootItemCondition[json.getAsJsonArray().size()];
        int i = 0;
        for (JsonElement element : json.getAsJsonArray()) conditions[i++] = LootItemCondition.fromJson(element.getAsJsonObject());
        return conditions;
    });

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
