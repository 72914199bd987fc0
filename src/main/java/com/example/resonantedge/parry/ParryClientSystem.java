package com.example.resonantedge.parry;

import com.example.resonantedge.parry.client.JustParryHud;
import com.example.resonantedge.parry.client.ParryAnimationController;
import com.example.resonantedge.parry.client.ParryFirstPersonEffectHud;
import com.example.resonantedge.parry.client.ParryVfxController;
import com.example.resonantedge.sound.ModSounds;
import com.example.resonantedge.weapon.network.StartParryPacket;
import com.example.resonantedge.weapon.network.WeaponNetwork;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/**
 * Client half of the parry: the key starts a local window and pose and asks the server for the
 * parry. The window mirrors ParryServerState's; the cooldown is the one the server fixed for the
 * last parry it started (times from Util.m_137550_()).
 */
public final class ParryClientSystem {
    /** The server's base cooldown until it reports one; skill reductions are applied there only. */
    private static long cooldownMs = 3000L;
    /** The sword is raised from idle to the parry pose over this span. */
    private static final long POSE_RAISE_MS = 100L;

    private static long parryStartTime = 0L;
    private static long cooldownStartTime = 0L;

    private ParryClientSystem() {
    }

    public static void startParry() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91080_ != null || !player.m_6084_() || player.m_5833_()) {
            return;
        }
        if (!ParryWeaponHelper.isValidParryWeapon(WeaponSlotManager.getWeapon(player)) || !isParryReady()) {
            return;
        }
        long now = Util.m_137550_();
        parryStartTime = now;
        cooldownStartTime = now;
        WeaponNetwork.CHANNEL.sendToServer(new StartParryPacket());
        ParryAnimationController.playParry();
    }

    public static boolean isParrying() {
        return parryStartTime != 0L && Util.m_137550_() - parryStartTime < ParryServerState.PARRY_DURATION_MS;
    }

    /** 0 at the start of the parry, 1 once the pose is reached; 0 when not parrying. */
    public static float getParryPoseProgress() {
        if (!isParrying()) {
            return 0.0F;
        }
        return Math.min(1.0F, (float) (Util.m_137550_() - parryStartTime) / POSE_RAISE_MS);
    }

    public static boolean isParryReady() {
        return getCooldownSeconds() <= 0.0D;
    }

    public static double getCooldownSeconds() {
        if (cooldownStartTime == 0L) {
            return 0.0D;
        }
        long remaining = cooldownMs - (Util.m_137550_() - cooldownStartTime);
        return Math.max(0L, remaining) / 1000.0D;
    }

    public static double getCooldownDurationSeconds() {
        return cooldownMs / 1000.0D;
    }

    /** The cooldown the server fixed for the parry it started (SyncParryCooldownPacket). */
    public static void onParryStarted(long serverCooldownMs) {
        cooldownMs = serverCooldownMs;
    }

    /** The server's verdict for an attack caught in the window. */
    public static void onParryResult(boolean just) {
        if (just) {
            JustParryHud.show();
            ParryVfxController.playJustParry();
            ParryFirstPersonEffectHud.playJustParry();
            return;
        }
        ParryVfxController.playNormalParry();
        ParryFirstPersonEffectHud.playNormalParry();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.PARRY.get(), 1.0F, 1.0F));
        }
    }
}
