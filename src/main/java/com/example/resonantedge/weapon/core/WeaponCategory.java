/*
 * Lists the categories a weapon type can belong to.
 */
package com.example.resonantedge.weapon.core;

public enum WeaponCategory {
    SWORD,
    HEAVY,
    SPEAR,
    KATANA,
    DAGGER,
    GREAT_SWORD,
    PROJECTILE,
    BOOMERANG
}
