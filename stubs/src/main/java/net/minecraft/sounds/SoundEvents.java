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

    /**
     * Every sound here becomes a 16-block variable-range event, and the unnamed/ ids are not sound
     * names in Minecraft, so a lookup by a vanilla id will not find those two.
     */
    private static SoundEvent reg(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.m_262824_(id));
    }

    /** block.anvil.hit */
    public static final SoundEvent f_11667_ = reg("block.anvil.hit");
    /** block.anvil.land */
    public static final SoundEvent f_11668_ = reg("block.anvil.land");
    /** block.anvil.use */
    public static final SoundEvent f_11671_ = reg("block.anvil.use");
    /** item.armor.equip_iron */
    public static final SoundEvent f_11677_ = reg("item.armor.equip_iron");
    /** entity.blaze.hurt */
    public static final SoundEvent f_11704_ = reg("entity.blaze.hurt");
    /** entity.blaze.shoot */
    public static final SoundEvent f_11705_ = reg("entity.blaze.shoot");
    /** item.book.page_turn */
    public static final SoundEvent f_11713_ = reg("item.book.page_turn");
    /** block.beacon.activate */
    public static final SoundEvent f_11736_ = reg("block.beacon.activate");
    /** block.end_portal_frame.fill */
    public static final SoundEvent f_11859_ = reg("block.end_portal_frame.fill");
    /** entity.experience_orb.pickup */
    public static final SoundEvent f_11871_ = reg("entity.experience_orb.pickup");
    /** item.firecharge.use */
    public static final SoundEvent f_11874_ = reg("item.firecharge.use");
    /** entity.generic.big_fall */
    public static final SoundEvent f_11908_ = reg("entity.generic.big_fall");
    /** entity.generic.explode */
    public static final SoundEvent f_11913_ = reg("entity.generic.explode");
    /** block.fire.extinguish */
    public static final SoundEvent f_11937_ = reg("block.fire.extinguish");
    /** block.grindstone.use */
    public static final SoundEvent f_11998_ = reg("block.grindstone.use");
    /** entity.iron_golem.repair */
    public static final SoundEvent f_12009_ = reg("entity.iron_golem.repair");
    /** entity.item.break */
    public static final SoundEvent f_12018_ = reg("entity.item.break");
    /** block.lava.pop */
    public static final SoundEvent f_12032_ = reg("block.lava.pop");
    /** entity.iron_golem.damage */
    public static final SoundEvent f_12058_ = reg("entity.iron_golem.damage");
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
    /** item.shield.block */
    public static final SoundEvent f_12346_ = reg("item.shield.block");
    /** item.shield.break */
    public static final SoundEvent f_12347_ = reg("item.shield.break");
    /** block.respawn_anchor.charge */
    public static final SoundEvent f_12376_ = reg("block.respawn_anchor.charge");
    /** block.stone.break */
    public static final SoundEvent f_12442_ = reg("block.stone.break");
    /** block.stone.hit */
    public static final SoundEvent f_12446_ = reg("block.stone.hit");
    /** block.stone.place */
    public static final SoundEvent f_12447_ = reg("block.stone.place");
    /** item.totem.use */
    public static final SoundEvent f_12513_ = reg("item.totem.use");
    /** item.trident.hit */
    public static final SoundEvent f_12514_ = reg("item.trident.hit");
    /** entity.wither.break_block */
    public static final SoundEvent f_12555_ = reg("entity.wither.break_block");
    /** entity.zombie.break_wooden_door */
    public static final SoundEvent f_12601_ = reg("entity.zombie.break_wooden_door");
    /** block.wood.break */
    public static final SoundEvent f_12630_ = reg("block.wood.break");
    /** block.amethyst_cluster.break */
    public static final SoundEvent f_144050_ = reg("block.amethyst_cluster.break");
    /** block.amethyst_cluster.place */
    public static final SoundEvent f_144053_ = reg("block.amethyst_cluster.place");
    /** block.amethyst_cluster.step */
    public static final SoundEvent f_144054_ = reg("block.amethyst_cluster.step");
    /** block.deepslate.break */
    public static final SoundEvent f_144108_ = reg("block.deepslate.break");
    /** block.deepslate.hit */
    public static final SoundEvent f_144110_ = reg("block.deepslate.hit");
    /** block.rooted_dirt.place */
    public static final SoundEvent f_144209_ = reg("block.rooted_dirt.place");
    /** block.spore_blossom.break */
    public static final SoundEvent f_144219_ = reg("block.spore_blossom.break");
    /** block.spore_blossom.hit */
    public static final SoundEvent f_144221_ = reg("block.spore_blossom.hit");
    /** block.spore_blossom.place */
    public static final SoundEvent f_144222_ = reg("block.spore_blossom.place");
    /** block.vine.break */
    public static final SoundEvent f_144238_ = reg("block.vine.break");
    /** block.vine.place */
    public static final SoundEvent f_144241_ = reg("block.vine.place");
    /** block.amethyst_block.break */
    public static final SoundEvent f_144242_ = reg("block.amethyst_block.break");
    /** block.amethyst_block.chime */
    public static final SoundEvent f_144243_ = reg("block.amethyst_block.chime");
    /** block.amethyst_block.hit */
    public static final SoundEvent f_144245_ = reg("block.amethyst_block.hit");
    /** block.mangrove_roots.place */
    public static final SoundEvent f_215706_ = reg("block.mangrove_roots.place");
    /** unnamed/f215708 */
    public static final SoundEvent f_215708_ = reg("unnamed/f215708");
    /** unnamed/f215718 */
    public static final SoundEvent f_215718_ = reg("unnamed/f215718");
    /** item.brush.brushing.sand */
    public static final SoundEvent f_271174_ = reg("item.brush.brushing.sand");
    /** item.brush.brushing.sand.complete */
    public static final SoundEvent f_271452_ = reg("item.brush.brushing.sand.complete");
    /** block.amethyst_block.resonate */
    public static final SoundEvent f_276532_ = reg("block.amethyst_block.resonate");
    /** ui.button.click, held as a registry holder (a Holder.Reference in 1.20.1) */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(reg("ui.button.click"));
}
