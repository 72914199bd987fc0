package com.example.resonantedge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.core.WeaponManager;
import com.example.resonantedge.weapon.network.InteractWeaponSlotPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.StandInLoader;

/** The mod as the stand-in loader loads it (once per JVM), with the one player reset for each test. */
public final class TestWorld {
    private static long millis = 1_000_000L;

    static {
        Util.clock = () -> millis;
    }

    private TestWorld() {
    }

    /** Lets time pass on the host's millisecond clock (Util.m_137550_), which stands still otherwise. */
    public static void sleep(long ms) {
        millis += ms;
    }

    public static StandInLoader.Loaded world() {
        return StandInLoader.load();
    }

    public static ServerLevel level() {
        return world().level();
    }

    public static LocalPlayer clientPlayer() {
        return world().clientPlayer();
    }

    /**
     * The server player, reset: logged out and in again (the mod drops its per-player state), empty inventory, full
     * health, no absorption, effects, experience or damage frames, not sneaking, no saved data or messages, survival,
     * at the origin.
     */
    public static ServerPlayer player() {
        ServerPlayer player = world().player();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null, clientPlayer()));
        for (Player p : new Player[] {player, clientPlayer()}) {
            p.m_6915_();
            p.m_150109_().m_6211_();
            p.m_150109_().f_35977_ = 0;
            p.m_21219_();
            p.m_20260_(false);
            p.f_19802_ = 0;
            p.m_7911_(0.0F);
            p.f_36078_ = 0;
            p.m_21153_(p.m_21233_());
            p.m_150110_().f_35937_ = false;
            p.getPersistentData().m_128431_().clear();
            p.messages.clear();
            p.actionBarMessages.clear();
            p.m_6021_(0.5, 64, 0.5);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs server ticks, each followed by a client tick. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world().server().tickServer();
            Minecraft.m_91087_().tick();
        }
    }

    /**
     * A new sword with {@code skill} unlocked at quality 3 and equipped in loadout slot 0, put in hotbar slot 0 and
     * designated (InteractWeaponSlotPacket for slot 0).
     */
    public static ItemStack designatedSword(ServerPlayer player, Item sword, String skill) {
        ItemStack stack = new ItemStack(sword);
        WeaponData data = WeaponManager.getWeaponData(stack);
        data.loadSkillData(skill, true, false, 3);
        assertTrue(data.equipSkill(skill, 0));
        WeaponManager.saveWeaponData(stack, data);
        player.m_150109_().m_6836_(0, stack);
        WeaponNetwork.CHANNEL.sendToServer(new InteractWeaponSlotPacket(0, stack));
        return stack;
    }

    /** A zombie added to the level at the position, its base armour set to 0 if {@code noArmour}. */
    public static Zombie zombie(double x, double y, double z, boolean noArmour) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level());
        if (noArmour) {
            zombie.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        }
        zombie.m_6021_(x, y, z);
        level().m_7967_(zombie);
        return zombie;
    }
}
