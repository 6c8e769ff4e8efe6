// Stand-in for the host (Minecraft 1.20.1): renders entities; an entity is drawn with the packed light at its position.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    /** The packed light each entity was last drawn with, by entity id. */
    public final Map<Integer, Integer> drawnLight = new HashMap<>();

    /** getPackedLightCoords. */
    public int m_114394_(Entity entity, float partialTick) {
        BlockPos pos = BlockPos.m_274446_(new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()));
        return LightTexture.m_109885_(entity.m_9236_().m_45517_(LightLayer.BLOCK, pos), entity.m_9236_().m_45517_(LightLayer.SKY, pos));
    }

    /** render. */
    public void m_114384_(Entity entity, float partialTick) {
        this.drawnLight.put(entity.m_19879_(), this.m_114394_(entity, partialTick));
    }
}
