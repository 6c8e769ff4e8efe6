/*
 * At the head of the item entity renderer's render method, the packed light argument is replaced.
 * Every later use of that argument in the method then sees the value the dynamic light manager
 * derives from the entity, its item stack and the original light.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.world.entity.item.ItemEntity;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * A dropped item's model is drawn at least as bright as the item's own light.
 */
@Mixin(ItemEntityRenderer.class)
public class ItemEntityRendererMixin {
    /**
     * The full descriptor pins the render overload taking an ItemEntity, and argsOnly limits the
     * match to the method's single int parameter.
     */
    @ModifyVariable(method = "m_7392_(Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), argsOnly = true)
    private int embeddium$applyItemLight(int packedLight, ItemEntity entity, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        return DynamicLightManager.getInstance().applyRenderedItemLight(entity, entity.m_32055_(), packedLight);
    }
}
