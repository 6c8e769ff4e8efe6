/*
 * At the head of the item renderer's static render method, the first int argument is replaced with
 * the manager's result for the holding entity, the stack and the original light. Every model the
 * call draws then uses that value.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Item models are drawn at least as bright as the item's own light, where it may light its holder.
 */
@Mixin(ItemRenderer.class)
public class ItemRendererMixin {
    /**
     * ordinal 0 selects the first int argument, the packed light, when the method takes more than
     * one int.
     */
    @ModifyVariable(method = "m_269491_", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int embeddium$applyItemLight(int packedLight, LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                                         PoseStack poseStack, MultiBufferSource buffers, Level level) {
        return DynamicLightManager.getInstance().applyRenderedItemLight(entity, stack, packedLight);
    }
}
