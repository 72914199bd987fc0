// Stand-in for Minecraft net.minecraft.client.particle.ParticleEngine (not rebuilt here): only what the mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Creates particles through the provider registered for their type and keeps the live ones. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, SpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> live = new ArrayList<>();

    /** Readable: registers a ready provider (Forge's registerSpecial). */
    public <T extends ParticleOptions> void registerProvider(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Readable: registers a provider built over the type's sprite set (Forge's registerSpriteSet). */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        SpriteSet sprites = spriteSets.computeIfAbsent(type, t -> new Sprites(new ResourceLocation("standin", "particle_sprite_" + spriteSets.size())));
        providers.put(type, registration.m_107419_(sprites));
    }

    /** Readable: the provider registered for a type, or null. */
    @Nullable
    public ParticleProvider<?> getProvider(ParticleType<?> type) {
        return providers.get(type);
    }

    /** createParticle: builds the particle through its provider and adds it; null without a provider */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null) return null;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    /** add */
    public void m_107344_(Particle particle) {
        live.add(particle);
    }

    /** tick: ticks live particles and drops removed ones */
    public void m_107388_() {
        for (Particle p : new ArrayList<>(live)) {
            p.m_5989_();
        }
        live.removeIf(p -> !p.m_107276_());
    }

    /** Readable: live particles, for tests. */
    public List<Particle> particles() {
        return Collections.unmodifiableList(live);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** One placeholder sprite named after the particle type (no atlas here). */
    private static final class Sprites implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        Sprites(ResourceLocation id) {
            sprites.add(new TextureAtlasSprite(id));
        }

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(Math.min(sprites.size() - 1, age * (sprites.size() - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprites.get(random.m_188503_(sprites.size()));
        }
    }
}
