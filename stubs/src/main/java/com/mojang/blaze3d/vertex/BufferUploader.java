// Stand-in for the host's renderer (Minecraft 1.20.1): draws a built buffer at once with the current shader; recorded.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    /** drawWithShader. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        RenderSystem.recordDraw(buffer, null, null);
    }
}
