/*
 * Lists the six vanilla sword types, each with a category and a lowercase id. Saved data refers to
 * a type by its constant name, not by this id, and inheritance is allowed only between types of
 * the same category.
 */
package com.example.resonantedge.weapon.core;

public enum WeaponType {
    WOODEN_SWORD(WeaponCategory.SWORD, "wooden_sword"),
    STONE_SWORD(WeaponCategory.SWORD, "stone_sword"),
    IRON_SWORD(WeaponCategory.SWORD, "iron_sword"),
    GOLDEN_SWORD(WeaponCategory.SWORD, "golden_sword"),
    DIAMOND_SWORD(WeaponCategory.SWORD, "diamond_sword"),
    NETHERITE_SWORD(WeaponCategory.SWORD, "netherite_sword");

    private final WeaponCategory category;
    private final String id;

    WeaponType(WeaponCategory category, String id) {
        this.category = category;
        this.id = id;
    }

    public WeaponCategory getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    /**
     * A null target gives false. All six constants are SWORD, so any type can inherit to any
     * other, including itself.
     */
    public boolean canInheritTo(WeaponType target) {
        if (target == null) {
            return false;
        }
        return this.category == target.category;
    }
}
