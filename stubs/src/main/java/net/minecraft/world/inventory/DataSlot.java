// Stand-in for Minecraft net.minecraft.world.inventory.DataSlot (not rebuilt here): only what the mod calls.
package net.minecraft.world.inventory;

/** One int a menu keeps in step between server and client. */
public abstract class DataSlot {
    private int prevValue;

    /** standalone: a slot holding its own value */
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;
            @Override public int m_6501_() { return value; }
            @Override public void m_6422_(int value) { this.value = value; }
        };
    }

    /** get */
    public abstract int m_6501_();
    /** set */
    public abstract void m_6422_(int value);

    /** checkAndClearUpdateFlag: true when the value changed since the last check */
    public boolean m_39409_() {
        int value = m_6501_();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}
