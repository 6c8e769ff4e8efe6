/*
 * Fixed 36-byte vertex layout for models, with a writer that stores one vertex at a raw address;
 * FORMAT describes the same offsets, so BufferBuilderMixin.push can read back what write stores.
 */
package net.caffeinemc.mods.sodium.api.vertex.format.common;

import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

import org.lwjgl.system.MemoryUtil;

/**
 * Entity and item model vertices: position (3 floats), colour (ABGR), texture (2 floats), overlay,
 * light and packed normal.
 */
public final class ModelVertex {
    /**
     * Arguments after the stride are the offsets used by write: position 0, colour 12, texture 16,
     * overlay 24, light 28, normal 32.
     */
    public static final VertexFormatDescription FORMAT = new VertexFormatDescription(36, 0, 12, 16, 24, 28, 32);

    public static final int STRIDE = 36;

    private ModelVertex() {
    }

    /**
     * ptr must point at STRIDE writable bytes; nothing here checks the address.
     */
    public static void write(long ptr, float x, float y, float z, int color, float u, float v, int overlay, int light, int normal) {
        MemoryUtil.memPutFloat(ptr + 0, x);
        MemoryUtil.memPutFloat(ptr + 4, y);
        MemoryUtil.memPutFloat(ptr + 8, z);
        MemoryUtil.memPutInt(ptr + 12, color);
        MemoryUtil.memPutFloat(ptr + 16, u);
        MemoryUtil.memPutFloat(ptr + 20, v);
        MemoryUtil.memPutInt(ptr + 24, overlay);
        MemoryUtil.memPutInt(ptr + 28, light);
        MemoryUtil.memPutInt(ptr + 32, normal);
    }
}
