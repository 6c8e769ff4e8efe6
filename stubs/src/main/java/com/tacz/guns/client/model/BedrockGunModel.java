// Stand-in for the gun mod: a gun model with its root part, the current gun and attachments, and
// delegated renderers run after the model's own parts.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BedrockGunModel {
    public final BedrockPart root = new BedrockPart();
    private final EnumMap<AttachmentType, ItemStack> currentAttachmentItem = new EnumMap<>(AttachmentType.class);
    private final List<IFunctionalRenderer> delegateRenderers = new ArrayList<>();
    private ItemStack currentGunItem = ItemStack.f_41583_;

    public EnumMap<AttachmentType, ItemStack> getCurrentAttachmentItem() {
        return this.currentAttachmentItem;
    }

    public ItemStack getCurrentGunItem() {
        return this.currentGunItem;
    }

    /** Takes the gun and looks up what is attached to it, or built in, for each type. */
    public void setCurrentGunItem(ItemStack gunItem) {
        this.currentGunItem = gunItem;
        this.currentAttachmentItem.clear();
        IGun gun = IGun.getIGunOrNull(gunItem);
        if (gun == null) {
            return;
        }
        for (AttachmentType type : AttachmentType.values()) {
            ItemStack attachment = gun.getAttachment(gunItem, type);
            this.currentAttachmentItem.put(type, attachment.m_41619_() ? gun.getBuiltinAttachment(gunItem, type) : attachment);
        }
    }

    public void delegateRender(IFunctionalRenderer renderer) {
        this.delegateRenderers.add(renderer);
    }

    public void render(PoseStack poseStack, ItemDisplayContext transformType, VertexConsumer consumer, int light, int overlay) {
        this.delegateRenderers.clear();
        this.root.render(poseStack, transformType, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        for (IFunctionalRenderer renderer : this.delegateRenderers) {
            renderer.render(poseStack, consumer, transformType, light, overlay);
        }
    }
}
