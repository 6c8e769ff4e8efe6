/*
 * Overwrites BeamRenderer.stringVertex so the beam is written through writeQuad as two quads along
 * opposite diagonals of its square cross-section, each stretching from depth 0 to z.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.functional.BeamRenderer;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(value = BeamRenderer.class, remap = false)
public class BeamRendererMixin {
    // Emits the beam as two crossed quads at full brightness.
    @Overwrite
    private static void stringVertex(float z, float width, VertexConsumer consumer, PoseStack.Pose pose, int r, int g, int b, boolean fadeOut) {
        // For a width of 0.1 the half-width is 0.05, so the first quad spans (-0.05,-0.05) to
        // (0.05,0.05) and the second spans (-0.05,0.05) to (0.05,-0.05), crossing on the beam
        // axis.
        float halfWidth = width / 2.0F;
        // With fadeOut the far end at depth z gets alpha 0 while the near end keeps 255, which
        // fades the beam along its length.
        int endAlpha = fadeOut ? 0 : 255;
        int light = LightTexture.m_109885_(15, 15);

        BeamRendererMixin.writeQuad(consumer, pose, -halfWidth, -halfWidth, halfWidth, halfWidth, z, r, g, b, endAlpha, light);
        BeamRendererMixin.writeQuad(consumer, pose, -halfWidth, halfWidth, halfWidth, -halfWidth, z, r, g, b, endAlpha, light);
    }

    private static void writeQuad(VertexConsumer consumer, PoseStack.Pose pose, float x1, float y1, float x2, float y2, float z, int r, int g, int b, int endAlpha, int light) {
        // The corners go around the quad: both near corners at depth 0 with alpha 255, then the
        // same corners at depth z with endAlpha, so texture u runs from 0 to 1 along the depth.
        consumer.m_252986_(pose.m_252922_(), x1, y1, 0.0F).m_6122_(r, g, b, 255).m_7421_(0.0F, 0.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose.m_252922_(), x2, y2, 0.0F).m_6122_(r, g, b, 255).m_7421_(0.0F, 1.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose.m_252922_(), x2, y2, z).m_6122_(r, g, b, endAlpha).m_7421_(1.0F, 1.0F).m_85969_(light).m_5752_();
        consumer.m_252986_(pose.m_252922_(), x1, y1, z).m_6122_(r, g, b, endAlpha).m_7421_(1.0F, 0.0F).m_85969_(light).m_5752_();
    }
}
