// Stand-in for the host's renderer (Minecraft 1.20.1): a vertex buffer object; uploads and draws, with the model-view
// matrix they were given, are recorded.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer {
    private static VertexBuffer bound;

    private BufferBuilder.RenderedBuffer uploaded;

    public VertexBuffer(Usage usage) {
    }

    public enum Usage {
        STATIC, DYNAMIC
    }

    /** bind. */
    public void m_85921_() {
        bound = this;
    }

    /** unbind. */
    public static void m_85931_() {
        bound = null;
    }

    /** upload: the bound buffer takes the built vertices. */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (bound != this) {
            throw new IllegalStateException("Vertex buffer is not bound");
        }
        this.uploaded = buffer;
    }

    /** drawWithShader. */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (bound != this) {
            throw new IllegalStateException("Vertex buffer is not bound");
        }
        if (this.uploaded != null) {
            RenderSystem.recordDraw(this.uploaded, shader, new Matrix4f(modelView));
        }
    }
}
