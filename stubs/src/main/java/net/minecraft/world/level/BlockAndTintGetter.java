// Stand-in for the host (Minecraft 1.20.1): what the level renderer reads a block's light from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter {
    /** getBrightness. */
    int m_45517_(LightLayer layer, BlockPos pos);
}
