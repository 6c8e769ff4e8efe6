// Stand-in for the host (Minecraft 1.20.1): the game window, a real GLFW window with an OpenGL context
// (under Xvfb on a machine without a display), so window modes and swap intervals act for real.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private final long handle;
    private boolean fullscreen;
    private int swapInterval;

    public Window(int width, int height, String title) {
        GLFW.glfwSetErrorCallback((error, description) -> org.slf4j.LoggerFactory.getLogger("GLFW")
                .warn("GLFW error {}: {}", error, org.lwjgl.glfw.GLFWErrorCallback.getDescription(description)));
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not initialise (no display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        this.handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (this.handle == 0L) {
            throw new IllegalStateException("GLFW could not create the window");
        }
        GLFW.glfwMakeContextCurrent(this.handle);
    }

    public long m_85439_() {
        return this.handle;
    }

    public boolean m_85440_() {
        return this.fullscreen;
    }

    /** toggleFullScreen as the options apply it: exclusive fullscreen on the window's monitor, or back. */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen == this.fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        Monitor monitor = this.m_85450_();
        if (fullscreen && monitor != null) {
            VideoMode mode = monitor.m_84950_();
            GLFW.glfwSetWindowMonitor(this.handle, monitor.m_84953_(), 0, 0, mode.m_85332_(), mode.m_85335_(), GLFW.GLFW_DONT_CARE);
        } else {
            // Leaving fullscreen always gives 854 by 480 at 0,0 here, unlike the host window,
            // which goes back to the windowed position and size it saved.
            GLFW.glfwSetWindowMonitor(this.handle, 0L, 0, 0, 854, 480, GLFW.GLFW_DONT_CARE);
        }
    }

    /** findBestMonitor: the window's monitor, else the primary one. */
    public Monitor m_85450_() {
        long monitor = GLFW.glfwGetWindowMonitor(this.handle);
        if (monitor == 0L) {
            // A windowed window always gets the primary monitor here, whereas the host picks the
            // monitor the window overlaps most.
            monitor = GLFW.glfwGetPrimaryMonitor();
        }
        return monitor == 0L ? null : new Monitor(monitor);
    }

    /** updateVsync. */
    public void m_85409_(boolean vsync) {
        this.setSwapInterval(vsync ? 1 : 0);
    }

    public void setSwapInterval(int interval) {
        this.swapInterval = interval;
        GLFW.glfwSwapInterval(interval);
    }

    public int getSwapInterval() {
        return this.swapInterval;
    }

    public int m_85441_() {
        int[] width = new int[1];
        GLFW.glfwGetFramebufferSize(this.handle, width, new int[1]);
        return width[0];
    }

    public int m_85442_() {
        int[] height = new int[1];
        GLFW.glfwGetFramebufferSize(this.handle, new int[1], height);
        return height[0];
    }

    public double m_85449_() {
        return 2.0D;
    }

    public int m_85445_() {
        return (int) Math.ceil(this.m_85441_() / this.m_85449_());
    }

    public int m_85446_() {
        return (int) Math.ceil(this.m_85442_() / this.m_85449_());
    }

    public void m_85435_() {
        GLFW.glfwPollEvents();
        GLFW.glfwSwapBuffers(this.handle);
    }
}
