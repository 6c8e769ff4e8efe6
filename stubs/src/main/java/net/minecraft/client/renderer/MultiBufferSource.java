// Stand-in for the host (Minecraft 1.20.1): the buffers a frame's entities and items are drawn into.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
    }
}
