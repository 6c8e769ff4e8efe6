// Stand-in for the gun mod: a face of a cube.
package com.tacz.guns.client.model.bedrock;

import org.joml.Vector3f;

public class BedrockPolygon {
    public final BedrockVertex[] vertices;
    public final Vector3f normal;

    public BedrockPolygon(BedrockVertex[] vertices, Vector3f normal) {
        this.vertices = vertices;
        this.normal = normal;
    }

    /** The six faces of a box from (x, y, z), w by h by d sixteenths of a block, each mapped to the whole texture. */
    public static BedrockPolygon[] box(float x, float y, float z, float w, float h, float d) {
        float[][][] faces = {
                {{x, y, z}, {x + w, y, z}, {x + w, y + h, z}, {x, y + h, z}, {0, 0, -1}},
                {{x, y, z + d}, {x, y + h, z + d}, {x + w, y + h, z + d}, {x + w, y, z + d}, {0, 0, 1}},
                {{x, y, z}, {x, y + h, z}, {x, y + h, z + d}, {x, y, z + d}, {-1, 0, 0}},
                {{x + w, y, z}, {x + w, y, z + d}, {x + w, y + h, z + d}, {x + w, y + h, z}, {1, 0, 0}},
                {{x, y, z}, {x, y, z + d}, {x + w, y, z + d}, {x + w, y, z}, {0, -1, 0}},
                {{x, y + h, z}, {x + w, y + h, z}, {x + w, y + h, z + d}, {x, y + h, z + d}, {0, 1, 0}}};
        BedrockPolygon[] polygons = new BedrockPolygon[faces.length];
        for (int face = 0; face < faces.length; face++) {
            BedrockVertex[] vertices = new BedrockVertex[4];
            for (int corner = 0; corner < 4; corner++) {
                float[] p = faces[face][corner];
                vertices[corner] = new BedrockVertex(p[0], p[1], p[2], corner == 1 || corner == 2 ? 1 : 0, corner >= 2 ? 1 : 0);
            }
            float[] n = faces[face][4];
            polygons[face] = new BedrockPolygon(vertices, new Vector3f(n[0], n[1], n[2]));
        }
        return polygons;
    }

    /** Emits the face's vertices, transformed by the pose, into the consumer. */
    void compile(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer consumer, int light, int overlay,
                 float red, float green, float blue, float alpha) {
        Vector3f transformedNormal = pose.m_252943_().transform(new Vector3f(this.normal));
        for (BedrockVertex vertex : this.vertices) {
            org.joml.Vector4f position = pose.m_252922_().transform(new org.joml.Vector4f(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F, vertex.pos.z() / 16.0F, 1.0F));
            consumer.m_5954_(position.x(), position.y(), position.z(), red, green, blue, alpha, vertex.u, vertex.v, overlay, light,
                    transformedNormal.x(), transformedNormal.y(), transformedNormal.z());
        }
    }
}
