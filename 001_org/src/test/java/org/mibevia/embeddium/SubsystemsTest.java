/*
 * Checks three visible behaviours in a booted game: the frame-rate overlay's box and labels, which
 * log lines reach the chat, and window-mode and vsync handling. The class boots one loader with no
 * outside mods, the overlay set to the top right corner and the internal profiler on. Each test
 * runs a Runnable inside that loader.
 */
package org.mibevia.embeddium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mibevia.embeddium.GameTestSupport.enterLevel;
import static org.mibevia.embeddium.GameTestSupport.ticksUntil;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;
import org.mibevia.embeddium.render.VerticalSyncController;
import org.slf4j.LoggerFactory;

import launcher.Launcher;

class SubsystemsTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        loader = GameTestSupport.boot(gameDir, "", "{\"notifications\": {\"realtimeFpsPosition\": \"TOP_RIGHT\"}, \"advanced\": {\"enableInternalProfiler\": true}}");
    }

    @Test
    void theOverlayDrawsTheFrameRateInItsBoxAtTheConfiguredCorner() throws Throwable {
        Launcher.run(loader, Overlay.class.getName());
    }

    @Test
    void anotherModsErrorAndAServerLagLineReachTheChatButAWarningDoesNot() throws Throwable {
        Launcher.run(loader, LogNotice.class.getName());
    }

    @Test
    void borderlessFillsTheMonitorAndWindowedRestoresAndEachVsyncModeSetsItsSwapInterval() throws Throwable {
        Launcher.run(loader, WindowModes.class.getName());
    }

    public static class Overlay implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            enterLevel();
            // Waits up to 3 s for the last recorded GUI pass to contain a line with " FPS", so the
            // overlay has been drawn at least once.
            assertTrue(ticksUntil(() -> minecraft.f_91063_.lastGuiGraphics != null && minecraft.f_91063_.lastGuiGraphics.drawn.stream().anyMatch(line -> line.contains(" FPS")), 3_000));

            String fill = minecraft.f_91063_.lastGuiGraphics.drawn.stream().filter(line -> line.startsWith("fill")).findFirst().orElseThrow();
            int right = minecraft.m_91268_().m_85445_() - 4;
            // The fill spans y 4 to 17 and ends 4 pixels from the window's right edge, as
            // TOP_RIGHT requires; the left edge depends on text width, so any number matches.
            assertTrue(fill.matches("fill \\d+,4\\.\\." + right + ",17 #90000000"), fill);
            String drawn = String.join("\n", minecraft.f_91063_.lastGuiGraphics.drawn);
            // CPU is accepted in either of two drawn forms, GPU only as the quoted " | GPU "
            // piece.
            assertTrue(drawn.contains("\" | CPU \"") || drawn.contains(" CPU "), drawn);
            assertTrue(drawn.contains("\" | GPU \""), drawn);
        }
    }

    public static class LogNotice implements Runnable {
        @Override
        public void run() {
            LocalPlayer player = enterLevel();
            // The warning is logged first, so an error at index 0 shows that the warning never
            // reached the chat.
            LoggerFactory.getLogger("othermod").warn("Failed to load thing");
            LoggerFactory.getLogger("othermod").error("Failed to load thing");
            assertTrue(ticksUntil(() -> !player.chat.isEmpty(), 3_000));
            // The chat quotes the whole formatted log line: time, thread and level, logger name,
            // then the message.
            assertTrue(player.chat.get(0).getString().matches("\\[Prismanium] Error: \\[\\d\\d:\\d\\d:\\d\\d] \\[main/ERROR] \\[othermod/]: Failed to load thing"),
                    player.chat.get(0).getString());

            // A lag warning from the MinecraftServer logger is relayed even though it is only a
            // warning, and it also moves the adaptive budget checked below.
            LoggerFactory.getLogger("MinecraftServer").warn("Can't keep up! Is the server overloaded? Running 2504ms or 50 ticks behind");
            assertTrue(ticksUntil(() -> player.chat.size() == 2, 8_000));
            assertTrue(player.chat.get(1).getString().startsWith("[Prismanium] Server lag: "), player.chat.get(1).getString());
            assertTrue(player.chat.get(1).getString().contains("Can't keep up!"));
            assertTrue(AdaptivePerformanceBudget.getDebugLine().startsWith("Adaptive budget: server log E2"), AdaptivePerformanceBudget.getDebugLine());
        }
    }

    public static class WindowModes implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            Window window = minecraft.m_91268_();
            SodiumGameOptions.PerformanceSettings performance = SodiumClientMod.options().performance;
            Monitor monitor = window.m_85450_();
            VideoMode mode = monitor.m_84950_();

            // Only the option field is changed; the window must follow within the ticks that
            // ticksUntil runs.
            performance.windowMode = SodiumGameOptions.WindowMode.BORDERLESS;
            // Borderless means the window size equals the monitor's video mode and the window has
            // no decoration.
            assertTrue(ticksUntil(() -> size(window)[0] == mode.m_85332_() && size(window)[1] == mode.m_85335_(), 3_000));
            assertEquals(GLFW.GLFW_FALSE, GLFW.glfwGetWindowAttrib(window.m_85439_(), GLFW.GLFW_DECORATED));

            performance.windowMode = SodiumGameOptions.WindowMode.WINDOWED;
            // Windowed returns to 854 by 480 with the decoration back.
            assertTrue(ticksUntil(() -> size(window)[0] == 854 && size(window)[1] == 480, 3_000));
            assertEquals(GLFW.GLFW_TRUE, GLFW.glfwGetWindowAttrib(window.m_85439_(), GLFW.GLFW_DECORATED));

            // The game's exclusive fullscreen, turned on over borderless, takes over and keeps its monitor.
            performance.windowMode = SodiumGameOptions.WindowMode.BORDERLESS;
            assertTrue(ticksUntil(() -> size(window)[0] == mode.m_85332_(), 3_000));
            minecraft.f_91066_.m_231829_().m_231514_(true);
            // Turning the game's own fullscreen option on over borderless switches this code's
            // window mode to FULLSCREEN.
            assertTrue(ticksUntil(() -> performance.windowMode == SodiumGameOptions.WindowMode.FULLSCREEN, 3_000));
            assertTrue(GLFW.glfwGetWindowMonitor(window.m_85439_()) != 0L, "the window stays in exclusive fullscreen");
            minecraft.f_91066_.m_231829_().m_231514_(false);

            // OFF gives swap interval 0 and also clears the game's own vsync option; ON gives 1.
            VerticalSyncController.applyMode(SodiumGameOptions.VerticalSyncMode.OFF, false);
            assertEquals(0, window.getSwapInterval());
            assertEquals(false, minecraft.f_91066_.m_231817_().m_231551_());
            VerticalSyncController.applyMode(SodiumGameOptions.VerticalSyncMode.ON, false);
            assertEquals(1, window.getSwapInterval());
            VerticalSyncController.applyMode(SodiumGameOptions.VerticalSyncMode.ADAPTIVE, false);
            // Without the swap-tear extension, adaptive must settle for interval 1; with it, the
            // test makes no claim.
            if (!GLFW.glfwExtensionSupported("GLX_EXT_swap_control_tear")) {
                assertEquals(1, window.getSwapInterval(), "adaptive falls back to plain vsync");
            }
        }

        private static int[] size(Window window) {
            int[] width = new int[1];
            int[] height = new int[1];
            // Events are polled first, so a size change requested since the last poll is reported.
            GLFW.glfwPollEvents();
            GLFW.glfwGetWindowSize(window.m_85439_(), width, height);
            return new int[]{width[0], height[0]};
        }
    }
}
