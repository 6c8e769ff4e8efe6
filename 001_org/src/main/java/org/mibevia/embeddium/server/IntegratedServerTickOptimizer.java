/*
 * Times each integrated-server tick from the START to the END phase of the Forge server tick
 * event. It keeps an exponential moving average and maps the sample and the average to a pressure
 * level of 0, 1 or 2. A raised level also starts a hold deadline, so pressure stays active for
 * seconds after ticks recover. Client code asks the public methods, which merge the recent sampled
 * level with the held level and then scale render-ahead limits, dynamic-light intervals and sprite
 * ticking. init must run once to register the listener, and every query reports no pressure until
 * a tick has been recorded.
 */
package org.mibevia.embeddium.server;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.util.Mth;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;

/**
 * Watches integrated-server tick times and exposes a short-lived client-side
 * pressure level that other client work can use to throttle itself.
 */
public final class IntegratedServerTickOptimizer {
    /**
     * Each tick moves the average 8% toward the new sample, e.g. average 40 ms and a 90 ms tick
     * gives 40 + 50 × 0.08 = 44 ms.
     */
    private static final double SMOOTHING = 0.08D;
    private static final double PRESSURE_1_MS = 42.0D;
    private static final double PRESSURE_2_MS = 55.0D;
    /**
     * The sampled level only counts while the last recorded tick is at most this old, so a paused
     * or stopped server does not freeze pressure.
     */
    private static final long RECENT_TICK_WINDOW_NANOS = 2_000_000_000L;
    private static final long PRESSURE_1_HOLD_NANOS = 6_000_000_000L;
    private static final long PRESSURE_2_HOLD_NANOS = 12_000_000_000L;
    private static final long SEVERE_PRESSURE_HOLD_NANOS = 25_000_000_000L;
    private static final long SERVER_LAG_SIGNAL_INTERVAL_NANOS = 2_000_000_000L;

    private static boolean initialized;
    /**
     * Set on START and cleared on END; zero means no START is pending, so a stray END is not
     * measured.
     */
    private static long tickStartNanos;
    private static volatile long lastTickRecordNanos;
    private static volatile long pressureHoldUntilNanos;
    private static volatile long lastServerLagSignalNanos;
    private static long tickIndex;
    private static volatile double lastTickMillis;
    private static volatile double smoothedTickMillis;
    private static volatile int pressureLevel;
    private static volatile int heldPressureLevel;

    private IntegratedServerTickOptimizer() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(IntegratedServerTickOptimizer::onServerTick);
        SodiumClientMod.logger().info("Enabled integrated server tick budget optimizer");
    }

    /**
     * Example with a configured limit of 4: pressure 1 gives 2, pressure 2 gives 1. Limits of 1 or
     * less pass through unchanged.
     */
    public static int getRenderAheadLimit(int configuredLimit) {
        final int pressure = getActivePressureLevel();
        if (pressure <= 0 || configuredLimit <= 1) {
            return configuredLimit;
        }
        return pressure >= 2 ? 1 : Math.min(configuredLimit, 2);
    }

    /**
     * Example with a 50 ms base: pressure 1 gives 100 ms, pressure 2 gives 150 ms. A base of zero
     * or less is returned as is.
     */
    public static int getDynamicLightIntervalMillis(int baseIntervalMillis) {
        final int pressure = getActivePressureLevel();
        if (pressure <= 0 || baseIntervalMillis <= 0) {
            return baseIntervalMillis;
        }
        return baseIntervalMillis * (pressure + 1);
    }

    public static boolean shouldSkipVisibleSpriteTick() {
        final int pressure = getActivePressureLevel();
        if (pressure <= 0) {
            return false;
        }

        // The frame index comes from the clock divided by about 1/60 s, not from real rendered
        // frames, so the skip pattern follows a nominal 60 fps timeline.
        final long frame = System.nanoTime() / 16_666_667L;
        if (pressure >= 2) {
            // Skip every other frame under heavy pressure.
            return (frame & 1L) != 0L;
        }
        // Skip one frame in three under mild pressure.
        return Math.floorMod(frame, 3L) == 1L;
    }

    public static int getCurrentPressureLevel() {
        return getActivePressureLevel();
    }

    public static String getDebugLine() {
        if (lastTickRecordNanos == 0L) {
            return "";
        }

        final int pressure = getActivePressureLevel();
        // The line is hidden while there is no pressure and the average is under 1 ms.
        if (pressure <= 0 && smoothedTickMillis < 1.0D) {
            return "";
        }

        // Remaining hold time in milliseconds, floored at zero once the deadline has passed.
        final long heldMillis = Math.max(0L, (pressureHoldUntilNanos - System.nanoTime()) / 1_000_000L);
        return String.format("Integrated server: %.1f ms avg, %.1f ms last, pressure S%d, hold %d ms",
                smoothedTickMillis,
                lastTickMillis,
                pressure,
                heldMillis);
    }

    private static void onServerTick(final TickEvent.ServerTickEvent event) {
        // Ticks for which the server's m_6982_ returns true are ignored entirely.
        if (event.getServer().m_6982_()) {
            return;
        }

        if (event.phase == TickEvent.Phase.START) {
            tickStartNanos = System.nanoTime();
            return;
        }

        if (event.phase != TickEvent.Phase.END || tickStartNanos == 0L) {
            return;
        }

        final long now = System.nanoTime();
        final double millis = (now - tickStartNanos) / 1_000_000.0D;
        // The start is cleared before validation, so even a rejected sample cannot pair a later
        // END with a stale start.
        tickStartNanos = 0L;
        // Samples that are non-positive, longer than 10 s or not finite are dropped without
        // touching any state.
        if (millis <= 0.0D || millis > 10_000.0D || !Double.isFinite(millis)) {
            return;
        }

        tickIndex++;
        lastTickRecordNanos = now;
        lastTickMillis = millis;
        // The first valid sample seeds the average, so it does not have to climb up from zero.
        if (smoothedTickMillis <= 0.0D) {
            smoothedTickMillis = millis;
        } else {
            smoothedTickMillis += (millis - smoothedTickMillis) * SMOOTHING;
        }

        // With the option off, timing is still recorded for the debug line, but all pressure state
        // is cleared.
        if (!isEnabled()) {
            pressureLevel = 0;
            heldPressureLevel = 0;
            pressureHoldUntilNanos = 0L;
            return;
        }

        final int sampledPressure;
        // Level 2 applies when the average is at least 55 ms, a single tick is at least 75 ms, or
        // the event reports no spare time. Level 1 applies at an average of 42 ms or a single tick
        // of 55 ms. Example: an average of 30 ms and a 60 ms tick gives level 1.
        if (smoothedTickMillis >= PRESSURE_2_MS || millis >= PRESSURE_2_MS + 20.0D || !event.haveTime()) {
            sampledPressure = 2;
        } else if (smoothedTickMillis >= PRESSURE_1_MS || millis >= PRESSURE_1_MS + 13.0D) {
            sampledPressure = 1;
        } else {
            sampledPressure = 0;
        }

        pressureLevel = sampledPressure;

        if (sampledPressure > 0) {
            final long holdNanos = getHoldDurationNanos(sampledPressure, millis, !event.haveTime());
            // A lower level neither extends nor replaces a running higher hold; it takes over once
            // that hold has run out. Taking the max means a shorter new hold never cuts an existing
            // longer one.
            if (sampledPressure >= heldPressureLevel || now >= pressureHoldUntilNanos) {
                pressureHoldUntilNanos = Math.max(pressureHoldUntilNanos, now + holdNanos);
                heldPressureLevel = sampledPressure;
            }

            // Every pressured tick forwards its level and hold duration under the label "server
            // tick", even when the local hold was not updated.
            AdaptivePerformanceBudget.recordExternalPressure("server tick", sampledPressure, holdNanos);
            if (sampledPressure >= 2 && now - lastServerLagSignalNanos >= SERVER_LAG_SIGNAL_INTERVAL_NANOS) {
                lastServerLagSignalNanos = now;
            }
        } else if (now >= pressureHoldUntilNanos) {
            heldPressureLevel = 0;
        }
    }

    private static int getActivePressureLevel() {
        if (!isEnabled() || lastTickRecordNanos == 0L) {
            return 0;
        }

        final long now = System.nanoTime();

        int active = 0;
        if (pressureLevel > 0 && now - lastTickRecordNanos <= RECENT_TICK_WINDOW_NANOS) {
            active = pressureLevel;
        }
        // The held level counts until its deadline regardless of tick recency, so it outlasts the
        // two-second window.
        if (now < pressureHoldUntilNanos) {
            active = Math.max(active, heldPressureLevel);
        }

        return Mth.m_14045_(active, 0, 2);
    }

    private static long getHoldDurationNanos(final int pressure, final double tickMillis, final boolean missedSpareTime) {
        // A tick of 250 ms or more, or one with no spare time, gets the 25 s hold whatever its
        // level. Otherwise level 2 holds 12 s and level 1 holds 6 s.
        if (tickMillis >= 250.0D || missedSpareTime) {
            return SEVERE_PRESSURE_HOLD_NANOS;
        }
        return pressure >= 2 ? PRESSURE_2_HOLD_NANOS : PRESSURE_1_HOLD_NANOS;
    }

    private static boolean isEnabled() {
        // The option is read live on every call, so toggling it takes effect at the next tick or
        // query.
        return SodiumClientMod.options().performance.optimizeIntegratedServerTicks;
    }
}
