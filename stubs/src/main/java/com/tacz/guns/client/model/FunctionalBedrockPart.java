// Stand-in for the gun mod: a part whose drawing a functional renderer may take over.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.function.Function;

import net.minecraft.world.item.ItemDisplayContext;

public class FunctionalBedrockPart extends BedrockPart {
    public Function<BedrockPart, IFunctionalRenderer> functionalRenderer;

    @Override
    public void render(PoseStack poseStack, ItemDisplayContext transformType, VertexConsumer consumer, int light, int overlay,
                       float red, float green, float blue, float alpha) {
        IFunctionalRenderer renderer = this.functionalRenderer == null ? null : this.functionalRenderer.apply(this);
        if (renderer == null) {
            super.render(poseStack, transformType, consumer, light, overlay, red, green, blue, alpha);
            return;
        }
        poseStack.m_85836_();
        this.translateAndRotateAndScale(poseStack);
        renderer.render(poseStack, consumer, transformType, light, overlay);
        poseStack.m_85849_();
    }
}
