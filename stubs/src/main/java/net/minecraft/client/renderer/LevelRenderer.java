// Stand-in for the host (Minecraft 1.20.1): the level renderer; keeps the sections marked dirty and counts full reloads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Camera;
import net.minecraft.core.SectionPos;

public class LevelRenderer {
    public final LongOpenHashSet dirtySections = new LongOpenHashSet();
    public int allChangedCount;
    public int framesRendered;

    /** renderLevel. */
    public void m_109599_(PoseStack poseStack, float partialTick, long nanoTime, Camera camera) {
        this.framesRendered++;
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
