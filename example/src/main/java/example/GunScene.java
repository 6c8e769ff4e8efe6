package example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.BedrockVertex;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * The gun mod's part, run only when it is loaded: a gun model of two boxes rendered in first person.
 */
final class GunScene {
    private GunScene() {
    }

    static void renderGun() {
        BedrockGunModel model = new BedrockGunModel();
        model.root.cubes.add(new BedrockCubeBox(box(0, 0, 0, 2, 2, 12)));
        model.root.cubes.add(new BedrockCubeBox(box(0, -4, 2, 2, 4, 2)));
        model.setCurrentGunItem(ModernKineticGunItem.withAttachment(new ItemStack(new ModernKineticGunItem()), AttachmentType.SCOPE, "tacz:scope_1x"));

        BufferBuilder buffer = new BufferBuilder();
        new GunItemRendererWrapper(model).renderFirstPerson(new PoseStack(), buffer, LightTexture.m_109885_(15, 15), 0);
        System.out.println("Gun model: " + buffer.vertices.size() + " vertices in the buffer, first " + buffer.vertices.get(0));
    }

    private static BedrockPolygon[] box(float x, float y, float z, float w, float h, float d) {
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
}
