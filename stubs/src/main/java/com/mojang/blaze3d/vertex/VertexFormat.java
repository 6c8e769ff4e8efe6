// Stand-in for the host's renderer (Minecraft 1.20.1): a vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        DEBUG_LINES, QUADS
    }
}
