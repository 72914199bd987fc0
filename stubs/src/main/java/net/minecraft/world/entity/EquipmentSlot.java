// Stand-in for Minecraft net.minecraft.world.entity.EquipmentSlot (not rebuilt here): only what the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0), OFFHAND(Type.HAND, 1), FEET(Type.ARMOR, 0), LEGS(Type.ARMOR, 1), CHEST(Type.ARMOR, 2), HEAD(Type.ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) { this.type = type; this.index = index; }

    /** getType */
    public Type m_20743_() { return type; }
    /** getIndex: within its type (armour: feet 0 .. head 3) */
    public int m_20749_() { return index; }
    /** isArmor */
    public boolean m_254934_() { return type == Type.ARMOR; }

    public enum Type { HAND, ARMOR }
}
