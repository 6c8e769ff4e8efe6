package net.caffeinemc.mods.sodium.api.util;

/**
 * Colours packed as 8-bit channels in ABGR order (red in the lowest byte), as vertex data holds them.
 */
public final class ColorABGR {
    private ColorABGR() {
    }

    public static int pack(int r, int g, int b, int a) {
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF);
    }

    /**
     * Channels in 0..1; out-of-range values wrap as their low byte does.
     */
    public static int pack(float r, float g, float b, float a) {
        return pack((int) (r * 255.0f), (int) (g * 255.0f), (int) (b * 255.0f), (int) (a * 255.0f));
    }
}
