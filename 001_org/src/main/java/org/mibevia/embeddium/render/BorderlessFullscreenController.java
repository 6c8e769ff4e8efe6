/*
 * Turns the game window into an undecorated window covering its monitor when the configured window
 * mode is BORDERLESS, and puts back the saved windowed layout when it is not. A client-tick
 * listener, registered once by init, and direct calls to applyConfiguredMode both lead into
 * updateWindow, which compares the configured mode with two pieces of static state: applied, and
 * the GLFW handle in activeWindow. applyBorderless saves the window's position, size, decoration
 * and maximized flag before changing them. restoreWindow writes them back only for that same
 * handle, so an apply must come before a restore. All state is static and has no locking.
 */
package org.mibevia.embeddium.render;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.io.IOException;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class BorderlessFullscreenController {
    /**
     * Set by the first init call so later calls do not register the tick listener a second time.
     */
    private static boolean initialized;
    private static boolean applied;
    /**
     * GLFW handle whose layout the restore fields below describe. The value 0 means that no
     * borderless layout is held.
     */
    private static long activeWindow;
    /**
     * The restore fields are captured by applyBorderless and read only by restoreWindow.
     */
    private static int restoreX;
    private static int restoreY;
    private static int restoreWidth;
    private static int restoreHeight;
    private static boolean restoreDecorated;
    private static boolean restoreMaximized;

    private BorderlessFullscreenController() {
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(BorderlessFullscreenController::onClientTick);
    }

    /**
     * Applies the configured mode at once instead of waiting for the next tick. It returns quietly
     * while there is no client or window.
     */
    public static void applyConfiguredMode() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91268_() == null) {
            return;
        }

        updateWindow(minecraft, minecraft.m_91268_());
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase runs the check once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91268_() != null) {
            updateWindow(minecraft, minecraft.m_91268_());
        }
    }

    private static void updateWindow(Minecraft minecraft, Window window) {
        long handle = window.m_85439_();
        // A zero handle means no native window exists yet, so there is nothing to change.
        if (handle == 0L) {
            return;
        }

        // A recreated window invalidates the previously saved borderless state
        if (activeWindow != 0L && activeWindow != handle) {
            // The saved geometry belongs to the old window. Clearing applied makes the new window
            // go through applyBorderless again.
            applied = false;
        }

        boolean requested = SodiumClientMod.options().performance.windowMode == SodiumGameOptions.WindowMode.BORDERLESS;

        if (!requested) {
            // The borderlessFullscreen flag is rewritten on every tick so that it always mirrors
            // windowMode.
            SodiumClientMod.options().performance.borderlessFullscreen = false;
            if (applied) {
                restoreWindow(window);
            }
            return;
        }

        SodiumClientMod.options().performance.borderlessFullscreen = true;

        if (applied) {
            // Exclusive fullscreen was turned on while borderless was active; switch modes
            if (window.m_85440_()) {
                // The switch to FULLSCREEN is written to disk so the options stay consistent with
                // the window after it leaves borderless.
                SodiumClientMod.options().performance.borderlessFullscreen = false;
                SodiumClientMod.options().performance.windowMode = SodiumGameOptions.WindowMode.FULLSCREEN;
                persistOptions();
                restoreWindow(window);
            }
            return;
        }

        if (window.m_85440_()) {
            // Before borderless is applied, this sets the m_231829_ option to false and waits.
            // Borderless is tried again on a later tick once window.m_85440_() returns false.
            minecraft.f_91066_.m_231829_().m_231514_(false);
            return;
        }

        // A non-zero monitor from GLFW means the window is in GLFW full-screen mode, so borderless
        // is not applied over it.
        if (GLFW.glfwGetWindowMonitor(handle) != 0L) {
            return;
        }

        applyBorderless(window);
    }

    private static void applyBorderless(Window window) {
        Monitor monitor = window.m_85450_();
        if (monitor == null) {
            SodiumClientMod.logger().warn("Could not find a monitor for borderless fullscreen");
            return;
        }

        long handle = window.m_85439_();
        int[] x = new int[1];
        int[] y = new int[1];
        int[] width = new int[1];
        int[] height = new int[1];

        GLFW.glfwGetWindowPos(handle, x, y);
        GLFW.glfwGetWindowSize(handle, width, height);

        activeWindow = handle;
        restoreX = x[0];
        restoreY = y[0];
        // Clamping to at least 1 keeps the restore size valid. For example, a reported 0x0 size is
        // restored as 1x1.
        restoreWidth = Math.max(1, width[0]);
        restoreHeight = Math.max(1, height[0]);
        restoreDecorated = GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_DECORATED) == GLFW.GLFW_TRUE;
        restoreMaximized = GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_MAXIMIZED) == GLFW.GLFW_TRUE;

        if (restoreMaximized) {
            // Un-maximizing first means the explicit position and size below apply to a normal
            // window. restoreMaximized lets restoreWindow maximize it again later.
            GLFW.glfwRestoreWindow(handle);
        }

        VideoMode mode = monitor.m_84950_();
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
        // Passing monitor 0 keeps GLFW in windowed mode, so the undecorated window is placed at
        // the monitor's origin and sized to its current video mode. The refresh rate is left as
        // GLFW_DONT_CARE.
        GLFW.glfwSetWindowMonitor(handle, 0L, monitor.m_84951_(), monitor.m_84952_(), mode.m_85332_(), mode.m_85335_(), GLFW.GLFW_DONT_CARE);

        applied = true;
        SodiumClientMod.logger().info("Borderless fullscreen enabled at {}x{}", mode.m_85332_(), mode.m_85335_());
    }

    private static void restoreWindow(Window window) {
        long handle = window.m_85439_();
        // The saved geometry belongs to a different or missing window, so only the state is
        // cleared and nothing is applied.
        if (handle == 0L || activeWindow != handle) {
            applied = false;
            activeWindow = 0L;
            return;
        }

        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, restoreDecorated ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
        // An exclusive fullscreen window keeps its monitor; only a windowed one gets its geometry back.
        if (!window.m_85440_()) {
            GLFW.glfwSetWindowMonitor(handle, 0L, restoreX, restoreY, restoreWidth, restoreHeight, GLFW.GLFW_DONT_CARE);

            if (restoreMaximized) {
                GLFW.glfwMaximizeWindow(handle);
            }
        }

        applied = false;
        activeWindow = 0L;
        SodiumClientMod.logger().info("Borderless fullscreen disabled");
    }

    /**
     * A write failure is only logged. The changed options stay in memory.
     */
    private static void persistOptions() {
        try {
            SodiumGameOptions.writeToDisk(SodiumClientMod.options());
        } catch (IOException exception) {
            SodiumClientMod.logger().warn("Could not save borderless fullscreen state", exception);
        }
    }
}
