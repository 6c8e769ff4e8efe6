// Stand-in for the host (Minecraft 1.20.1): draws an entity with the given packed light, recorded by entity id.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
    public final Map<Integer, Integer> drawnLight = new HashMap<>();

    /** render. */
    public void m_7392_(T entity, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        this.drawnLight.put(entity.m_19879_(), packedLight);
    }
}
