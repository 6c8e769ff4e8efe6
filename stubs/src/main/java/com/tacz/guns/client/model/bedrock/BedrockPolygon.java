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
