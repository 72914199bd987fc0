// Stand-in for Minecraft net.minecraft.util.Mth (not rebuilt here): only what the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp (float, double, int) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    /** lerp (float, double) */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** floor (double, float) */
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    /** sin, cos (radians) */
    public static float m_14031_(float r) { return (float) Math.sin(r); }
    public static float m_14089_(float r) { return (float) Math.cos(r); }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** wrapDegrees to [-180, 180) */
    public static float m_14177_(float d) { float w = d % 360.0F; if (w >= 180.0F) w -= 360.0F; if (w < -180.0F) w += 360.0F; return w; }
    /** rotLerp: lerp of angles in degrees along the short way */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
