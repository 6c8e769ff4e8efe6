// Stand-in for the host (Minecraft 1.20.1): a block state with its light emission.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final int lightEmission;

    public BlockState(Block block, int lightEmission) {
        this.block = block;
        this.lightEmission = lightEmission;
    }

    /** getLightEmission. */
    public int m_60791_() {
        return this.lightEmission;
    }

    /** is(block). */
    public boolean m_60713_(Block block) {
        return this.block == block;
    }
}
