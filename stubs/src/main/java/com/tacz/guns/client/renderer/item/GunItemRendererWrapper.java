// Stand-in for the gun mod: renders the held gun's model in first person.
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.world.item.ItemDisplayContext;

public class GunItemRendererWrapper {
    private final BedrockGunModel model;

    public GunItemRendererWrapper(BedrockGunModel model) {
        this.model = model;
    }

    public void renderFirstPerson(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        this.model.render(poseStack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, consumer, light, overlay);
    }
}
