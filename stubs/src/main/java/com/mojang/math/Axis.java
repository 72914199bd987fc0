// Stand-in for Mojang com.mojang.math.Axis (not rebuilt here): only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis giving joml quaternions. */
@FunctionalInterface
public interface Axis {
    /** XN, XP, YN, YP, ZN, ZP */
    Axis f_252495_ = r -> new Quaternionf().rotationX(-r);
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    Axis f_252392_ = r -> new Quaternionf().rotationY(-r);
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    Axis f_252393_ = r -> new Quaternionf().rotationZ(-r);
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** of(vector) */
    static Axis m_253057_(Vector3f axis) { return r -> new Quaternionf().rotationAxis(r, axis); }

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);
    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * (float) (Math.PI / 180.0)); }
}
