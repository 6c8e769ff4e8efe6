// Stand-in for the gun mod: renders the attachment of one type on the gun, through the model's delegates.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class AttachmentRender implements IFunctionalRenderer {
    private static final BedrockCubeBox ATTACHMENT_MODEL = new BedrockCubeBox(BedrockPolygon.box(0, 0, 0, 2, 2, 4));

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

    /** Draws the attachment's model (the stand-in's one: a small box) at the pose, in a buffer of its own. */
    public static void renderAttachment(ItemStack attachmentItem, ItemStack gunItem, PoseStack poseStack, ItemDisplayContext transformType, int light, int overlay) {
        BufferBuilder builder = new BufferBuilder();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        // This draws the same box for every attachment type, since attachmentItem, gunItem and
        // transformType are never read; the gun mod instead looks up the model to draw from the
        // attachment item.
        ATTACHMENT_MODEL.compile(poseStack.m_85850_(), builder, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
