// Stand-in for Minecraft net.minecraft.world.level.Level (not rebuilt here): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level held in memory: block states and block entities by position (air where nothing was set), the
 * entities added to it, game and day time, a random source, and a record of the sounds and level events
 * played in it (readable lists a test can read).
 */
public class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("the_end"));
    private static final int MIN_Y = -64, HEIGHT = 384;
    private static RecipeManager recipeManager;

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> lightSources = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;

    /** A sound played in this level (readable record). */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /** A block tick waiting to run on the server (readable record). */
    public record ScheduledTick(BlockPos pos, Block block, long dueTime) {}

    /** sounds played, oldest first */
    public final List<PlayedSound> sounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    @Override @Nullable public MinecraftServer m_7654_() { return null; }
    @Override public int m_141928_() { return HEIGHT; }
    @Override public int m_141937_() { return MIN_Y; }

    // ---- time, difficulty, shared services

    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** setDayTime (readable) */
    public void setDayTime(long time) { this.dayTime = time; }
    /** isDay: the first 13000 ticks of each 24000-tick day */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 13000L; }
    /** getDifficulty */
    public Difficulty m_46791_() { return difficulty; }
    /** setDifficulty (readable) */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(difficulty); }
    /** getRecipeManager: one manager shared by every level */
    public RecipeManager m_7465_() {
        synchronized (Level.class) {
            if (recipeManager == null) recipeManager = new RecipeManager();
            return recipeManager;
        }
    }

    // ---- blocks and block entities

    /** isLoaded: inside the build height */
    public boolean m_46805_(BlockPos pos) { return !m_151562_(pos.m_123342_()); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** setBlock: replaces the state, runs onRemove / onPlace on the server, creates or drops the block entity */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151562_(pos.m_123342_())) return false;
        pos = pos.m_7949_();
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        int light = state.m_60791_();
        if (light > 0) lightSources.put(key, light); else lightSources.remove(key);
        boolean sameBlock = old.m_60713_(state.m_60734_());
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
        else if (!sameBlock && old.m_155947_()) m_46747_(pos);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(key);
            if (be != null && sameBlock) be.m_155250_(state);
            else {
                if (be != null) m_46747_(pos);
                be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (be != null) m_151523_(be);
            }
        }
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    @Override @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos.m_121878_());
        return be == null || be.m_58901_() ? null : be;
    }

    /** setBlockEntity: puts it at its position and calls Forge's onLoad */
    public void m_151523_(BlockEntity be) {
        long key = be.m_58899_().m_121878_();
        BlockEntity old = blockEntities.put(key, be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        be.onLoad();
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }

    /** every non-air block set in this level (readable) */
    public void forEachBlock(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        for (Map.Entry<Long, BlockState> e : List.copyOf(blocks.entrySet())) action.accept(BlockPos.m_122022_(e.getKey()), e.getValue());
    }

    /** the block entities in this level (readable) */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    /** sendBlockUpdated: clients share this JVM, nothing to send */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /** updateNeighbourForOutputSignal: no redstone here */
    public void m_46717_(BlockPos pos, Block block) {}

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }

    /** getBrightness: block light falls off one per block from light-emitting blocks */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return LevelAccessor.super.m_45517_(layer, pos);
        int best = 0;
        for (Map.Entry<Long, Integer> e : lightSources.entrySet()) {
            BlockPos src = BlockPos.m_122022_(e.getKey());
            int d = Math.abs(src.m_123341_() - pos.m_123341_()) + Math.abs(src.m_123342_() - pos.m_123342_()) + Math.abs(src.m_123343_() - pos.m_123343_());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    // ---- entities

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps the entity out */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** drops entities that were removed (readable; the tick calls it) */
    protected void pruneRemovedEntities() {
        entities.removeIf(e -> {
            if (!e.m_213877_()) return false;
            entitiesById.remove(e.m_19879_(), e);
            entitiesByUuid.remove(e.m_20148_(), e);
            return true;
        });
    }

    /** the live entities (readable) */
    public List<Entity> entities() {
        List<Entity> live = new ArrayList<>();
        for (Entity e : entities) if (!e.m_213877_()) live.add(e);
        return live;
    }

    /** getEntity(id) */
    @Nullable public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    @Nullable protected Entity entityByUuid(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (!e.m_213877_() && type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !e.m_213877_()) out.add(p);
        return Collections.unmodifiableList(out);
    }

    /** getPlayerByUUID */
    @Nullable public Player m_46003_(UUID id) { return entityByUuid(id) instanceof Player p ? p : null; }

    // ---- ticking (readable helpers for ServerLevel.tick and ClientLevel.tick)

    /** ticks every live entity (players too), then drops the removed ones */
    protected void tickEntities() {
        for (Entity e : entities()) if (!e.m_213877_()) e.m_8119_();
        pruneRemovedEntities();
    }

    /** runs the ticker each block entity's block hands out */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock block)) continue;
            BlockEntityTicker<BlockEntity> ticker = block.m_142354_(this, be.m_58900_(), (BlockEntityType<BlockEntity>) be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), be.m_58900_(), be);
        }
    }

    // ---- sounds, particles, level events

    /** playSound at a block */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound at a point */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    /** playLocalSound: client-side sound at a point */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }

    /** playLocalSound at a block */
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /** addParticle: only the client level shows particles */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
