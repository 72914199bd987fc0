/*
 * Defines the altar_unlock recipe type and serializer, whose recipes tie a skill id to a catalyst
 * ingredient and a minimum stack count. The overrides taking a container or a width and height all
 * return false, and the two ItemStack overrides return the same constant stack, so a stack is
 * checked through accepts instead. register must receive the event bus so the deferred type and
 * serializer registrations exist before TYPE or SERIALIZER are read. The nested Serializer reads
 * recipes from JSON and from the network and writes them back.
 */
package com.example.resonantedge.weapon.skill;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public record AltarUnlockRecipe(ResourceLocation id, String skill, Ingredient catalyst, int count) implements Recipe<Container> {
    private static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "resonantedge");
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "resonantedge");
    /**
     * Both the type and the serializer are registered under the same path, altar_unlock.
     */
    public static final RegistryObject<RecipeType<AltarUnlockRecipe>> TYPE = TYPES.register("altar_unlock", () -> new RecipeType<>() {});
    public static final RegistryObject<RecipeSerializer<AltarUnlockRecipe>> SERIALIZER = SERIALIZERS.register("altar_unlock", Serializer::new);
    public static void register(IEventBus bus) { TYPES.register(bus); SERIALIZERS.register(bus); }
    /**
     * True only when the stack matches the catalyst and holds at least count items; with a count
     * of 4, a matching stack of 3 is rejected.
     */
    public boolean accepts(ItemStack stack) { return catalyst.test(stack) && stack.m_41613_() >= count; }
    @Override public boolean m_5818_(Container container, Level level) { return false; }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return ItemStack.f_41583_; }
    @Override public boolean m_8004_(int width, int height) { return false; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER.get(); }
    @Override public RecipeType<?> m_6671_() { return TYPE.get(); }
    @Override public boolean m_5598_() { return true; }
    @Override public NonNullList<Ingredient> m_7527_() { return NonNullList.m_122783_(Ingredient.f_43901_, catalyst); }
    public static final class Serializer implements RecipeSerializer<AltarUnlockRecipe> {
        @Override public AltarUnlockRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // count defaults to 1 when absent and must lie in 1..64; any other value aborts
            // loading this recipe with an exception.
            int count = GsonHelper.m_13824_(json, "count", 1);
            if (count < 1 || count > 64) throw new IllegalArgumentException("Catalyst count must be 1..64");
            // skill and catalyst are both required fields read from the JSON object.
            return new AltarUnlockRecipe(id, GsonHelper.m_13906_(json, "skill"), Ingredient.m_43917_(json.get("catalyst")), count);
        }
        @Override public AltarUnlockRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads skill, catalyst, then count, the same order the method below writes them;
            // changing one side without the other misaligns the buffer.
            return new AltarUnlockRecipe(id, buffer.m_130277_(), Ingredient.m_43940_(buffer), buffer.m_130242_());
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, AltarUnlockRecipe recipe) {
            buffer.m_130070_(recipe.skill);
            recipe.catalyst.m_43923_(buffer);
            buffer.m_130130_(recipe.count);
        }
    }
}
