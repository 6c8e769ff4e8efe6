// Stand-in for the gun mod: a box cube of six faces (one UV box).
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class BedrockCubeBox implements BedrockCube {
    private final BedrockPolygon[] polygons;

    public BedrockCubeBox(BedrockPolygon[] polygons) {
        this.polygons = polygons;
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (BedrockPolygon polygon : this.polygons) {
            polygon.compile(pose, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
