/*
 * Names the three slot categories used by skills and loadouts.
 */
package com.example.resonantedge.weapon.skill;

public enum SkillSlotType {
    ACTIVE,
    REACTIVE,
    PASSIVE
}
