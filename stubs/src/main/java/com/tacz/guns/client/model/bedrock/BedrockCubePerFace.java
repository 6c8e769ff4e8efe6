// Stand-in for the gun mod: a cube with per-face UVs; faces may be absent.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class BedrockCubePerFace implements BedrockCube {
    private final BedrockPolygon[] polygons;

    public BedrockCubePerFace(BedrockPolygon[] polygons) {
        this.polygons = polygons;
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (BedrockPolygon polygon : this.polygons) {
            if (polygon != null) {
                polygon.compile(pose, consumer, light, overlay, red, green, blue, alpha);
            }
        }
    }
}
