package net.caffeinemc.mods.sodium.api.vertex.buffer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

import org.lwjgl.system.MemoryStack;

/**
 * A vertex consumer that takes whole vertices in bulk from native memory.
 */
public interface VertexBufferWriter {
    /**
     * The consumer as a writer, or null when it cannot take bulk vertices.
     */
    static VertexBufferWriter tryOf(VertexConsumer consumer) {
        return consumer instanceof VertexBufferWriter writer ? writer : null;
    }

    /**
     * Copies {@code count} vertices laid out as {@code format} from {@code ptr}.
     */
    void push(MemoryStack stack, long ptr, int count, VertexFormatDescription format);
}
