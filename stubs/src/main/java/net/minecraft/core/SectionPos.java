// Stand-in for the host (Minecraft 1.20.1): 16-block section coordinates packed into a long as the host packs them.
package net.minecraft.core;

import net.minecraft.util.Mth;

public final class SectionPos {
    private SectionPos() {
    }

    /** asLong: x and z in 22 bits each, y in 20. */
    public static long m_123209_(int x, int y, int z) {
        return ((long) (x & 0x3FFFFF) << 42) | ((long) (y & 0xFFFFF)) | ((long) (z & 0x3FFFFF) << 20);
    }

    public static int m_123213_(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int m_123225_(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int m_123230_(long packed) {
        return (int) (packed << 22 >> 42);
    }

    /** posToSectionCoord for a world coordinate. */
    public static int m_235865_(double coordinate) {
        return Mth.m_14107_(coordinate) >> 4;
    }
}
