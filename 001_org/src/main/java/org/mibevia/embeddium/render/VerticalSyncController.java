/*
 * Maps the configured vertical sync mode onto the vanilla option and the GLFW swap interval. The
 * tick listener applies the configured mode once, on the first END tick that has a window, and
 * saves vanilla options if they change. After that, the public methods are called directly.
 * ADAPTIVE sets a swap interval of -1 when a swap_control_tear extension is reported. Otherwise it
 * falls back to the ordinary vsync path and logs a warning only the first time.
 */
package org.mibevia.embeddium.render;

import com.mojang.blaze3d.platform.Window;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public final class VerticalSyncController {
    /**
     * A null value means the extension query has not run yet. After the first query the result is
     * cached for the rest of the session.
     */
    private static Boolean adaptiveSupported;
    private static boolean warnedAdaptiveUnsupported;
    private static boolean initialized;
    /**
     * Once set, every later tick returns at once.
     */
    private static boolean appliedInitialMode;

    private VerticalSyncController() {
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(VerticalSyncController::onClientTick);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (appliedInitialMode || event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft client = Minecraft.m_91087_();
        if (client.m_91268_() == null) {
            return;
        }

        applyCurrentMode(true);
        appliedInitialMode = true;
    }

    public static void applyCurrentMode(boolean saveVanillaOptions) {
        applyMode(SodiumClientMod.options().performance.verticalSync, saveVanillaOptions);
    }

    public static void applyMode(SodiumGameOptions.VerticalSyncMode mode, boolean saveVanillaOptions) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91066_ == null || client.m_91268_() == null) {
            return;
        }

        // A null mode is treated as OFF.
        SodiumGameOptions.VerticalSyncMode normalizedMode = mode == null ? SodiumGameOptions.VerticalSyncMode.OFF : mode;
        boolean vanillaVsync = normalizedMode.enablesVanillaVsync();
        // The option is written only when it differs, so vanilla options are saved only when
        // something actually changed.
        boolean changedVanillaOption = client.f_91066_.m_231817_().m_231551_() != vanillaVsync;

        if (changedVanillaOption) {
            client.f_91066_.m_231817_().m_231514_(vanillaVsync);
        }

        applySwapInterval(client.m_91268_(), normalizedMode);

        if (saveVanillaOptions && changedVanillaOption) {
            client.f_91066_.m_92169_();
        }
    }

    /**
     * Reasserts the swap interval after the window has been updated: OFF forces 0 and ADAPTIVE
     * tries -1 again. Other modes are left as the window set them.
     */
    public static void applyConfiguredOverrideAfterWindowUpdate() {
        SodiumGameOptions.VerticalSyncMode mode = SodiumClientMod.options().performance.verticalSync;
        if (mode == SodiumGameOptions.VerticalSyncMode.OFF) {
            GLFW.glfwSwapInterval(0);
        } else if (mode == SodiumGameOptions.VerticalSyncMode.ADAPTIVE) {
            applyAdaptiveSwapInterval();
        }
    }

    private static void applySwapInterval(Window window, SodiumGameOptions.VerticalSyncMode mode) {
        // If adaptive is unsupported, ADAPTIVE falls through and is passed to m_85409_ as true,
        // the same as ON.
        if (mode == SodiumGameOptions.VerticalSyncMode.ADAPTIVE && applyAdaptiveSwapInterval()) {
            return;
        }

        window.m_85409_(mode == SodiumGameOptions.VerticalSyncMode.ON || mode == SodiumGameOptions.VerticalSyncMode.ADAPTIVE);
    }

    private static boolean applyAdaptiveSwapInterval() {
        if (!isAdaptiveSupported()) {
            if (!warnedAdaptiveUnsupported) {
                warnedAdaptiveUnsupported = true;
                SodiumClientMod.logger().warn("Adaptive VSync was requested, but swap_control_tear is unavailable. Falling back to normal VSync.");
            }
            return false;
        }

        // A negative swap interval enables adaptive (tearing) vsync
        GLFW.glfwSwapInterval(-1);
        return true;
    }

    private static boolean isAdaptiveSupported() {
        if (adaptiveSupported == null) {
            // Either the WGL or the GLX extension name is enough. Only one of them can be present
            // on a given platform's context.
            adaptiveSupported = hasGlfwExtension("WGL_EXT_swap_control_tear") || hasGlfwExtension("GLX_EXT_swap_control_tear");
        }

        return adaptiveSupported;
    }

    private static boolean hasGlfwExtension(String extension) {
        try {
            return GLFW.glfwExtensionSupported(extension);
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
