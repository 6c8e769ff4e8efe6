// Stand-in for the host (Minecraft 1.20.1): the math helpers the mods call.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static float m_144920_(float from, float to, float delta) {
        return from + delta * (to - from);
    }

    /** frac. */
    public static double m_14185_(double value) {
        return value - Math.floor(value);
    }

    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }
}
