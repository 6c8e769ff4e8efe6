/*
 * Draws a one-line readout after the GUI renders, showing frame rate or frame time plus optional
 * CPU and GPU usage. Each post-render event measures the gap since the previous call and feeds it
 * to an exponential average and to a half-second window. When a window closes, a FrameSnapshot is
 * made. The readout is then rebuilt as coloured TextSegments, which are measured to size the
 * background box and drawn left to right. All timing state is static and shared, init registers
 * the listener only once, and hiding the overlay clears all of it.
 */
package org.mibevia.embeddium.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

public final class RealtimeFpsOverlay {
    private static final int MARGIN = 4;
    private static final int PADDING_X = 3;
    private static final int PADDING_Y = 2;
    private static final int BACKGROUND_COLOR = 0x90000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int STABLE_COLOR = 0xFF55FF55;
    private static final int WARNING_COLOR = 0xFFFFFF55;
    private static final int UNSTABLE_COLOR = 0xFFFF5555;
    private static final int UNAVAILABLE_COLOR = 0xFFAAAAAA;
    /**
     * Each valid frame moves the smoothed value 15% toward the new frame time, e.g. smoothed 16.0
     * ms and new 20.0 ms gives 16.6 ms.
     */
    private static final double SMOOTHING = 0.15;
    private static final double MAX_VALID_FRAME_MS = 1000.0;
    /**
     * Half a second serves both as the averaging window length and as the longest time the cached
     * text goes unrefreshed.
     */
    private static final long DISPLAY_UPDATE_INTERVAL_NANOS = 500_000_000L;

    private static boolean initialized;
    /**
     * Zero means no previous frame has been seen since the last reset.
     */
    private static long lastFrameNanos;
    private static long lastDisplayUpdateNanos;
    private static long frameWindowStartNanos;
    private static double smoothedFrameMillis;
    private static double frameWindowTotalMillis;
    private static double frameWindowMaxMillis;
    private static int frameWindowCount;
    /**
     * Stays null until a first valid frame has been measured, and nothing is drawn while it is
     * null.
     */
    private static FrameSnapshot currentFrameSnapshot;
    /**
     * Cached between rebuilds so the strings are not reformatted on every frame.
     */
    private static List<TextSegment> displaySegments;

    private RealtimeFpsOverlay() {
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(RealtimeFpsOverlay::onRenderGui);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        SodiumGameOptions.NotificationSettings settings = SodiumClientMod.options().notifications;
        SodiumGameOptions.RealtimeFpsPosition position = settings.realtimeFpsPosition;

        // Clearing timing while hidden keeps the time spent hidden from being counted as a frame
        // once the overlay shows again.
        if (!position.isVisible() || minecraft.f_91066_.f_92062_) {
            resetTiming();
            return;
        }

        long now = System.nanoTime();

        boolean frameSnapshotUpdated = updateFrameTiming(now);
        // Right after a reset, the first call only records a timestamp, so one frame passes with
        // nothing drawn.
        if (currentFrameSnapshot == null) {
            return;
        }

        RealtimeSystemMetrics.Sample metrics = RealtimeSystemMetrics.request(settings.realtimeCpuUsage, settings.realtimeGpuUsage, now);

        // Rebuilds on a new snapshot, or every 500 ms even without one, so that CPU and GPU values
        // can refresh.
        if (displaySegments == null || frameSnapshotUpdated || now - lastDisplayUpdateNanos >= DISPLAY_UPDATE_INTERVAL_NANOS) {
            displaySegments = buildSegments(currentFrameSnapshot, settings, metrics);
            lastDisplayUpdateNanos = now;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        // The box spans the summed segment widths plus horizontal padding on both sides;
        // drawSegments advances by the same per-segment widths, so the text fits the box.
        int width = getTextWidth(font, displaySegments) + PADDING_X * 2;
        int height = font.f_92710_ + PADDING_Y * 2;
        int x = position.getX(event.getWindow().m_85445_(), width, MARGIN);
        int y = position.getY(event.getWindow().m_85446_(), height, MARGIN);

        if (settings.realtimeFpsBackground) {
            graphics.m_280509_(x, y, x + width, y + height, BACKGROUND_COLOR);
        }

        drawSegments(graphics, font, displaySegments, x + PADDING_X, y + PADDING_Y, settings.realtimeFpsTextShadow);
    }

    /**
     * Returns true only when a new snapshot was produced, which tells the caller to rebuild the
     * text.
     */
    private static boolean updateFrameTiming(long now) {
        if (lastFrameNanos == 0L) {
            lastFrameNanos = now;
            frameWindowStartNanos = now;
            return false;
        }

        double frameMillis = (now - lastFrameNanos) / 1_000_000.0;
        lastFrameNanos = now;
        // A gap of zero or under, or over 1000 ms (a stall or pause), is not a usable frame time,
        // so all state is cleared. The next two lines then restore the timestamps that resetTiming
        // zeroed, so the next frame is measured from now.
        if (frameMillis <= 0.0 || frameMillis > MAX_VALID_FRAME_MS) {
            resetTiming();
            lastFrameNanos = now;
            frameWindowStartNanos = now;
            return false;
        }

        // The first valid frame after a reset seeds the average directly instead of blending from
        // zero.
        if (smoothedFrameMillis <= 0.0) {
            smoothedFrameMillis = frameMillis;
        } else {
            smoothedFrameMillis += (frameMillis - smoothedFrameMillis) * SMOOTHING;
        }

        if (frameWindowStartNanos == 0L) {
            frameWindowStartNanos = now;
        }

        frameWindowCount++;
        frameWindowTotalMillis += frameMillis;
        frameWindowMaxMillis = Math.max(frameWindowMaxMillis, frameMillis);

        long elapsedNanos = now - frameWindowStartNanos;
        // While no snapshot exists, the window closes at once, so the first snapshot comes from a
        // single frame. Later windows wait the full 500 ms.
        if (elapsedNanos < DISPLAY_UPDATE_INTERVAL_NANOS && currentFrameSnapshot != null) {
            return false;
        }

        // For example, 30 frames totalling 500 ms give 16.67 ms average and 60 FPS. Math.max
        // guards the division, although the count is at least one here.
        double averageMillis = frameWindowTotalMillis / Math.max(1, frameWindowCount);
        double syncedFps = averageMillis > 0.0 ? 1000.0 / averageMillis : 0.0;
        currentFrameSnapshot = new FrameSnapshot(syncedFps, averageMillis, smoothedFrameMillis,
                frameWindowMaxMillis, frameWindowCount);
        resetFrameWindow(now);
        return true;
    }

    /**
     * Clearing currentFrameSnapshot and displaySegments makes onRenderGui draw nothing until
     * timing restarts.
     */
    private static void resetTiming() {
        lastFrameNanos = 0L;
        lastDisplayUpdateNanos = 0L;
        frameWindowStartNanos = 0L;
        smoothedFrameMillis = 0.0;
        currentFrameSnapshot = null;
        displaySegments = null;
        resetFrameWindow(0L);
    }

    private static void resetFrameWindow(long now) {
        frameWindowStartNanos = now;
        frameWindowTotalMillis = 0.0;
        frameWindowMaxMillis = 0.0;
        frameWindowCount = 0;
    }

    /**
     * The FPS segment always comes first, then a label and value pair per enabled metric. The
     * capacity of 5 is 1 plus 2 times 2.
     */
    private static List<TextSegment> buildSegments(FrameSnapshot frame,
                                                   SodiumGameOptions.NotificationSettings settings,
                                                   RealtimeSystemMetrics.Sample metrics) {
        List<TextSegment> segments = new ArrayList<>(5);
        segments.add(new TextSegment(buildText(frame, settings.realtimeFpsDisplay), getFrameRateColor(frame.fps())));

        if (settings.realtimeCpuUsage) {
            appendMetric(segments, "CPU", metrics.cpuUsage());
        }

        if (settings.realtimeGpuUsage) {
            appendMetric(segments, "GPU", metrics.gpuUsage());
        }

        return segments;
    }

    private static void appendMetric(List<TextSegment> segments, String label, double usagePercent) {
        segments.add(new TextSegment(" | " + label + " ", TEXT_COLOR));

        // A negative usage is treated as unavailable and shown as N/A instead of a percentage.
        if (usagePercent < 0.0) {
            segments.add(new TextSegment("N/A", UNAVAILABLE_COLOR));
            return;
        }

        segments.add(new TextSegment(formatPercent(usagePercent), getUsageColor(usagePercent)));
    }

    private static int getTextWidth(Font font, List<TextSegment> segments) {
        int width = 0;
        for (TextSegment segment : segments) {
            width += font.m_92895_(segment.text());
        }
        return width;
    }

    /**
     * Each segment starts where the previous one ended, so one line can mix colours.
     */
    private static void drawSegments(GuiGraphics graphics, Font font, List<TextSegment> segments, int x, int y, boolean shadow) {
        int currentX = x;
        for (TextSegment segment : segments) {
            graphics.m_280056_(font, segment.text(), currentX, y, segment.color(), shadow);
            currentX += font.m_92895_(segment.text());
        }
    }

    /**
     * The FPS is rounded and clamped at zero, e.g. 59.6 becomes " 60 FPS" with "%3d" padding. The
     * ms value uses "%4.1f", so 16.666 becomes "16.7 ms".
     */
    private static String buildText(FrameSnapshot frame, SodiumGameOptions.RealtimeFpsDisplay display) {
        int fps = Math.max(0, (int) Math.round(frame.fps()));
        String fpsText = String.format(Locale.ROOT, "%3d FPS", fps);
        String millisText = String.format(Locale.ROOT, "%4.1f ms", Math.max(0.0, frame.averageMillis()));

        return switch (display) {
            case FPS_ONLY -> fpsText;
            case MS_ONLY -> millisText;
            case FPS_AND_MS -> fpsText + " | " + millisText;
        };
    }

    private static String formatPercent(double usagePercent) {
        // Clamps to 0–100 after rounding, so 104.6 shows as "100%".
        int percent = Math.max(0, Math.min(100, (int) Math.round(usagePercent)));
        return String.format(Locale.ROOT, "%3d%%", percent);
    }

    /**
     * Below 30 FPS is unstable and below 60 is a warning; anything else is stable. Zero or less
     * gets plain text colour.
     */
    private static int getFrameRateColor(double fps) {
        if (fps <= 0.0) {
            return TEXT_COLOR;
        }

        if (fps < 30.0) {
            return UNSTABLE_COLOR;
        }

        if (fps < 60.0) {
            return WARNING_COLOR;
        }

        return STABLE_COLOR;
    }

    private static int getUsageColor(double usagePercent) {
        // Rounding comes before comparing, matching the displayed number: 84.5 rounds to 85 and
        // warns, and 99.5 rounds to 100 and counts as unstable.
        int roundedPercent = (int) Math.round(usagePercent);
        if (roundedPercent >= 100) {
            return UNSTABLE_COLOR;
        }

        if (roundedPercent >= 85) {
            return WARNING_COLOR;
        }

        return STABLE_COLOR;
    }

    /**
     * One closed window's measurements. Only fps and averageMillis are read when building text.
     */
    private record FrameSnapshot(double fps, double averageMillis, double smoothedMillis, double maxMillis, int frameCount) {
    }

    /**
     * One piece of text drawn in a single ARGB colour.
     */
    private record TextSegment(String text, int color) {
    }
}
