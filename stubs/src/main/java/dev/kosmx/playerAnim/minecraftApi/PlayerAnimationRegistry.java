// Stand-in for PlayerAnimator dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry (not rebuilt here): only what the mod calls.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** Animations by id: registered ones, else assets/<ns>/player_animation/<path>.json on the classpath. */
public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    /** Readable: registers an animation under an id. */
    public static void register(ResourceLocation id, KeyframeAnimation animation) {
        ANIMATIONS.put(id, animation);
    }

    @Nullable
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load);
    }

    @Nullable
    private static KeyframeAnimation load(ResourceLocation id) {
        String path = "/assets/" + id.m_135827_() + "/player_animation/" + id.m_135815_() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getResourceAsStream(path)) {
            if (in == null) return null;
            // Only the timing fields are read, with defaults of begin 0, end 20 and stop equal to
            // end when a field is absent. The keyframes are not loaded, so unlike PlayerAnimator's
            // loaded animations, every animation from here leaves each part's transform unchanged.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject emote = root.has("emote") ? root.getAsJsonObject("emote") : root;
            int begin = emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0;
            int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : 20;
            int stop = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : end;
            boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
            return new KeyframeAnimation(begin, end, stop, loop);
        } catch (Exception e) {
            return null;
        }
    }
}
