package me.jellysquid.mods.sodium.client.render;

import net.minecraft.client.renderer.LevelRenderer;

/**
 * The renderer's side of the host's level renderer: section rebuilds are handed to the host's
 * dirty-section tracking.
 */
public class SodiumWorldRenderer {
    private final LevelRenderer levelRenderer;

    public SodiumWorldRenderer(LevelRenderer levelRenderer) {
        this.levelRenderer = levelRenderer;
    }

    /**
     * Marks the section at the given section coordinates for a rebuild. The host rebuilds dirty
     * sections in its own order, so the importance flag needs no separate queue.
     */
    public void scheduleRebuildForChunk(int x, int y, int z, boolean important) {
        this.levelRenderer.m_109770_(x, y, z);
    }
}
