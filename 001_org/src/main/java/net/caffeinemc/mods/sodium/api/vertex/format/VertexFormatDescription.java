package net.caffeinemc.mods.sodium.api.vertex.format;

/**
 * The layout of a vertex: its size in bytes and the byte offsets of its elements.
 */
public record VertexFormatDescription(int stride, int positionOffset, int colorOffset, int textureOffset, int overlayOffset,
                                      int lightOffset, int normalOffset) {
}
