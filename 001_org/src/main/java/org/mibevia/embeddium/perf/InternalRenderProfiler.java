/*
 * Collects per-frame timings and counters from render hooks into static fields and formats them as
 * debug text, together with lines from the adaptive budget and two other subsystems. Most record
 * methods do nothing while the profiler option is off, but frame timing always runs so
 * AdaptivePerformanceBudget keeps receiving samples. That budget in turn pushes its particle and
 * light counters back through recordParticleBudget. A start time of 0 means not measuring: begin
 * returns it when disabled, and elapsedMillis turns it into 0 ms. init must run to hook the HUD
 * render events that time the overlay.
 */
package org.mibevia.embeddium.perf;

import java.util.ArrayList;
import java.util.List;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.mibevia.embeddium.compat.heavymods.HeavyModLoadMitigator;
import org.mibevia.embeddium.server.IntegratedServerTickOptimizer;

public final class InternalRenderProfiler {
    private static boolean initialized;
    private static long guiOverlayStartNanos;

    private static double frameMs;
    private static double chunkSetupMs;
    private static double chunkUpdateMs;
    private static double chunkUploadMs;
    private static double chunkListsMs;
    private static double chunkTickMs;
    private static double blockEntityMs;
    private static double guiOverlayMs;
    private static double screenMs;
    private static double particleTickMs;
    private static double dynamicLightMs;
    private static double taczRenderMs;

    private static int blockEntitiesTested;
    private static int blockEntitiesRendered;
    private static int blockEntitiesCulled;
    private static int particleAttempts;
    private static int particleSkipped;
    private static int dynamicLightEntityAttempts;
    private static int dynamicLightEntitySkipped;
    private static int dynamicLightSources;
    private static int dynamicLightDirtySections;
    private static int taczFastBatches;
    private static int taczFallbackBatches;
    private static int taczVertices;
    private static int pressureLevel;

    private InternalRenderProfiler() {
    }

    public static void init() {
        // Repeat calls return early, so each listener is registered only once.
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(InternalRenderProfiler::onRenderGuiPre);
        MinecraftForge.EVENT_BUS.addListener(InternalRenderProfiler::onRenderGuiPost);
    }

    /**
     * Returning 0 when disabled lets the matching record call skip timing without checking the
     * option itself.
     */
    public static long begin() {
        return isEnabled() ? System.nanoTime() : 0L;
    }

    /**
     * Unlike begin, this always takes a timestamp, because recordFrame must feed
     * AdaptivePerformanceBudget even while the profiler is off.
     */
    public static long beginFrame() {
        return System.nanoTime();
    }

    public static void recordFrame(long startNanos) {
        double millis = elapsedMillis(startNanos);
        // Non-positive durations stop here, before they reach the budget or the displayed frame
        // time.
        if (millis <= 0.0D) {
            return;
        }

        frameMs = millis;
        AdaptivePerformanceBudget.recordFrameTime(millis);
    }

    /**
     * Each value is a snapshot from the latest call, not a running sum, so every call overwrites
     * the previous frame's numbers.
     */
    public static void recordChunkSetup(long totalNanos, long updateNanos, long uploadNanos, long listsNanos, long tickNanos) {
        if (!isEnabled()) {
            return;
        }

        chunkSetupMs = nanosToMillis(totalNanos);
        chunkUpdateMs = nanosToMillis(updateNanos);
        chunkUploadMs = nanosToMillis(uploadNanos);
        chunkListsMs = nanosToMillis(listsNanos);
        chunkTickMs = nanosToMillis(tickNanos);
    }

    public static void recordBlockEntities(long renderNanos, int tested, int rendered, int culled) {
        if (!isEnabled()) {
            return;
        }

        blockEntityMs = nanosToMillis(renderNanos);
        blockEntitiesTested = tested;
        blockEntitiesRendered = rendered;
        blockEntitiesCulled = culled;
    }

    public static void recordParticleTick(long startNanos) {
        if (!isEnabled()) {
            return;
        }

        particleTickMs = elapsedMillis(startNanos);
    }

    /**
     * Called from AdaptivePerformanceBudget.recordFrameTime just before it zeroes its counters, so
     * these hold the totals of the last finished frame.
     */
    public static void recordParticleBudget(int attempts, int skipped, int lightEntityAttempts, int lightEntitySkipped, int pressure) {
        if (!isEnabled()) {
            return;
        }

        particleAttempts = attempts;
        particleSkipped = skipped;
        dynamicLightEntityAttempts = lightEntityAttempts;
        dynamicLightEntitySkipped = lightEntitySkipped;
        pressureLevel = pressure;
    }

    public static void recordDynamicLights(long startNanos, int sources, int dirtySections) {
        if (!isEnabled()) {
            return;
        }

        dynamicLightMs = elapsedMillis(startNanos);
        dynamicLightSources = sources;
        dynamicLightDirtySections = dirtySections;
    }

    /**
     * Resets the TACZ counters; it has to run before the recordTaczGeometry calls of a render, or
     * batches and vertices pile up across renders.
     */
    public static void beginTaczRender() {
        if (!isEnabled()) {
            return;
        }

        taczFastBatches = 0;
        taczFallbackBatches = 0;
        taczVertices = 0;
    }

    public static void recordTaczGeometry(boolean fastPath, int vertices) {
        if (!isEnabled()) {
            return;
        }

        // Only fast-path batches add vertices, and negative vertex counts are clamped to zero.
        if (fastPath) {
            taczFastBatches++;
            taczVertices += Math.max(0, vertices);
        } else {
            taczFallbackBatches++;
        }
    }

    public static void recordTaczRender(long startNanos) {
        // A zero start means begin ran while the profiler was disabled, so there is nothing to
        // measure.
        if (!isEnabled() || startNanos == 0L) {
            return;
        }

        taczRenderMs = elapsedMillis(startNanos);
    }

    public static void recordScreen(long startNanos) {
        if (!isEnabled()) {
            return;
        }

        screenMs = elapsedMillis(startNanos);
    }

    /**
     * Returns an empty immutable list when disabled; otherwise the fixed lines come first,
     * followed by any non-empty line from the budget, the heavy-mod mitigator and the server tick
     * optimizer, in that order.
     */
    public static List<String> getDebugLines() {
        if (!isEnabled()) {
            return List.of();
        }

        List<String> lines = new ArrayList<>(6);
        lines.add(String.format("Embeddium profiler: frame %.1f ms | pressure P%d", frameMs, pressureLevel));
        lines.add(String.format("Chunks: setup %.1f ms (update %.1f, upload %.1f, lists %.1f, tick %.1f)", chunkSetupMs, chunkUpdateMs, chunkUploadMs, chunkListsMs, chunkTickMs));
        lines.add(String.format("Block entities: %d/%d rendered, %d culled, %.2f ms", blockEntitiesRendered, blockEntitiesTested, blockEntitiesCulled, blockEntityMs));
        lines.add(String.format("GUI: hud %.2f ms, screen %.2f ms", guiOverlayMs, screenMs));
        lines.add(String.format("Particles: %d/%d skipped, tick %.2f ms", particleSkipped, particleAttempts, particleTickMs));
        lines.add(String.format("Dynamic lights: %d sources, %d dirty sections, %d/%d skipped, %.2f ms", dynamicLightSources, dynamicLightDirtySections, dynamicLightEntitySkipped, dynamicLightEntityAttempts, dynamicLightMs));
        lines.add(String.format("TACZ: first-person %.2f ms, fast %d batches/%d vertices, fallback %d", taczRenderMs, taczFastBatches, taczVertices, taczFallbackBatches));

        // Each subsystem signals that it has nothing to report by returning an empty string, so
        // only active ones take up a line.
        String adaptiveBudgetLine = AdaptivePerformanceBudget.getDebugLine();
        if (!adaptiveBudgetLine.isEmpty()) {
            lines.add(adaptiveBudgetLine);
        }

        String heavyModLine = HeavyModLoadMitigator.getDebugLine();
        if (!heavyModLine.isEmpty()) {
            lines.add(heavyModLine);
        }

        String serverTickLine = IntegratedServerTickOptimizer.getDebugLine();
        if (!serverTickLine.isEmpty()) {
            lines.add(serverTickLine);
        }

        return lines;
    }

    public static boolean isEnabled() {
        return SodiumClientMod.options().advanced.enableInternalProfiler;
    }

    /**
     * Pre stores a start time, or 0 if disabled; Post measures it and then clears it, so a Post
     * with no timed Pre before it is ignored.
     */
    private static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        guiOverlayStartNanos = begin();
    }

    private static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (!isEnabled() || guiOverlayStartNanos == 0L) {
            return;
        }

        guiOverlayMs = elapsedMillis(guiOverlayStartNanos);
        guiOverlayStartNanos = 0L;
    }

    /**
     * A zero start yields 0 ms, which recordFrame then discards instead of feeding the budget.
     */
    private static double elapsedMillis(long startNanos) {
        if (startNanos == 0L) {
            return 0.0D;
        }
        return nanosToMillis(System.nanoTime() - startNanos);
    }

    /**
     * Floating-point division keeps sub-millisecond detail for the two-decimal display; 1,500,000
     * ns gives 1.5 ms.
     */
    private static double nanosToMillis(long nanos) {
        return nanos / 1_000_000.0D;
    }
}
