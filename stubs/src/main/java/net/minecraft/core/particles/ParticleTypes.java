// Stand-in for Minecraft net.minecraft.core.particles.ParticleTypes (not rebuilt here): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types, registered as minecraft:<name>; each field comment gives the name. */
public final class ParticleTypes {
    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T reg(String name, T type) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation("minecraft", name), type); }
    private static SimpleParticleType simple(String name) { return reg(name, new SimpleParticleType(false)); }

    /** block */
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("block", new ParticleType<>(false));
    /** item */
    public static final ParticleType<ItemParticleOption> f_123752_ = reg("item", new ParticleType<>(false));
    /** dust (readable: DustParticleOptions has no SRG use in the mod) */
    public static final ParticleType<DustParticleOptions> DUST = reg("dust", new ParticleType<>(false));
    /** flame */
    public static final SimpleParticleType f_123744_ = simple("flame");
    /** soul */
    public static final SimpleParticleType f_123746_ = simple("soul");
    /** flash */
    public static final SimpleParticleType f_123747_ = simple("flash");
    /** composter */
    public static final SimpleParticleType f_123749_ = simple("composter");
    /** large_smoke */
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    /** lava */
    public static final SimpleParticleType f_123756_ = simple("lava");
    /** poof */
    public static final SimpleParticleType f_123759_ = simple("poof");
    /** smoke */
    public static final SimpleParticleType f_123762_ = simple("smoke");
    /** sweep_attack */
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    /** witch */
    public static final SimpleParticleType f_123771_ = simple("witch");
    /** ash */
    public static final SimpleParticleType f_123783_ = simple("ash");
    /** cloud */
    public static final SimpleParticleType f_123796_ = simple("cloud");
    /** crit */
    public static final SimpleParticleType f_123797_ = simple("crit");
    /** enchanted_hit */
    public static final SimpleParticleType f_123808_ = simple("enchanted_hit");
    /** enchant */
    public static final SimpleParticleType f_123809_ = simple("enchant");
    /** end_rod */
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    /** glow */
    public static final SimpleParticleType f_175827_ = simple("glow");
    /** electric_spark */
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    /** spore_blossom_air */
    public static final SimpleParticleType f_175833_ = simple("spore_blossom_air");
    /** small_flame */
    public static final SimpleParticleType f_175834_ = simple("small_flame");
}
