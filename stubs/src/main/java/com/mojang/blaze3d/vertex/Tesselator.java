// Stand-in for the host's renderer (Minecraft 1.20.1): holds the shared buffer builder.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return this.builder;
    }
}
