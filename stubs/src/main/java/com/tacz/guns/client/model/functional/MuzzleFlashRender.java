// Stand-in for the gun mod: the muzzle flash drawn at its part.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.IFunctionalRenderer;

import net.minecraft.world.item.ItemDisplayContext;

public class MuzzleFlashRender implements IFunctionalRenderer {
    @Override
    public void render(PoseStack poseStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int light, int overlay) {
    }
}
