// Stand-in for the host (Minecraft 1.20.1): a GLFW monitor with its position and current mode.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

/**
 * Getters read GLFW live; the host caches mode and position on refresh.
 */
public final class Monitor {
    private final long handle;

    public Monitor(long handle) {
        this.handle = handle;
    }

    public VideoMode m_84950_() {
        GLFWVidMode mode = GLFW.glfwGetVideoMode(this.handle);
        return new VideoMode(mode.width(), mode.height());
    }

    public int m_84951_() {
        int[] x = new int[1];
        GLFW.glfwGetMonitorPos(this.handle, x, new int[1]);
        return x[0];
    }

    public int m_84952_() {
        int[] y = new int[1];
        GLFW.glfwGetMonitorPos(this.handle, new int[1], y);
        return y[0];
    }

    public long m_84953_() {
        return this.handle;
    }
}
