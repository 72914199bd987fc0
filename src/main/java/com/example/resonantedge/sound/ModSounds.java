/*
 * Declares the mod's sound events through one DeferredRegister in the resonantedge namespace. Each
 * entry registers a supplier that builds the SoundEvent from the same namespace and path as its
 * registry name. Nothing is created until SOUNDS has been registered with the mod event bus and
 * registration runs, and calling get() on a RegistryObject before that throws. Two private helpers
 * add a fixed trial_ or vault_ prefix so related entries share one naming scheme.
 */
package com.example.resonantedge.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Entries are queued in field order during static initialization, and all of them must be
     * queued before the register event fires, because adding to a DeferredRegister after that
     * point fails.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "resonantedge");

    /**
     * The registry name and the path in the supplier are the same string, so the sound's id
     * matches its registry key.
     */
    public static final RegistryObject<SoundEvent> PARRY_READY =
            SOUNDS.register("parry_ready",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "parry_ready")));
    public static final RegistryObject<SoundEvent> MASTERY_LEVEL_UP =
            SOUNDS.register("mastery_level_up",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "mastery_level_up")));

    /**
     * These initializers call helpers declared further down, which is legal for static methods.
     * They still depend on SOUNDS being initialized above them because static fields initialize in
     * textual order, and moving SOUNDS below them would make these calls hit a null. This one
     * expands to trial_ambient.
     */
    public static final RegistryObject<SoundEvent> TRIAL_AMBIENT = trialSound("ambient");
    public static final RegistryObject<SoundEvent> TRIAL_DETECT = trialSound("detect_player");
    public static final RegistryObject<SoundEvent> TRIAL_SPAWN = trialSound("spawn_mob");
    public static final RegistryObject<SoundEvent> TRIAL_OPEN = trialSound("open_shutter");
    public static final RegistryObject<SoundEvent> TRIAL_EJECT = trialSound("eject_item");
    public static final RegistryObject<SoundEvent> TRIAL_CLOSE = trialSound("close_shutter");

    /**
     * The vault helper gives registry names such as vault_activate and vault_insert_item_fail.
     */
    public static final RegistryObject<SoundEvent> VAULT_ACTIVATE = vaultSound("activate");
    public static final RegistryObject<SoundEvent> VAULT_AMBIENT = vaultSound("ambient");
    public static final RegistryObject<SoundEvent> VAULT_DEACTIVATE = vaultSound("deactivate");
    public static final RegistryObject<SoundEvent> VAULT_INSERT = vaultSound("insert_item");
    public static final RegistryObject<SoundEvent> VAULT_INSERT_FAIL = vaultSound("insert_item_fail");
    public static final RegistryObject<SoundEvent> VAULT_OPEN = vaultSound("open_shutter");
    public static final RegistryObject<SoundEvent> VAULT_CLOSE = vaultSound("close_shutter");
    public static final RegistryObject<SoundEvent> VAULT_EJECT = vaultSound("eject_item");
    public static final RegistryObject<SoundEvent> VAULT_REJECT = vaultSound("reject_rewarded_player");

    public static final RegistryObject<SoundEvent> RUNE_CACHE_OPEN =
            SOUNDS.register("rune_cache_open",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "rune_cache_open")));
    public static final RegistryObject<SoundEvent> RUNE_CACHE_CLOSE =
            SOUNDS.register("rune_cache_close",
                    () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "rune_cache_close")));

    /**
     * The supplier captures name and builds the id only when the registry calls it, not when the
     * field is initialized. The prefix is applied to both the registry name and the sound path, so
     * the two stay equal.
     */
    private static RegistryObject<SoundEvent> vaultSound(String name) {
        return SOUNDS.register("vault_" + name,
                () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "vault_" + name)));
    }

    private static RegistryObject<SoundEvent> trialSound(String name) {
        return SOUNDS.register("trial_" + name,
                () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "trial_" + name)));
    }

    /**
     * These entries come after the helper methods in the text but run in the same static
     * initialization, after the trial, vault and rune cache entries.
     */
    public static final RegistryObject<SoundEvent> LEAF_BURST = SOUNDS.register("leaf_burst",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "leaf_burst")));
    public static final RegistryObject<SoundEvent> PARRY = SOUNDS.register("parry",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "parry")));
    public static final RegistryObject<SoundEvent> JUST_PARRY = SOUNDS.register("just_parry",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("resonantedge", "just_parry")));

}
