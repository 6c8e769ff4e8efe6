// Stand-in for the host (Minecraft 1.20.1): the level renderer; keeps the sections marked dirty and counts full reloads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    public final LongOpenHashSet dirtySections = new LongOpenHashSet();
    public int allChangedCount;
    public int framesRendered;

    /** renderLevel: each entity but the camera's is drawn. */
    public void m_109599_(PoseStack poseStack, float partialTick, long nanoTime, Camera camera) {
        this.framesRendered++;
        Minecraft minecraft = Minecraft.m_91087_();
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity != minecraft.f_91074_) {
                minecraft.entityRenderDispatcher.m_114384_(entity, partialTick);
            }
        }
    }

    /** getLightColor: the packed light a block face is drawn with. */
    public static int m_109541_(Level level, BlockPos pos) {
        return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
    }

    /** setSectionDirty. */
    public void m_109770_(int sectionX, int sectionY, int sectionZ) {
        this.dirtySections.add(SectionPos.m_123209_(sectionX, sectionY, sectionZ));
    }

    /** allChanged: every section is rebuilt. */
    public void m_109818_() {
        this.allChangedCount++;
        this.dirtySections.clear();
    }
}
