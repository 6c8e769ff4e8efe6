// Stand-in for the host (Minecraft 1.20.1): a level with its dimension and stored block and sky light.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(new ResourceLocation("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    private final int skyLight = 15;
    private long dayTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return this.dimension;
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Always 15 for sky and 0 for block light, as nothing fills the map; Minecraft asks its
        // light engine.
        return layer == LightLayer.SKY ? this.skyLight : this.blockLight.getOrDefault(pos, 0);
    }

    public long m_46468_() {
        return this.dayTime;
    }

    public void m_104752_(long dayTime) {
        this.dayTime = dayTime;
    }
}
