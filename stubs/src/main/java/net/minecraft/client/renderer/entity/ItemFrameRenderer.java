// Stand-in for the host (Minecraft 1.20.1): draws an item frame and the item in it with the given packed light.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.decoration.ItemFrame;

public class ItemFrameRenderer<T extends ItemFrame> extends EntityRenderer<T> {
    @Override
    public void m_7392_(T entity, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
    }
}
