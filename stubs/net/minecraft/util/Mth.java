// Stand-in for net.minecraft.util.Mth (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.util;

public class Mth {
    private Mth() {
    }

    /** sin(radians) */
    public static float m_14031_(float radians) {
        // Exact Math.sin; Minecraft uses a 65536-entry lookup table, so values differ slightly.
        return (float) Math.sin(radians);
    }

    /** cos(radians) */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    /** sqrt */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** floor: the largest int not above value. */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end), double */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerp(delta, start, end), float */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** rotLerp(delta, start, end): degrees, along the shorter way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** wrapDegrees: the same angle within [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
