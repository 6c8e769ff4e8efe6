// Stand-in for the host (Minecraft 1.20.1): the main render target; Forge adds the stencil switch.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private boolean stencilEnabled;

    public void enableStencil() {
        this.stencilEnabled = true;
    }

    public boolean isStencilEnabled() {
        return this.stencilEnabled;
    }
}
