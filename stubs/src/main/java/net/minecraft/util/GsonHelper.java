// Stand-in for Minecraft net.minecraft.util.GsonHelper (not rebuilt here): only what the mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    /** getAsString(object, key): required string member */
    public static String m_13906_(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        return e.getAsString();
    }
    /** getAsInt(object, key, default) */
    public static int m_13824_(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        if (e == null) return def;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + e);
        return e.getAsInt();
    }
}
