/*
 * At the head of the first-person render method, the packed light argument is replaced with the
 * manager's result for the local player. Everything that method draws with the argument then uses
 * that value.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The first-person hands are drawn with the player's own dynamic light.
 */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    /**
     * The trailing handler parameters capture the target's own arguments in order, which is how
     * the player reaches the manager.
     */
    @ModifyVariable(method = "m_109314_", at = @At("HEAD"), argsOnly = true)
    private int embeddium$applyFirstPersonLight(int packedLight, float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                                 LocalPlayer player) {
        return DynamicLightManager.getInstance().applyFirstPersonLight(player, packedLight);
    }
}
