/*
 * Server-side entry for using the skill in one of a weapon's active slots. tryActivateSkill checks
 * the player, that the exact held stack is the designated weapon, the slot index, that WeaponData
 * deems the skill usable and that its cooldown is not running, then builds multipliers and
 * dispatches by skill id to the wooden, stone, iron, gold, diamond or netherite activator. Every
 * successful activation ends in finishActivation, which notifies DiamondSwordReactiveSkills;
 * netherite skills update NetheriteSwordState first. An unrecognised id returns false with no
 * notifications.
 */
package com.example.resonantedge.weapon.skill;

import com.example.resonantedge.weapon.core.WeaponData;
import com.example.resonantedge.weapon.skill.diamond.DiamondSwordActiveSkills;
import com.example.resonantedge.weapon.skill.diamond.DiamondSwordReactiveSkills;
import com.example.resonantedge.weapon.skill.gold.GoldSwordActiveSkills;
import com.example.resonantedge.weapon.skill.iron.IronSwordActiveSkills;
import com.example.resonantedge.weapon.skill.netherite.NetheriteSwordActiveSkills;
import com.example.resonantedge.weapon.skill.netherite.NetheriteSwordState;
import com.example.resonantedge.weapon.skill.stone.StoneSwordActiveSkills;
import com.example.resonantedge.weapon.skill.wooden.WoodenSwordActiveSkills;
import com.example.resonantedge.weapon.slot.WeaponSlotManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class WeaponActiveSkillHandler {

    private WeaponActiveSkillHandler() {
    }

    public static boolean tryActivateSkill(
            ServerPlayer player,
            ItemStack weapon,
            WeaponData data,
            int slotIndex
    ) {
        // Null arguments or a stack for which m_41619_ is true end the attempt at once.
        if (player == null || weapon == null || weapon.m_41619_() || data == null) {
            return false;
        }

        // Uses reference equality: the passed stack must be the very object WeaponSlotManager
        // returns, not a matching copy.
        if (!WeaponSlotManager.isDesignatedWeaponHeld(player)
                || weapon != WeaponSlotManager.getWeapon(player)) {
            return false;
        }

        // Bounds against the active slot count; reactive and passive slots are never activated
        // through this path.
        if (slotIndex < 0 || slotIndex >= data.getSkillLoadout().getMaxActiveSlots()) {
            return false;
        }

        String skillId = data.getSkillLoadout().getSkillAt(SkillSlotType.ACTIVE, slotIndex);
        // An empty slot, or a skill for which hasEquippedUsableSkill is false, stops here.
        if (skillId == null || !data.hasEquippedUsableSkill(skillId)) {
            return false;
        }

        // This method only checks the cooldown; it sets none itself.
        if (SkillCooldownPersistence.isOnCooldown(player, skillId)) {
            return false;
        }

        // Both multipliers are scaled by the current resonance factor; a quality multiplier of
        // 1.075 with a factor of 1.2 reaches the activator as 1.29.
        double qualityMult = data.getUsableSkillQualityMultiplier(skillId);
        double effectMult = data.getUsableSkillEffectMultiplier(skillId);
        double resonanceMult = DiamondSwordReactiveSkills.getCurrentResonanceMultiplier(player);
        qualityMult *= resonanceMult;
        effectMult *= resonanceMult;

        // Wooden sword skills take the effect multiplier, and self_destructing_wood alone also
        // receives the weapon stack. Each branch returns through finishActivation so a success
        // still notifies the diamond reactive skills.
        if (skillId.equals("leaf_tornado")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateLeafTornado(player, effectMult)
            );
        }

        if (skillId.equals("rooted")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateRooted(player, effectMult)
            );
        }

        if (skillId.equals("tree_slayer")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateTreeSlayer(player, effectMult)
            );
        }

        if (skillId.equals("self_destructing_wood")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateSelfDestructingWood(player, weapon, effectMult)
            );
        }

        if (skillId.equals("conductive_vines")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateConductiveVines(player, effectMult)
            );
        }

        if (skillId.equals("rose_shackles")) {
            return finishActivation(
                    player,
                    data,
                    WoodenSwordActiveSkills.activateRoseShackles(player, effectMult)
            );
        }

        // Stone sword skills, dispatched the same way with the effect multiplier.
        if (skillId.equals("rock_breaker")) {
            return finishActivation(
                    player,
                    data,
                    StoneSwordActiveSkills.activateRockBreaker(player, effectMult)
            );
        }

        if (skillId.equals("rockfall")) {
            return finishActivation(
                    player,
                    data,
                    StoneSwordActiveSkills.activateRockfall(player, effectMult)
            );
        }

        if (skillId.equals("earth_stomp")) {
            return finishActivation(
                    player,
                    data,
                    StoneSwordActiveSkills.activateEarthStomp(player, effectMult)
            );
        }

        if (skillId.equals("crust_cleaver")) {
            return finishActivation(
                    player,
                    data,
                    StoneSwordActiveSkills.activateCrustCleaver(player, effectMult)
            );
        }

        // Iron sword skills, also on the effect multiplier.
        if (skillId.equals("armor_break_slash")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateArmorBreakSlash(player, effectMult)
            );
        }

        if (skillId.equals("iron_wall_stance")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateIronWallStance(player, effectMult)
            );
        }

        if (skillId.equals("guard_break")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateGuardBreak(player, effectMult)
            );
        }

        if (skillId.equals("triple_iron")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateTripleIron(player, effectMult)
            );
        }

        if (skillId.equals("horizontal_sweep")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateHorizontalSweep(player, effectMult)
            );
        }

        if (skillId.equals("sharpen")) {
            return finishActivation(
                    player,
                    data,
                    IronSwordActiveSkills.activateSharpen(player, effectMult)
            );
        }

        // Gold sword skills, the last group that uses the effect multiplier and returns inside its
        // own branch.
        if (skillId.equals("golden_law")) {
            return finishActivation(
                    player,
                    data,
                    GoldSwordActiveSkills.activateGoldenLaw(player, effectMult)
            );
        }

        if (skillId.equals("wealth_strike")) {
            return finishActivation(
                    player,
                    data,
                    GoldSwordActiveSkills.activateWealthStrike(player, effectMult)
            );
        }

        if (skillId.equals("foresight_investment")) {
            return finishActivation(
                    player,
                    data,
                    GoldSwordActiveSkills.activateForesightInvestment(player, effectMult)
            );
        }

        if (skillId.equals("jackpot")) {
            return finishActivation(
                    player,
                    data,
                    GoldSwordActiveSkills.activateJackpot(player, effectMult)
            );
        }

        if (skillId.equals("taxation")) {
            return finishActivation(
                    player,
                    data,
                    GoldSwordActiveSkills.activateTaxation(player, effectMult)
            );
        }

        // Diamond and Netherite skills scale with the quality multiplier instead of the effect multiplier.
        boolean activated;

        // Diamond ids set activated and fall through to finishActivation after the netherite
        // block.
        if (skillId.equals("crystal_flash")) {
            activated = DiamondSwordActiveSkills.activateCrystalFlash(player, qualityMult);
        } else if (skillId.equals("prism_slash")) {
            activated = DiamondSwordActiveSkills.activatePrismSlash(player, qualityMult);
        } else if (skillId.equals("reflective_crystal")) {
            activated = DiamondSwordActiveSkills.activateReflectiveCrystal(player, qualityMult);
        } else if (skillId.equals("resonance_slash")) {
            activated = DiamondSwordActiveSkills.activateResonanceSlash(player, qualityMult);
        } else if (skillId.equals("crystal_stack_burst")) {
            activated = DiamondSwordActiveSkills.activateCrystalStackBurst(player, qualityMult);
        } else if (skillId.equals("light_path")) {
            activated = DiamondSwordActiveSkills.activateLightPath(player, qualityMult);
        } else {
            // Any id not matched above is tried as a netherite skill; if it is none of these
            // eight, false is returned before any notification.
            boolean netheriteActivated;

            if (skillId.equals("flame_slash")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateFlameSlash(player, qualityMult);
            } else if (skillId.equals("molten_sever")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateMoltenSever(player, qualityMult);
            } else if (skillId.equals("geothermal")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateGeothermal(player, qualityMult);
            } else if (skillId.equals("blazing_charge")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateBlazingCharge(player, qualityMult);
            } else if (skillId.equals("inferno_cloak")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateInfernoCloak(player, qualityMult);
            } else if (skillId.equals("ruin_blade")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateRuinBlade(player, qualityMult);
            } else if (skillId.equals("terminus")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateTerminus(player, qualityMult);
            } else if (skillId.equals("inferno_release")) {
                netheriteActivated = NetheriteSwordActiveSkills.activateInfernoRelease(player, qualityMult);
            } else {
                return false;
            }

            // Netherite state updates only on success and before finishActivation, so it runs
            // ahead of the diamond reactive notification.
            if (netheriteActivated) {
                NetheriteSwordState.onNetheriteSkillUsed(player, data);
            }

            return finishActivation(player, data, netheriteActivated);
        }

        return finishActivation(player, data, activated);
    }

    /**
     * A true result notifies DiamondSwordReactiveSkills with the same WeaponData, a false one
     * triggers nothing; either way the flag is returned unchanged.
     */
    private static boolean finishActivation(ServerPlayer player, WeaponData data, boolean activated) {
        if (activated) {
            DiamondSwordReactiveSkills.onActiveSkillActivated(player, data);
        }
        return activated;
    }
}
