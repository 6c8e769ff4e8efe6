// Stand-in for the gun mod: renders the attachment of one type on the gun, through the model's delegates.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.IFunctionalRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class AttachmentRender implements IFunctionalRenderer {
    /** What renderAttachment drew: the attachment item and the pose it was drawn at. */
    public static final List<String> RENDERED = new ArrayList<>();

    private final BedrockGunModel bedrockGunModel;
    private final AttachmentType type;

    public AttachmentRender(BedrockGunModel bedrockGunModel, AttachmentType type) {
        this.bedrockGunModel = bedrockGunModel;
        this.type = type;
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int light, int overlay) {
        ItemStack attachmentItem = this.bedrockGunModel.getCurrentAttachmentItem().get(this.type);
        if (attachmentItem == null || attachmentItem.m_41619_()) {
            return;
        }
        Matrix4f pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        ItemStack gunItem = this.bedrockGunModel.getCurrentGunItem();
        this.bedrockGunModel.delegateRender((stack, buffer, context, delegateLight, delegateOverlay) -> {
            PoseStack captured = new PoseStack();
            captured.m_85850_().m_252922_().set(pose);
            renderAttachment(attachmentItem, gunItem, captured, transformType, light, overlay);
        });
    }

    public static void renderAttachment(ItemStack attachmentItem, ItemStack gunItem, PoseStack poseStack, ItemDisplayContext transformType, int light, int overlay) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        RENDERED.add(attachmentItem + " on " + gunItem + " at " + pose.m30() + "," + pose.m31() + "," + pose.m32());
    }
}
