// Stand-in for Minecraft net.minecraft.advancements.AdvancementProgress (not rebuilt here): only what the mod calls.
package net.minecraft.advancements;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Granted criteria of one advancement for one player. */
public class AdvancementProgress {
    private String[][] requirements = new String[0][];
    private final Set<String> granted = new LinkedHashSet<>();

    /** update(requirements) */
    public void m_8197_(String[][] requirements) { this.requirements = requirements; }
    /** isDone: every requirement group has a granted criterion */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        return Arrays.stream(requirements).allMatch(g -> Arrays.stream(g).anyMatch(granted::contains));
    }
    /** grantProgress: true when newly granted */
    public boolean m_8196_(String criterion) {
        return Arrays.stream(requirements).anyMatch(g -> Arrays.asList(g).contains(criterion)) && granted.add(criterion);
    }
}
