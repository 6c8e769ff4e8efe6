// Stand-in for the gun mod: a model part with its transform, cubes and children.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

public class BedrockPart {
    public final ObjectList<BedrockCube> cubes = new ObjectArrayList<>();
    public final ObjectList<BedrockPart> children = new ObjectArrayList<>();
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public Quaternionf additionalQuaternion = new Quaternionf();
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;

    public void render(PoseStack poseStack, ItemDisplayContext transformType, VertexConsumer consumer, int light, int overlay,
                       float red, float green, float blue, float alpha) {
        if (!this.visible) {
            return;
        }
        poseStack.m_85836_();
        this.translateAndRotateAndScale(poseStack);
        this.compile(poseStack.m_85850_(), consumer, light, overlay, red, green, blue, alpha);
        for (BedrockPart child : this.children) {
            child.render(poseStack, transformType, consumer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public void translateAndRotateAndScale(PoseStack poseStack) {
        poseStack.m_252880_(this.offsetX, this.offsetY, this.offsetZ);
        poseStack.m_252880_(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.zRot != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZ(this.zRot));
        }
        if (this.yRot != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationY(this.yRot));
        }
        if (this.xRot != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationX(this.xRot));
        }
        poseStack.m_252781_(this.additionalQuaternion);
        poseStack.m_85841_(this.xScale, this.yScale, this.zScale);
    }

    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        for (BedrockCube cube : this.cubes) {
            cube.compile(pose, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
