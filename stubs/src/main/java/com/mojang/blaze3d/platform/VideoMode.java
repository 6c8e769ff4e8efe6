// Stand-in for the host (Minecraft 1.20.1): a monitor's video mode, read from GLFW.
package com.mojang.blaze3d.platform;

public final class VideoMode {
    private final int width;
    private final int height;

    public VideoMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85332_() {
        return this.width;
    }

    public int m_85335_() {
        return this.height;
    }
}
