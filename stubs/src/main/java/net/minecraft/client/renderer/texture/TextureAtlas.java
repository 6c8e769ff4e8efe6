// Stand-in for the host (Minecraft 1.20.1): a texture atlas; each tick advances its animated sprites one frame.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
    public int animationFrames;

    /** cycleAnimationFrames. */
    public void m_276090_() {
        this.animationFrames++;
    }
}
