// Stand-in for the gun mod: the laser beam of a laser attachment, along -Z from its part.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class BeamRenderer {
    public static void renderLaserBeam(PoseStack poseStack, VertexConsumer consumer, float length, float width, int color, boolean fadeOut) {
        stringVertex(-length, width, consumer, poseStack.m_85850_(), color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, fadeOut);
    }

    private static void stringVertex(float z, float width, VertexConsumer consumer, PoseStack.Pose pose, int r, int g, int b, boolean fadeOut) {
        float half = width / 2.0F;
        int endAlpha = fadeOut ? 0 : 255;
        float[][] corners = {{-half, 0}, {half, 0}, {0, -half}, {0, half}};
        for (int quad = 0; quad < 2; quad++) {
            float[] a = corners[quad * 2];
            float[] c = corners[quad * 2 + 1];
            consumer.m_252986_(pose.m_252922_(), a[0], a[1], 0.0F).m_6122_(r, g, b, 255).m_7421_(0, 0).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(pose.m_252922_(), c[0], c[1], 0.0F).m_6122_(r, g, b, 255).m_7421_(0, 1).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(pose.m_252922_(), c[0], c[1], z).m_6122_(r, g, b, endAlpha).m_7421_(1, 1).m_85969_(0xF000F0).m_5752_();
            consumer.m_252986_(pose.m_252922_(), a[0], a[1], z).m_6122_(r, g, b, endAlpha).m_7421_(1, 0).m_85969_(0xF000F0).m_5752_();
        }
    }
}
