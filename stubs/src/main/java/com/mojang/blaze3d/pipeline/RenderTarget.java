// Stand-in for the host (Minecraft 1.20.1): the main render target; Forge adds the stencil switch.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void enableStencil() {
    }
}
