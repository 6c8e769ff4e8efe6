package mod.lwhrvw.astrocraft.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.StarRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Computes the sky frames for each sky render, and draws the sky's objects and stars where the
 * vanilla stars would be drawn.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
    @Inject(method = "m_202423_", at = @At("HEAD"))
    private void astrocraft$calcPositionMatrices(PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera, boolean foggy, Runnable fogSetup, CallbackInfo ci) {
        SkyRenderer.calcPositionMatrices(poseStack);
    }

    @Redirect(method = "m_202423_", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/VertexBuffer;m_253207_(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/client/renderer/ShaderInstance;)V"))
    private void astrocraft$drawSky(VertexBuffer vanillaStars, Matrix4f viewMatrix, Matrix4f projection, ShaderInstance program) {
        // The vanilla star brightness stays the stars' shader color.
        float[] starColor = RenderSystem.getShaderColor().clone();
        SkyRenderer.renderMain();
        RenderSystem.setShaderColor(starColor[0], starColor[1], starColor[2], starColor[3]);
        // The star buffers hold catalogue positions, drawn in the sky's frame like the planets.
        StarRenderer.drawAll(SkyRenderer.getEquatorialMatrix(), projection, GameRenderer.m_172811_());
    }
}
