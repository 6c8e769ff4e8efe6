/*
 * Samples whole-system CPU usage through OSHI and GPU usage through nvidia-smi on one daemon
 * worker thread, so the caller never waits on either. request is the only entry point: it queues
 * at most one update at a time and returns the last finished Sample at once, which can be up to
 * one interval old. update runs on the worker, passes raw readings through smoothUsage and
 * publishes a new Sample through the volatile latest field.
 */
package org.mibevia.embeddium.hud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;

/**
 * Lightweight system metrics for the Embeddium performance overlay.
 *
 * CPU and GPU samples are collected from a daemon thread at a low cadence and
 * returned as the most recent completed sample.
 */
final class RealtimeSystemMetrics {
    /**
     * Marker for a missing reading; the sampling paths return it instead of throwing, and
     * smoothUsage treats any negative value as missing.
     */
    static final double UNKNOWN = -1.0;

    private static final long SAMPLE_INTERVAL_NANOS = 500_000_000L;
    /**
     * GPU polls run at most once a second against the half-second update cadence, so every other
     * update reuses the cached GPU reading.
     */
    private static final long GPU_SAMPLE_INTERVAL_NANOS = 1_000_000_000L;
    /**
     * nvidia-smi gets this long to exit before it is killed and the reading is counted as missing.
     */
    private static final int NVIDIA_SMI_TIMEOUT_MS = 250;
    private static final double USAGE_SMOOTHING = 0.35;
    /**
     * Daemon thread, so a pending sample or a slow nvidia-smi call does not keep the JVM alive at
     * exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Embeddium Realtime Metrics");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * True from the moment an update is queued until it finishes, so a second update is never
     * queued behind a slow one.
     */
    private static final AtomicBoolean sampleQueued = new AtomicBoolean(false);

    private static volatile Sample latest = Sample.EMPTY;
    private static volatile long nextSampleNanos;

    private static double smoothedCpuUsage = UNKNOWN;
    private static double smoothedGpuUsage = UNKNOWN;

    /**
     * The fields from here down are read and written only inside update and its helpers, which run
     * only on the single executor thread.
     */
    private static CentralProcessor processor;
    /**
     * Tick counters from the previous CPU sample; usage comes from the difference between two
     * samples, not from one.
     */
    private static long[] previousCpuTicks;
    /**
     * Cleared for good after any failure in OSHI, so a broken backend is not retried every half
     * second.
     */
    private static boolean cpuAvailable = true;

    private static boolean nvidiaSmiResolved;
    /**
     * Set for good after a non-zero exit or a failure to start the process; a timeout does not set
     * it.
     */
    private static boolean nvidiaSmiUnavailable;
    private static String nvidiaSmiCommand;
    private static double cachedGpuUsage = UNKNOWN;
    private static long nextGpuSampleNanos;

    private RealtimeSystemMetrics() {
    }

    /**
     * When both metrics are off it resets the published sample to EMPTY. Otherwise it queues an
     * update once nowNanos reaches the next slot and the compareAndSet wins. The flags are
     * captured by the queued task, so a change takes effect from the next queued update.
     */
    static Sample request(boolean includeCpu, boolean includeGpu, long nowNanos) {
        if (!includeCpu && !includeGpu) {
            latest = Sample.EMPTY;
            return latest;
        }

        if (nowNanos >= nextSampleNanos && sampleQueued.compareAndSet(false, true)) {
            // Advanced before queuing, so calls that arrive while this update runs skip the
            // compareAndSet entirely.
            nextSampleNanos = nowNanos + SAMPLE_INTERVAL_NANOS;
            EXECUTOR.execute(() -> update(includeCpu, includeGpu));
        }

        return latest;
    }

    private static void update(boolean includeCpu, boolean includeGpu) {
        try {
            long now = System.nanoTime();
            double cpu = includeCpu ? smoothUsage(smoothedCpuUsage, sampleCpuUsage()) : UNKNOWN;
            // GPU pacing uses the worker's own clock, not the caller's nowNanos.
            double gpu = includeGpu ? smoothUsage(smoothedGpuUsage, sampleGpuUsage(now)) : UNKNOWN;

            smoothedCpuUsage = cpu;
            smoothedGpuUsage = gpu;
            latest = new Sample(cpu, gpu);
        } finally {
            // Released in finally so an exception during sampling cannot leave the flag set and
            // block every later update.
            sampleQueued.set(false);
        }
    }

    private static double sampleCpuUsage() {
        if (!cpuAvailable) {
            return UNKNOWN;
        }

        try {
            CentralProcessor currentProcessor = getProcessor();

            if (currentProcessor == null) {
                return UNKNOWN;
            }

            long[] ticks = currentProcessor.getSystemCpuLoadTicks();

            // The first sample, or a change in tick array length, only sets the baseline and
            // reports missing.
            if (previousCpuTicks == null || previousCpuTicks.length != ticks.length) {
                previousCpuTicks = ticks;
                return UNKNOWN;
            }

            long total = 0L;

            for (int i = 0; i < ticks.length; i++) {
                total += ticks[i] - previousCpuTicks[i];
            }

            long idle = ticks[CentralProcessor.TickType.IDLE.getIndex()]
                    - previousCpuTicks[CentralProcessor.TickType.IDLE.getIndex()];
            long ioWait = ticks[CentralProcessor.TickType.IOWAIT.getIndex()]
                    - previousCpuTicks[CentralProcessor.TickType.IOWAIT.getIndex()];

            previousCpuTicks = ticks;

            // No ticks elapsed between samples, so there is nothing to divide by.
            if (total <= 0L) {
                return UNKNOWN;
            }

            // Busy share is everything except idle and I/O wait. Example: deltas totalling 1000
            // ticks with 600 idle and 100 iowait give (1 - 700/1000) * 100 = 30%.
            return clampPercent((1.0D - ((double) (idle + ioWait) / (double) total)) * 100.0D);
        } catch (Throwable t) {
            cpuAvailable = false;
            return UNKNOWN;
        }
    }

    private static CentralProcessor getProcessor() {
        if (processor == null) {
            processor = new SystemInfo().getHardware().getProcessor();
        }

        return processor;
    }

    private static double sampleGpuUsage(long nowNanos) {
        // Between polls the cached value is returned and smoothed in again, which pulls the
        // average further toward it.
        if (nowNanos < nextGpuSampleNanos) {
            return cachedGpuUsage;
        }

        nextGpuSampleNanos = nowNanos + GPU_SAMPLE_INTERVAL_NANOS;
        cachedGpuUsage = queryNvidiaSmiGpuUsage();
        return cachedGpuUsage;
    }

    private static double queryNvidiaSmiGpuUsage() {
        if (nvidiaSmiUnavailable) {
            return UNKNOWN;
        }

        String command = resolveNvidiaSmiCommand();

        if (command == null) {
            return UNKNOWN;
        }

        Process process = null;

        try {
            process = new ProcessBuilder(command, "--query-gpu=utilization.gpu",
                    "--format=csv,noheader,nounits").redirectErrorStream(true).start();

            // A timeout is a one-off miss: the process is killed and the query is tried again at
            // the next GPU slot.
            if (!process.waitFor(NVIDIA_SMI_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return UNKNOWN;
            }

            if (process.exitValue() != 0) {
                nvidiaSmiUnavailable = true;
                return UNKNOWN;
            }

            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return parseFirstPercent(output);
        } catch (IOException e) {
            nvidiaSmiUnavailable = true;
            return UNKNOWN;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return UNKNOWN;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Picks the first candidate that exists as a regular file, otherwise the bare name nvidia-smi,
     * which ProcessBuilder resolves through the operating system's search path. The choice,
     * fallback included, is cached.
     */
    private static String resolveNvidiaSmiCommand() {
        if (nvidiaSmiResolved) {
            return nvidiaSmiCommand;
        }

        nvidiaSmiResolved = true;

        for (String candidate : getNvidiaSmiPathCandidates()) {
            try {
                if (Files.isRegularFile(Path.of(candidate))) {
                    nvidiaSmiCommand = candidate;
                    return nvidiaSmiCommand;
                }
            } catch (RuntimeException ignored) {
            }
        }

        nvidiaSmiCommand = "nvidia-smi";
        return nvidiaSmiCommand;
    }

    /**
     * Fixed install locations come first, then each non-blank PATH entry split on semicolons and
     * joined with nvidia-smi.exe.
     */
    private static List<String> getNvidiaSmiPathCandidates() {
        List<String> candidates = new ArrayList<>();

        addCandidate(candidates, System.getenv("SystemRoot"), "System32", "nvidia-smi.exe");
        addCandidate(candidates, System.getenv("ProgramFiles"), "NVIDIA Corporation", "NVSMI", "nvidia-smi.exe");
        addCandidate(candidates, System.getenv("ProgramW6432"), "NVIDIA Corporation", "NVSMI", "nvidia-smi.exe");
        addCandidate(candidates, System.getenv("ProgramFiles(x86)"), "NVIDIA Corporation", "NVSMI", "nvidia-smi.exe");

        String path = System.getenv("PATH");

        if (path != null) {
            for (String directory : path.split(";")) {
                if (!directory.isBlank()) {
                    addCandidate(candidates, directory, "nvidia-smi.exe");
                }
            }
        }

        return candidates;
    }

    /**
     * Unset variables are skipped, and paths that Path.of rejects are dropped instead of ending
     * the whole search.
     */
    private static void addCandidate(List<String> candidates, String base, String... parts) {
        if (base == null || base.isBlank()) {
            return;
        }

        try {
            candidates.add(Path.of(base, parts).toString());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Splits on runs of anything but digits and dots and returns the first token that parses,
     * clamped. Example: output 37, newline, 12 yields 37; a leading separator gives an empty first
     * token that is skipped, and a token such as 1.2.3 fails to parse and is passed over.
     */
    private static double parseFirstPercent(String output) {
        for (String token : output.split("[^0-9.]+")) {
            if (token.isBlank()) {
                continue;
            }

            try {
                return clampPercent(Double.parseDouble(token));
            } catch (NumberFormatException ignored) {
            }
        }

        return UNKNOWN;
    }

    /**
     * NaN and infinities become UNKNOWN; finite values are held to 0 through 100.
     */
    private static double clampPercent(double value) {
        if (!Double.isFinite(value)) {
            return UNKNOWN;
        }

        return Math.max(0.0D, Math.min(100.0D, value));
    }

    /**
     * Exponential moving average. A missing new reading keeps the last smoothed value, and a first
     * real reading is taken as is. Example: current 40 and next 60 give 40 + (60 - 40) * 0.35 =
     * 47.
     */
    private static double smoothUsage(double current, double next) {
        if (next < 0.0D) {
            return current >= 0.0D ? current : UNKNOWN;
        }

        if (current < 0.0D) {
            return next;
        }

        return clampPercent(current + ((next - current) * USAGE_SMOOTHING));
    }

    /**
     * Either field is UNKNOWN when that metric was off, unavailable or not yet measured.
     */
    record Sample(double cpuUsage, double gpuUsage) {
        static final Sample EMPTY = new Sample(UNKNOWN, UNKNOWN);
    }
}
