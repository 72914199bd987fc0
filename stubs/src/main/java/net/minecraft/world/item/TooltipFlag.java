// Stand-in for Minecraft net.minecraft.world.item.TooltipFlag (not rebuilt here): only what the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();

    /** NORMAL, ADVANCED */
    TooltipFlag.Default f_256752_ = Default.f_256752_, f_256730_ = Default.f_256730_;

    /** Default(advanced, creative) */
    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        /** NORMAL, ADVANCED */
        public static final Default f_256752_ = new Default(false, false), f_256730_ = new Default(true, false);
        @Override public boolean m_7050_() { return advanced; }
        /** asCreative */
        public Default m_257777_() { return new Default(advanced, true); }
    }
}
