// Stand-in for Minecraft net.minecraft.advancements.Advancement (not rebuilt here): only what the mod calls.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import java.util.ArrayList;
import java.util.List;

/** An advancement: id, parent id and criterion requirements (all groups must have one criterion done). */
public class Advancement {
    private final ResourceLocation id;
    private final ResourceLocation parentId;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, ResourceLocation parentId, String[][] requirements) { this.id = id; this.parentId = parentId; this.requirements = requirements; }

    /** reads an advancement JSON file: criteria, optional requirements and parent (stand-in helper) */
    public static Advancement fromJson(ResourceLocation id, JsonObject json) {
        List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
        String[][] req;
        if (json.has("requirements")) {
            JsonArray groups = json.getAsJsonArray("requirements");
            req = new String[groups.size()][];
            for (int i = 0; i < req.length; i++) {
                JsonArray g = groups.get(i).getAsJsonArray();
                req[i] = new String[g.size()];
                for (int j = 0; j < g.size(); j++) req[i][j] = g.get(j).getAsString();
            }
        } else {
            req = new String[criteria.size()][];
            for (int i = 0; i < req.length; i++) req[i] = new String[]{criteria.get(i)};
        }
        JsonElement parent = json.get("parent");
        return new Advancement(id, parent == null ? null : new ResourceLocation(parent.getAsString()), req);
    }

    /** getId */
    public ResourceLocation m_138327_() { return id; }
    /** parent id or null (stand-in helper) */
    public ResourceLocation parentId() { return parentId; }
    /** getRequirements */
    public String[][] m_138329_() { return requirements; }
    @Override public String toString() { return "Advancement[" + id + "]"; }
}
