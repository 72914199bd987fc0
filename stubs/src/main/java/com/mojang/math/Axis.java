// Stand-in for Mojang com.mojang.math.Axis (not rebuilt here): only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving joml quaternions. */
@FunctionalInterface
public interface Axis {
    /** XP, YP, ZP */
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);
    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * (float) (Math.PI / 180.0)); }
}
