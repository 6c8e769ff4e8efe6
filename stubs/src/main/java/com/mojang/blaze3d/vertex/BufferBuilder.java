// Stand-in for the host's renderer (Minecraft 1.20.1): builds vertices element by element and records them,
// so a run can read back what was drawn. No OpenGL calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public List<Vertex> vertices = new ArrayList<>();
    private Vertex building = new Vertex();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85815_;

    /** What end() hands on: the mode, format and vertices built since begin(). */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
    }

    /** begin. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // Calling begin again without end just starts over here, whereas the host builder throws
        // when it is already building.
        this.mode = mode;
        this.format = format;
        this.vertices = new ArrayList<>();
        this.building = new Vertex();
    }

    /** end. */
    public RenderedBuffer m_231175_() {
        RenderedBuffer buffer = new RenderedBuffer(this.mode, this.format, this.vertices);
        this.vertices = new ArrayList<>();
        return buffer;
    }


    public static final class Vertex {
        public double x;
        public double y;
        public double z;
        public int red = 255;
        public int green = 255;
        public int blue = 255;
        public int alpha = 255;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;

        @Override
        public String toString() {
            return String.format("(%.3f, %.3f, %.3f) rgba(%d,%d,%d,%d) uv(%.3f,%.3f) light %X normal(%.2f,%.2f,%.2f)",
                    this.x, this.y, this.z, this.red, this.green, this.blue, this.alpha, this.u, this.v, this.light,
                    this.normalX, this.normalY, this.normalZ);
        }
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.building.x = x;
        this.building.y = y;
        this.building.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        this.building.red = red;
        this.building.green = green;
        this.building.blue = blue;
        this.building.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.building.u = u;
        this.building.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        this.building.overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        this.building.light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.building.normalX = x;
        this.building.normalY = y;
        this.building.normalZ = z;
        return this;
    }

    @Override
    public void m_5752_() {
        // The vertex is stored with whatever elements were set and defaults for the rest, while
        // the host builder fails when a vertex's elements are not all filled.
        this.vertices.add(this.building);
        this.building = new Vertex();
    }
}
