// Stand-in for the gun mod: a box cube of six faces (one UV box).
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public class BedrockCubeBox implements BedrockCube {
    private final BedrockPolygon[] polygons;

    public BedrockCubeBox(BedrockPolygon[] polygons) {
        this.polygons = polygons;
    }

    /** A box from (x, y, z), w by h by d sixteenths of a block, its faces mapped to the whole texture. */
    public static BedrockCubeBox of(float x, float y, float z, float w, float h, float d) {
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
        return new BedrockCubeBox(polygons);
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (BedrockPolygon polygon : this.polygons) {
            polygon.compile(pose, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
