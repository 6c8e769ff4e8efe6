/*
 * Adds two hooks to the level renderer. At the head of its level render method, a
 * SodiumWorldRenderer wrapping this renderer is passed to the dynamic light manager's update along
 * with the client's f_91073_ value. At the return of the static per-position light lookup, the
 * result is replaced by the manager's applyLight for that position. The wrapper gives the manager
 * a way to mark sections for rebuild.
 */
package me.jellysquid.mods.sodium.mixin.features.render.dynamiclights;

import com.mojang.blaze3d.vertex.PoseStack;

import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.joml.Matrix4f;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Updates the dynamic light sources once per rendered level frame, and adds their light to the
 * block light that terrain is drawn with.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
    @Unique
    private SodiumWorldRenderer embeddium$worldRenderer;

    @Inject(method = "m_109599_", at = @At("HEAD"))
    private void embeddium$updateDynamicLights(PoseStack poseStack, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera,
                                               GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection, CallbackInfo ci) {
        // Built on the first rendered frame and kept in this instance, so each later update
        // receives the same wrapper for this renderer.
        if (this.embeddium$worldRenderer == null) {
            this.embeddium$worldRenderer = new SodiumWorldRenderer((LevelRenderer) (Object) this);
        }
        DynamicLightManager.getInstance().update(Minecraft.m_91087_().f_91073_, this.embeddium$worldRenderer);
    }

    @Inject(method = "m_109541_", at = @At("RETURN"), cancellable = true)
    private static void embeddium$applyDynamicLight(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // The handler is static because the target is; the host's packed value goes in with the
        // block's x, y and z, and every caller of the lookup receives the manager's result.
        cir.setReturnValue(DynamicLightManager.getInstance().applyLight(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), cir.getReturnValueI()));
    }
}
