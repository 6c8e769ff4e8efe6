// Stand-in for the host (Minecraft 1.20.1): draws a dropped item's model with the given packed light.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.item.ItemEntity;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    @Override
    public void m_7392_(ItemEntity entity, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
    }
}
