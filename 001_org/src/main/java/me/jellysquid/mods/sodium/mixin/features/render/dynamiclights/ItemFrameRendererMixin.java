/*
 * At the head of the item frame renderer's render method, the packed light argument is swapped for
 * the manager's result for the frame, its held stack and the original light. Everything the method
 * draws with that argument then uses the new value.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.world.entity.decoration.ItemFrame;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The item in an item frame is drawn at least as bright as its own light.
 */
@Mixin(ItemFrameRenderer.class)
public class ItemFrameRendererMixin {
    /**
     * The descriptor selects the overload taking an ItemFrame; with argsOnly and one int
     * parameter, no ordinal is needed to find the light value.
     */
    @ModifyVariable(method = "m_7392_(Lnet/minecraft/world/entity/decoration/ItemFrame;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), argsOnly = true)
    private int embeddium$applyItemLight(int packedLight, ItemFrame entity, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        return DynamicLightManager.getInstance().applyRenderedItemLight(entity, entity.m_31822_(), packedLight);
    }
}
