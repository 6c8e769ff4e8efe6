/*
 * Draws the horizon as a grey circle of line segments in the horizontal frame from SkyRenderer,
 * and skips the draw while that frame is still null.
 */
package mod.lwhrvw.astrocraft.overlays;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import org.joml.Matrix4f;

/**
 * Overlays drawn in the horizontal frame: the horizon line.
 */
public class OverlayManager {
    /**
     * The number of straight pieces that approximate the circle; each adds two vertices, so 64
     * pieces write 128 vertices.
     */
    private static final int HORIZON_SEGMENTS = 64;

    public static void render() {
        Matrix4f horizontal = SkyRenderer.getHorizontalMatrix();
        if (horizontal == null) return;
        RenderSystem.setShader(RenderUtils.getPositionColorProgram());
        BufferBuilder bufferBuilder = RenderUtils.setupBuffer(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < HORIZON_SEGMENTS; i++) {
            // One segment per step around the horizon circle, at the sky's depth.
            double a0 = 2 * Math.PI * i / HORIZON_SEGMENTS;
            // On the last step i + 1 equals HORIZON_SEGMENTS, so a1 is 2π and the final segment
            // ends where the first begins, which closes the circle. For example, i = 0 spans 0 to
            // about 0.098 radians.
            double a1 = 2 * Math.PI * (i + 1) / HORIZON_SEGMENTS;
            bufferBuilder.m_252986_(horizontal, SkyRenderer.DEPTH * (float) Math.cos(a0), 0, SkyRenderer.DEPTH * (float) Math.sin(a0)).m_85950_(0.5f, 0.5f, 0.5f, 1.0f);
            RenderUtils.nextVertex(bufferBuilder);
            bufferBuilder.m_252986_(horizontal, SkyRenderer.DEPTH * (float) Math.cos(a1), 0, SkyRenderer.DEPTH * (float) Math.sin(a1)).m_85950_(0.5f, 0.5f, 0.5f, 1.0f);
            RenderUtils.nextVertex(bufferBuilder);
        }
        BufferUploader.m_231202_(bufferBuilder.m_231175_());
    }
}
