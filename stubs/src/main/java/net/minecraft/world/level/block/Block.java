// Stand-in for the host (Minecraft 1.20.1): a block type with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(int lightEmission) {
        this.defaultState = new BlockState(this, lightEmission);
    }

    public BlockState m_49966_() {
        return this.defaultState;
    }
}
