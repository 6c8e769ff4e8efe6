// Stand-in for the host's renderer (Minecraft 1.20.1): blend factors.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        DST_ALPHA, SRC_ALPHA, ZERO
    }

    public enum DestFactor {
        ONE, ZERO
    }
}
