// Stand-in for the host (Minecraft 1.20.1): renders entities; an entity is drawn with the packed light at its position,
// a dropped item and an item frame through their renderers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** The packed light each entity was last drawn with, by entity id. */
    public final Map<Integer, Integer> drawnLight = new HashMap<>();
    public final ItemEntityRenderer itemEntityRenderer = new ItemEntityRenderer();
    public final ItemFrameRenderer<ItemFrame> itemFrameRenderer = new ItemFrameRenderer<>();

    /** getPackedLightCoords. */
    public int m_114394_(Entity entity, float partialTick) {
        BlockPos pos = BlockPos.m_274446_(new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()));
        return LightTexture.m_109885_(entity.m_9236_().m_45517_(LightLayer.BLOCK, pos), entity.m_9236_().m_45517_(LightLayer.SKY, pos));
    }

    /** render. */
    public void m_114384_(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        int packedLight = this.m_114394_(entity, partialTick);
        this.drawnLight.put(entity.m_19879_(), packedLight);
        if (entity instanceof ItemEntity item) {
            this.itemEntityRenderer.m_7392_(item, 0.0F, partialTick, poseStack, buffers, packedLight);
        } else if (entity instanceof ItemFrame frame) {
            this.itemFrameRenderer.m_7392_(frame, 0.0F, partialTick, poseStack, buffers, packedLight);
        }
    }
}
