// Stand-in for Minecraft net.minecraft.sounds.SoundEvents (not rebuilt here): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla sound events the mod plays, registered as minecraft:<name>. Where the SRG field could not be
 * matched to its vanilla name here, the sound is registered as minecraft:unnamed/<srg field>.
 */
public final class SoundEvents {
    private SoundEvents() {}

    private static SoundEvent reg(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.m_262824_(id));
    }

    /** unnamed/f11667 */
    public static final SoundEvent f_11667_ = reg("unnamed/f11667");
    /** unnamed/f11668 */
    public static final SoundEvent f_11668_ = reg("unnamed/f11668");
    /** unnamed/f11671 */
    public static final SoundEvent f_11671_ = reg("unnamed/f11671");
    /** unnamed/f11677 */
    public static final SoundEvent f_11677_ = reg("unnamed/f11677");
    /** entity.blaze.hurt */
    public static final SoundEvent f_11704_ = reg("entity.blaze.hurt");
    /** entity.blaze.shoot */
    public static final SoundEvent f_11705_ = reg("entity.blaze.shoot");
    /** unnamed/f11713 */
    public static final SoundEvent f_11713_ = reg("unnamed/f11713");
    /** block.beacon.activate */
    public static final SoundEvent f_11736_ = reg("block.beacon.activate");
    /** unnamed/f11859 */
    public static final SoundEvent f_11859_ = reg("unnamed/f11859");
    /** entity.experience_orb.pickup */
    public static final SoundEvent f_11871_ = reg("entity.experience_orb.pickup");
    /** unnamed/f11874 */
    public static final SoundEvent f_11874_ = reg("unnamed/f11874");
    /** unnamed/f11908 */
    public static final SoundEvent f_11908_ = reg("unnamed/f11908");
    /** entity.generic.eat */
    public static final SoundEvent f_11913_ = reg("entity.generic.eat");
    /** block.fire.extinguish */
    public static final SoundEvent f_11937_ = reg("block.fire.extinguish");
    /** unnamed/f11998 */
    public static final SoundEvent f_11998_ = reg("unnamed/f11998");
    /** unnamed/f12009 */
    public static final SoundEvent f_12009_ = reg("unnamed/f12009");
    /** unnamed/f12018 */
    public static final SoundEvent f_12018_ = reg("unnamed/f12018");
    /** unnamed/f12032 */
    public static final SoundEvent f_12032_ = reg("unnamed/f12032");
    /** unnamed/f12058 */
    public static final SoundEvent f_12058_ = reg("unnamed/f12058");
    /** entity.player.levelup */
    public static final SoundEvent f_12275_ = reg("entity.player.levelup");
    /** entity.player.attack.crit */
    public static final SoundEvent f_12313_ = reg("entity.player.attack.crit");
    /** entity.player.attack.knockback */
    public static final SoundEvent f_12314_ = reg("entity.player.attack.knockback");
    /** entity.player.attack.strong */
    public static final SoundEvent f_12316_ = reg("entity.player.attack.strong");
    /** entity.player.attack.sweep */
    public static final SoundEvent f_12317_ = reg("entity.player.attack.sweep");
    /** unnamed/f12346 */
    public static final SoundEvent f_12346_ = reg("unnamed/f12346");
    /** unnamed/f12347 */
    public static final SoundEvent f_12347_ = reg("unnamed/f12347");
    /** unnamed/f12376 */
    public static final SoundEvent f_12376_ = reg("unnamed/f12376");
    /** unnamed/f12442 */
    public static final SoundEvent f_12442_ = reg("unnamed/f12442");
    /** unnamed/f12446 */
    public static final SoundEvent f_12446_ = reg("unnamed/f12446");
    /** unnamed/f12447 */
    public static final SoundEvent f_12447_ = reg("unnamed/f12447");
    /** unnamed/f12513 */
    public static final SoundEvent f_12513_ = reg("unnamed/f12513");
    /** unnamed/f12514 */
    public static final SoundEvent f_12514_ = reg("unnamed/f12514");
    /** unnamed/f12555 */
    public static final SoundEvent f_12555_ = reg("unnamed/f12555");
    /** unnamed/f12601 */
    public static final SoundEvent f_12601_ = reg("unnamed/f12601");
    /** unnamed/f12630 */
    public static final SoundEvent f_12630_ = reg("unnamed/f12630");
    /** unnamed/f144050 */
    public static final SoundEvent f_144050_ = reg("unnamed/f144050");
    /** unnamed/f144053 */
    public static final SoundEvent f_144053_ = reg("unnamed/f144053");
    /** unnamed/f144054 */
    public static final SoundEvent f_144054_ = reg("unnamed/f144054");
    /** unnamed/f144108 */
    public static final SoundEvent f_144108_ = reg("unnamed/f144108");
    /** unnamed/f144110 */
    public static final SoundEvent f_144110_ = reg("unnamed/f144110");
    /** unnamed/f144209 */
    public static final SoundEvent f_144209_ = reg("unnamed/f144209");
    /** unnamed/f144219 */
    public static final SoundEvent f_144219_ = reg("unnamed/f144219");
    /** unnamed/f144221 */
    public static final SoundEvent f_144221_ = reg("unnamed/f144221");
    /** unnamed/f144222 */
    public static final SoundEvent f_144222_ = reg("unnamed/f144222");
    /** unnamed/f144238 */
    public static final SoundEvent f_144238_ = reg("unnamed/f144238");
    /** unnamed/f144241 */
    public static final SoundEvent f_144241_ = reg("unnamed/f144241");
    /** block.amethyst_block.break */
    public static final SoundEvent f_144242_ = reg("block.amethyst_block.break");
    /** block.amethyst_block.chime */
    public static final SoundEvent f_144243_ = reg("block.amethyst_block.chime");
    /** block.amethyst_block.hit */
    public static final SoundEvent f_144245_ = reg("block.amethyst_block.hit");
    /** unnamed/f215706 */
    public static final SoundEvent f_215706_ = reg("unnamed/f215706");
    /** unnamed/f215708 */
    public static final SoundEvent f_215708_ = reg("unnamed/f215708");
    /** unnamed/f215718 */
    public static final SoundEvent f_215718_ = reg("unnamed/f215718");
    /** item.brush.brushing.sand */
    public static final SoundEvent f_271174_ = reg("item.brush.brushing.sand");
    /** item.brush.brushing.sand.complete */
    public static final SoundEvent f_271452_ = reg("item.brush.brushing.sand.complete");
    /** unnamed/f276532 */
    public static final SoundEvent f_276532_ = reg("unnamed/f276532");
    /** a note block instrument sound, held as a registry holder */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(reg("unnamed/f12490"));
}
