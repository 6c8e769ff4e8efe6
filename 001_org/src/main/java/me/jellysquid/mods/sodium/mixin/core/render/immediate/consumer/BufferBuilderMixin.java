/*
 * Makes the host's buffer builder a VertexBufferWriter. push walks count vertices of stride bytes
 * from ptr and reads each element at the format's offset. It replays the elements through the
 * consumer's chained calls, then makes one more call per vertex before moving to the next. The
 * stack argument is not used.
 */
package me.jellysquid.mods.sodium.mixin.core.render.immediate.consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;

/**
 * Lets the host's buffer builder take whole vertices from native memory: each vertex is read in
 * the given format and written through the builder's own elements.
 */
@Mixin(BufferBuilder.class)
public abstract class BufferBuilderMixin implements VertexBufferWriter {
    @Override
    public void push(MemoryStack stack, long ptr, int count, VertexFormatDescription format) {
        VertexConsumer consumer = (VertexConsumer) this;
        for (int i = 0; i < count; i++) {
            // The long cast keeps index times stride from overflowing int before it is added to
            // the address.
            long vertex = ptr + (long) i * format.stride();
            long position = vertex + format.positionOffset();
            // Colour is ABGR with red in the lowest byte, so 0xFF0000FF unpacks below as r 255, g
            // 0, b 0, a 255.
            int color = MemoryUtil.memGetInt(vertex + format.colorOffset());
            long texture = vertex + format.textureOffset();
            int normal = MemoryUtil.memGetInt(vertex + format.normalOffset());

            // Normal bytes are signed: the byte cast turns 0x7F into 127, giving 1.0, and 0x81
            // into -127, giving -1.0; the unsigned shift for alpha needs no mask.
            consumer.m_5483_(MemoryUtil.memGetFloat(position), MemoryUtil.memGetFloat(position + 4), MemoryUtil.memGetFloat(position + 8))
                    .m_6122_(color & 0xFF, color >>> 8 & 0xFF, color >>> 16 & 0xFF, color >>> 24)
                    .m_7421_(MemoryUtil.memGetFloat(texture), MemoryUtil.memGetFloat(texture + 4))
                    .m_86008_(MemoryUtil.memGetInt(vertex + format.overlayOffset()))
                    .m_85969_(MemoryUtil.memGetInt(vertex + format.lightOffset()))
                    .m_5601_((byte) normal / 127.0f, (byte) (normal >> 8) / 127.0f, (byte) (normal >> 16) / 127.0f);
            consumer.m_5752_();
        }
    }
}
