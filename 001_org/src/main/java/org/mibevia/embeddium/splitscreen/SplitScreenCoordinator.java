/*
 * Coordinates several game client processes on one machine by having each write a heartbeat
 * property file into a shared temp directory and read the others' files, then uses the resulting
 * instance count and slot to lower render-ahead, dynamic light and sprite update work. Data flows
 * in a loop: the end-of-tick handler snapshots local state into a volatile LocalState, a single
 * daemon I/O thread writes that snapshot as a heartbeat and publishes a versioned ScanResult of
 * live peers, and the next tick consumes that scan to update the count and slot and to adopt the
 * newest shared pause and shader commands. Fields touched only by the client thread, only by the
 * I/O thread, and the three volatile hand-off fields are kept apart. Nothing runs until init is
 * called, and a shutdown hook removes this process's heartbeat.
 */
package org.mibevia.embeddium.splitscreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.ToLongFunction;
import java.util.stream.Stream;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.mibevia.embeddium.compat.heavymods.HeavyModLoadMitigator;
import org.mibevia.embeddium.render.ShaderModBridge;
import org.mibevia.embeddium.server.IntegratedServerTickOptimizer;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class SplitScreenCoordinator {
    /**
     * Fixed delay between I/O cycles, so the heartbeat and scan intervals below are effectively
     * rounded up to the next 100 ms cycle.
     */
    private static final long IO_POLL_INTERVAL_MS = 100;
    private static final long HEARTBEAT_INTERVAL_MS = 1000L;
    private static final long IDLE_SCAN_INTERVAL_MS = 750L;
    private static final long ACTIVE_SCAN_INTERVAL_MS = 250L;
    /**
     * Any scanning process deletes a heartbeat older than this; with a write every 1000 ms, about
     * four missed writes are tolerated before an instance drops out.
     */
    private static final long HEARTBEAT_TTL_MS = 5000L;
    private static final long SHADER_STATE_POLL_INTERVAL_MS = 250L;
    /**
     * About one frame at 60 Hz; used as the ceiling for the focused window when realtime lights
     * are forced.
     */
    private static final int REALTIME_DYNAMIC_LIGHT_INTERVAL_MS = 16;
    private static final int BACKGROUND_DYNAMIC_LIGHT_INTERVAL_MS = 33;

    /**
     * Names this process's heartbeat file and serves as the tie-breaker in every sort and command
     * comparison, so it must be identical for the whole run.
     */
    private static final String INSTANCE_ID = createInstanceId();
    private static final long PID = ProcessHandle.current().pid();
    /**
     * Falls back to the current time when the OS reports no start instant; scans sort by this
     * value, so the earliest-started process gets slot 0.
     */
    private static final long STARTED_AT_MS = ProcessHandle.current()
            .info()
            .startInstant()
            .orElseGet(Instant::now)
            .toEpochMilli();
    /**
     * Shared by every process that sees the same java.io.tmpdir, which is what lets separate
     * clients find each other.
     */
    private static final Path DIRECTORY = Path.of(System.getProperty("java.io.tmpdir"), "embeddium-split-screen");
    private static final Path HEARTBEAT_FILE = DIRECTORY.resolve(INSTANCE_ID + ".properties");

    private static boolean initialized;
    private static long lastHeartbeatMs;
    private static long lastScanMs;
    private static long lastShaderStatePollMs;
    private static boolean splitScreenToastShown;

    /**
     * Never below 1 because it counts this process; it changes only in updateActiveInstances.
     */
    private static int activeInstanceCount = 1;
    /**
     * Zero-based position of this instance in the sorted scan list; hasCurrentWorkSlot compares it
     * against the frame counter.
     */
    private static int slotIndex;
    private static boolean splitScreenActive;
    private static boolean windowActive = true;
    private static boolean paused;
    private static boolean shaderEnabled;
    /**
     * True only while a pause came from a shared command, so releaseRemotePauseIfNeeded never
     * closes a pause the local user opened.
     */
    private static boolean remotePauseApplied;
    /**
     * The first observation records the current state without issuing a command, so starting a
     * client does not broadcast a pause or shader change.
     */
    private static boolean pauseObservationInitialized;
    private static boolean shaderObservationInitialized;
    private static boolean pauseCommandState;
    private static boolean shaderCommandEnabled;
    private static int renderDistance;
    /**
     * Zero means this instance has never issued or adopted a pause command; latestCommand skips
     * zero timestamps.
     */
    private static long pauseCommandTimestamp;
    private static long shaderCommandTimestamp;
    private static String shaderPack = "";
    private static String shaderCommandPack = "";
    /**
     * Key of the last shader command that failed to apply; an empty string means there is no
     * failure pending to suppress repeat warnings for.
     */
    private static String failedShaderCommand = "";
    private static String gameDirectory = "unknown";
    private static String serverKey = "unknown";
    private static String dimension = "unknown";
    private static int playerChunkX;
    private static int playerChunkZ;
    private static List<InstanceInfo> activeInstances = List.of();

    /**
     * Written by the client tick and read by the I/O thread; turning false makes the next I/O
     * cycle delete this process's heartbeat.
     */
    private static volatile boolean coordinationEnabled;
    /**
     * Replaced as a whole record each tick so the I/O thread always reads one consistent snapshot;
     * EMPTY means no tick has published yet.
     */
    private static volatile LocalState publishedLocalState = LocalState.EMPTY;
    /**
     * Written only by the I/O thread and read by the client tick, which uses the version to
     * consume each scan exactly once.
     */
    private static volatile ScanResult pendingScan = ScanResult.EMPTY;

    /**
     * This field and nextScanVersion are touched only on the I/O thread, while
     * processedScanVersion is touched only on the client thread.
     */
    private static LocalState lastWrittenState = LocalState.EMPTY;
    private static long nextScanVersion;
    private static long processedScanVersion;

    private static ScheduledExecutorService ioExecutor;

    private SplitScreenCoordinator() {
    }

    /**
     * Registers the tick listener, starts the single daemon I/O thread running runIoCycle at once
     * and then with a 100 ms fixed delay, and installs the cleanup hook; repeat calls return
     * early, so only one thread and one listener ever exist.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(SplitScreenCoordinator::onClientTick);
        ioExecutor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "Prismanium split-screen I/O");
            // A daemon thread does not keep the JVM alive when the game exits.
            thread.setDaemon(true);
            return thread;
        });
        // With a fixed delay a slow file-system cycle never overlaps the next one, and the single
        // thread keeps the I/O-only fields free of concurrent access.
        ioExecutor.scheduleWithFixedDelay(SplitScreenCoordinator::runIoCycle,
                0L,
                IO_POLL_INTERVAL_MS,
                TimeUnit.MILLISECONDS);
        // Removing the heartbeat on exit lets peers drop this instance at their next scan instead
        // of waiting out the 5 s TTL.
        Runtime.getRuntime().addShutdownHook(new Thread(SplitScreenCoordinator::shutdown,
                "Prismanium split-screen heartbeat cleanup"));
        SodiumClientMod.logger().info("Enabled split-screen instance coordinator");
    }

    /**
     * Checks autoDetect here as well so turning the option off takes effect before the next tick
     * resets the count.
     */
    public static boolean isActive() {
        return splitScreenActive && SodiumClientMod.options().splitScreen.autoDetect;
    }

    public static int getActiveInstanceCount() {
        return activeInstanceCount;
    }

    /**
     * Feeds the limit through both mitigators first, then applies caps that only lower what they
     * receive. Example: 4 with optimizeOculus and shaders on becomes 2; a container screen with
     * GUI optimization returns at most 1 even without split screen; otherwise an active split
     * screen with optimizeRenderAhead caps a focused window at 2 and an unfocused one at 1.
     */
    public static int getEffectiveRenderAheadLimit(int configuredLimit) {
        configuredLimit = HeavyModLoadMitigator.getRenderAheadLimit(configuredLimit);
        configuredLimit = IntegratedServerTickOptimizer.getRenderAheadLimit(configuredLimit);

        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        if (settings.optimizeOculus && ShaderModBridge.areShadersEnabled()) {
            configuredLimit = Math.min(configuredLimit, 2);
        }

        if (isContainerScreenOptimized()) {
            return Math.min(configuredLimit, 1);
        }

        if (!isActive() || !settings.optimizeRenderAhead) {
            return configuredLimit;
        }

        return Math.min(configuredLimit, windowActive ? 2 : 1);
    }

    /**
     * Runs the base interval through both mitigators, then picks the first matching case. Example
     * with 50 ms: forced realtime on a focused window gives 16; a container screen gives 100;
     * split screen with a multiplier setting of 2 gives 100 when focused and 150 when unfocused,
     * or 33 if realtime lights are on while unfocused.
     */
    public static int getDynamicLightIntervalMillis(int baseIntervalMillis) {
        baseIntervalMillis = HeavyModLoadMitigator.getDynamicLightIntervalMillis(baseIntervalMillis);
        baseIntervalMillis = IntegratedServerTickOptimizer.getDynamicLightIntervalMillis(baseIntervalMillis);

        if (shouldForceRealtimeDynamicLights() && windowActive) {
            return Math.min(baseIntervalMillis, REALTIME_DYNAMIC_LIGHT_INTERVAL_MS);
        }

        // Only positive intervals are doubled, so zero or negative values pass through unchanged.
        if (isContainerScreenOptimized() && baseIntervalMillis > 0) {
            return baseIntervalMillis * 2;
        }

        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        if (!isActive() || !settings.optimizeDynamicLights || baseIntervalMillis <= 0) {
            return baseIntervalMillis;
        }

        // A setting below 1 is treated as 1, so optimization never shortens the interval.
        int multiplier = Math.max(1, settings.dynamicLightUpdateIntervalMultiplier);
        if (!windowActive) {
            multiplier++;
        }

        int adjustedInterval = baseIntervalMillis * multiplier;
        // Caps the stretched interval so unfocused windows with realtime lights still update about
        // 30 times a second.
        if (settings.realtimeDynamicLights && !windowActive) {
            return Math.min(adjustedInterval, BACKGROUND_DYNAMIC_LIGHT_INTERVAL_MS);
        }
        return adjustedInterval;
    }

    /**
     * Requires split screen to be active plus both dynamic light options, so these settings have
     * no effect with a single instance.
     */
    public static boolean shouldForceRealtimeDynamicLights() {
        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        return isActive() && settings.optimizeDynamicLights && settings.realtimeDynamicLights;
    }

    /**
     * Returns 0 for a focused window or no split screen; an unfocused window gets 1 with two
     * instances and 2 with three or more.
     */
    public static int getBackgroundPressureFloor() {
        if (isActive() && !windowActive) {
            return activeInstanceCount >= 3 ? 2 : 1;
        }
        return 0;
    }

    /**
     * Checked in order, and the first mitigator that asks to skip wins. The container case skips
     * odd 60 Hz frames, which halves the rate. In split screen an unfocused instance updates only
     * on its turn; with 3 instances and slot 1 it updates when the frame number mod 3 is 1, one
     * frame in three.
     */
    public static boolean shouldSkipVisibleSpriteTick() {
        if (HeavyModLoadMitigator.shouldSkipVisibleSpriteTick()) {
            return true;
        }
        if (IntegratedServerTickOptimizer.shouldSkipVisibleSpriteTick()) {
            return true;
        }
        if (isContainerScreenOptimized()) {
            // Skip every other ~60 Hz frame while a container screen is open
            long frame = System.nanoTime() / 16_666_667L;
            return (frame & 1L) != 0L;
        }

        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        return isActive() && settings.optimizeAnimatedTextures && !windowActive && !hasCurrentWorkSlot();
    }

    /**
     * False whenever the performance option is off; otherwise true when the client's f_91080_
     * value is any AbstractContainerScreen subclass.
     */
    private static boolean isContainerScreenOptimized() {
        if (!SodiumClientMod.options().performance.optimizeGuiBackgroundWork) {
            return false;
        }

        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91080_ instanceof AbstractContainerScreen<?>;
    }

    /**
     * Works only in the END phase. With autoDetect off it clears the flag so the I/O thread
     * deletes the heartbeat, undoes any shared pause and falls back to one instance without a
     * toast. Local state is published before the flag is set, so the I/O thread never sees the
     * flag without a snapshot.
     */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        if (!settings.autoDetect) {
            coordinationEnabled = false;
            releaseRemotePauseIfNeeded();
            updateActiveInstances(List.of(), false);
            return;
        }

        long now = System.currentTimeMillis();
        updateLocalState(now);
        coordinationEnabled = true;

        ScanResult scan = pendingScan;
        // A scan is applied once; the same ScanResult seen on later ticks is ignored until the I/O
        // thread publishes a higher version.
        if (scan.version > processedScanVersion) {
            processedScanVersion = scan.version;
            updateActiveInstances(scan.instances, true);
            synchronizeSharedCommands();
        } else if (!settings.synchronizePause) {
            releaseRemotePauseIfNeeded();
        }
    }

    /**
     * Gathers everything a heartbeat needs and turns local pause and shader changes into commands.
     * A local change gets a fresh timestamp from nextCommandTimestamp, which makes it the newest
     * command peers will adopt. Changes applied by the synchronize methods update the same fields
     * first, so they are not seen as local changes and are not re-issued.
     */
    private static void updateLocalState(long now) {
        Minecraft mc = Minecraft.m_91087_();
        windowActive = mc.m_91302_();

        // Resolved once; after the first non-null value it stays fixed for the run.
        if ("unknown".equals(gameDirectory) && mc.f_91069_ != null) {
            gameDirectory = normalizePath(mc.f_91069_.toPath());
        }

        boolean currentPaused = mc.f_91080_ instanceof PauseScreen;
        if (!pauseObservationInitialized) {
            pauseObservationInitialized = true;
            paused = currentPaused;
            pauseCommandState = currentPaused;
        } else if (currentPaused != paused) {
            paused = currentPaused;
            remotePauseApplied = false;
            pauseCommandState = currentPaused;
            pauseCommandTimestamp = nextCommandTimestamp();
        }

        // Shader state is queried at most every 250 ms, except on the very first tick, which must
        // initialize it.
        if (!shaderObservationInitialized || now - lastShaderStatePollMs >= SHADER_STATE_POLL_INTERVAL_MS) {
            lastShaderStatePollMs = now;
            ShaderModBridge.refreshShaderState();
            boolean currentShaderEnabled = ShaderModBridge.areShadersEnabled();
            String currentShaderPack = ShaderModBridge.getConfiguredShaderPackName();
            if (!shaderObservationInitialized) {
                shaderObservationInitialized = true;
                shaderEnabled = currentShaderEnabled;
                shaderPack = currentShaderPack;
                shaderCommandEnabled = currentShaderEnabled;
                shaderCommandPack = currentShaderPack;
            } else if (currentShaderEnabled != shaderEnabled
                    || !Objects.equals(currentShaderPack, shaderPack)) {
                shaderEnabled = currentShaderEnabled;
                shaderPack = currentShaderPack;
                shaderCommandEnabled = currentShaderEnabled;
                shaderCommandPack = currentShaderPack;
                shaderCommandTimestamp = nextCommandTimestamp();
                // A new local choice replaces any failed remote command, so a later failure of the
                // same command would warn again.
                failedShaderCommand = "";
            }
        }

        renderDistance = mc.f_91066_.m_231984_().m_231551_();

        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // Without both a level and a player the position fields get fixed placeholders instead of
        // stale values.
        if (level != null && player != null) {
            dimension = level.m_46472_().m_135782_().toString();
            playerChunkX = player.m_146902_().f_45578_;
            playerChunkZ = player.m_146902_().f_45579_;
        } else {
            dimension = "unknown";
            playerChunkX = 0;
            playerChunkZ = 0;
        }

        // The key is case-normalized with Locale.ROOT so peers compare equal keys regardless of
        // their default locale.
        if (mc.m_91089_() != null && mc.m_91089_().f_105363_ != null) {
            serverKey = "server:" + mc.m_91089_().f_105363_.toLowerCase(Locale.ROOT);
        } else if (mc.m_91091_()) {
            serverKey = "singleplayer:" + gameDirectory;
        } else {
            serverKey = "unknown";
        }

        // One volatile write of an immutable record hands the I/O thread a consistent snapshot.
        publishedLocalState = new LocalState(
                gameDirectory,
                serverKey,
                dimension,
                playerChunkX,
                playerChunkZ,
                windowActive,
                paused,
                shaderEnabled,
                shaderPack,
                pauseCommandTimestamp,
                pauseCommandState,
                shaderCommandTimestamp,
                shaderCommandEnabled,
                shaderCommandPack,
                renderDistance
        );
    }

    /**
     * An empty list still yields a count of 1 and slot 0. It logs only when the count or active
     * flag changes, and the toast is offered only for real scans, not for the reset done when
     * autoDetect is off.
     */
    private static void updateActiveInstances(List<InstanceInfo> instances, boolean showToast) {
        int oldCount = activeInstanceCount;
        boolean oldActive = splitScreenActive;
        activeInstances = instances;
        activeInstanceCount = Math.max(1, instances.size());
        splitScreenActive = activeInstanceCount > 1;
        slotIndex = computeSlot(instances);

        if (oldActive != splitScreenActive || oldCount != activeInstanceCount) {
            SodiumClientMod.logger().info("Split-screen coordinator: {} active instance(s), slot {}/{}",
                    activeInstanceCount,
                    slotIndex + 1,
                    activeInstanceCount);
        }

        if (showToast && SodiumClientMod.options().splitScreen.showToast) {
            maybeShowToast();
        }
    }

    /**
     * Shows at most once per process, because splitScreenToastShown is never reset.
     */
    private static void maybeShowToast() {
        if (!splitScreenActive || splitScreenToastShown) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        SystemToast.m_94869_(mc.m_91300_(),
                SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                Component.m_237113_("Prismanium split screen"),
                Component.m_237113_(activeInstanceCount + " instances detected; shared budgets enabled."));
        splitScreenToastShown = true;
    }

    /**
     * With one instance or an empty list any shared pause is released and nothing else happens.
     * Shader commands are followed only when a shader mod is present and the option is on.
     */
    private static void synchronizeSharedCommands() {
        SodiumGameOptions.SplitScreenSettings settings = SodiumClientMod.options().splitScreen;
        if (!splitScreenActive || activeInstances.isEmpty()) {
            releaseRemotePauseIfNeeded();
            return;
        }

        if (settings.synchronizeShaders && ShaderModBridge.isShaderModPresent()) {
            synchronizeShaderCommand(latestCommand(InstanceInfo::shaderCommandTimestamp));
        }
        if (settings.synchronizePause) {
            synchronizePauseCommand(latestCommand(InstanceInfo::pauseCommandTimestamp));
        } else {
            releaseRemotePauseIfNeeded();
        }
    }

    /**
     * Considers every scanned instance, this one included, that has issued a command, and picks
     * the highest timestamp with ties broken by id, so processes reading the same heartbeats
     * choose the same winner. Returns null when no instance has a nonzero timestamp.
     */
    private static InstanceInfo latestCommand(ToLongFunction<InstanceInfo> timestamp) {
        return activeInstances.stream()
                .filter(instance -> timestamp.applyAsLong(instance) > 0L)
                .max(Comparator.comparingLong(timestamp).thenComparing(InstanceInfo::id))
                .orElse(null);
    }

    /**
     * Ignores commands older than the local one and exact repeats. If the current shader state
     * already matches, it adopts the command without calling the bridge. If applying fails, the
     * local command stays unchanged, so the next scan retries and the warning is logged once per
     * distinct key. Example: local timestamp 1000, remote 1500 enabling a pack; on success the
     * local timestamp becomes 1500, and runIoCycle writes at once because the control state
     * changed.
     */
    private static void synchronizeShaderCommand(InstanceInfo command) {
        if (command == null || command.shaderCommandTimestamp < shaderCommandTimestamp) {
            return;
        }

        boolean sameCommand = command.shaderCommandTimestamp == shaderCommandTimestamp
                && command.shaderCommandEnabled == shaderCommandEnabled
                && Objects.equals(command.shaderCommandPack, shaderCommandPack);
        if (sameCommand) {
            return;
        }

        String commandKey = command.shaderCommandTimestamp + "\n"
                + command.shaderCommandEnabled + "\n"
                + command.shaderCommandPack;
        boolean stateAlreadyMatches = shaderEnabled == command.shaderCommandEnabled
                && Objects.equals(shaderPack, command.shaderCommandPack);
        if (!stateAlreadyMatches
                && !ShaderModBridge.applyShaderState(command.shaderCommandEnabled, command.shaderCommandPack)) {
            // Warn only once per distinct failing command
            if (!commandKey.equals(failedShaderCommand)) {
                failedShaderCommand = commandKey;
                SodiumClientMod.logger().warn("Could not apply split-screen shader command; the selected pack may be missing");
            }
            return;
        }

        shaderCommandTimestamp = command.shaderCommandTimestamp;
        shaderCommandEnabled = command.shaderCommandEnabled;
        shaderCommandPack = command.shaderCommandPack;
        shaderEnabled = command.shaderCommandEnabled;
        shaderPack = command.shaderCommandPack;
        failedShaderCommand = "";
        SodiumClientMod.logger().info("Synchronized split-screen shader command: {} ({})",
                command.shaderCommandEnabled ? "enabled" : "disabled",
                command.shaderCommandPack.isBlank() ? "default pack" : command.shaderCommandPack);
    }

    /**
     * Same rules as shader commands but with no failure path; adopting the peer's timestamp makes
     * this heartbeat repeat it, so every instance converges on one pause state.
     */
    private static void synchronizePauseCommand(InstanceInfo command) {
        if (command == null || command.pauseCommandTimestamp < pauseCommandTimestamp) {
            return;
        }

        if (command.pauseCommandTimestamp == pauseCommandTimestamp
                && command.pauseCommandState == pauseCommandState) {
            return;
        }

        pauseCommandTimestamp = command.pauseCommandTimestamp;
        pauseCommandState = command.pauseCommandState;
        applySharedPause(command.pauseCommandState);
    }

    /**
     * Opens a pause screen only if one is not already shown and, when unpausing, clears only a
     * pause screen, leaving other screens open. Setting paused to match keeps the next
     * updateLocalState from seeing a local change and re-issuing the command.
     */
    private static void applySharedPause(boolean shouldPause) {
        Minecraft mc = Minecraft.m_91087_();
        if (shouldPause) {
            if (!(mc.f_91080_ instanceof PauseScreen)) {
                mc.m_91152_(new PauseScreen(true));
            }
            remotePauseApplied = true;
            paused = true;
        } else {
            if (mc.f_91080_ instanceof PauseScreen) {
                mc.m_91152_(null);
            }
            remotePauseApplied = false;
            paused = false;
        }
    }

    /**
     * Acts only when a shared command caused the pause, so a pause the local user opened stays
     * open.
     */
    private static void releaseRemotePauseIfNeeded() {
        if (!remotePauseApplied) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof PauseScreen) {
            mc.m_91152_(null);
        }
        remotePauseApplied = false;
        paused = false;
    }

    /**
     * Returns this instance's index in the sorted list, or 0 when it is absent, for example in an
     * empty list.
     */
    private static int computeSlot(List<InstanceInfo> instances) {
        for (int i = 0; i < instances.size(); i++) {
            if (INSTANCE_ID.equals(instances.get(i).id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A single instance always has the work slot. Otherwise the 60 Hz frame number mod the count
     * picks the slot; with count 2, slot 0 gets even frames and slot 1 odd ones.
     */
    private static boolean hasCurrentWorkSlot() {
        int count = Math.max(1, activeInstanceCount);
        if (count <= 1) {
            return true;
        }

        // Instances take turns per ~60 Hz frame, ordered by their slot
        long frame = System.nanoTime() / 16_666_667L;
        return Math.floorMod(frame, count) == slotIndex;
    }

    /**
     * Runs on the I/O thread. When coordination is disabled it deletes the heartbeat once, using
     * lastHeartbeatMs as the written marker, and resets the timers so re-enabling writes and scans
     * at once. Control changes are written right away and other changes once a second; a failed
     * write leaves the timers so the next cycle retries. Catching Throwable keeps one failure from
     * cancelling the scheduled task, which scheduleWithFixedDelay would otherwise stop repeating.
     */
    private static void runIoCycle() {
        try {
            if (!coordinationEnabled) {
                if (lastHeartbeatMs != 0L) {
                    deleteOwnHeartbeat();
                    lastHeartbeatMs = 0L;
                    lastScanMs = 0L;
                    lastWrittenState = LocalState.EMPTY;
                }
                return;
            }

            LocalState localState = publishedLocalState;
            if (localState == LocalState.EMPTY) {
                return;
            }

            long now = System.currentTimeMillis();
            boolean controlChanged = !localState.sameControlState(lastWrittenState);
            if (controlChanged || now - lastHeartbeatMs >= HEARTBEAT_INTERVAL_MS) {
                if (writeHeartbeat(now, localState)) {
                    lastHeartbeatMs = now;
                    lastWrittenState = localState;
                }
            }

            // Scans every 250 ms while the last scan saw peers and every 750 ms otherwise.
            long scanInterval = pendingScan.instances.size() > 1
                    ? ACTIVE_SCAN_INTERVAL_MS
                    : IDLE_SCAN_INTERVAL_MS;
            if (now - lastScanMs >= scanInterval) {
                List<InstanceInfo> instances = scanHeartbeats(now, localState);
                // Pre-incrementing makes the first real scan version 1, above ScanResult.EMPTY's
                // 0, so the tick handler always consumes it.
                pendingScan = new ScanResult(++nextScanVersion, instances);
                lastScanMs = now;
            }
        } catch (Throwable throwable) {
            SodiumClientMod.logger().debug("Split-screen background coordination failed", throwable);
        }
    }

    /**
     * Recreates the directory on each write in case it was removed, fills every field peers read
     * back, and returns false on any I/O error so the caller keeps retrying. The temporary name
     * ends in .tmp, so scanners that look only for .properties files skip it.
     */
    private static boolean writeHeartbeat(long now, LocalState state) {
        try {
            Files.createDirectories(DIRECTORY);
            Properties properties = new Properties();
            properties.setProperty("id", INSTANCE_ID);
            properties.setProperty("pid", Long.toString(PID));
            properties.setProperty("startedAt", Long.toString(STARTED_AT_MS));
            properties.setProperty("timestamp", Long.toString(now));
            properties.setProperty("gameDirectory", state.gameDirectory);
            properties.setProperty("serverKey", state.serverKey);
            properties.setProperty("dimension", state.dimension);
            properties.setProperty("chunkX", Integer.toString(state.playerChunkX));
            properties.setProperty("chunkZ", Integer.toString(state.playerChunkZ));
            properties.setProperty("windowActive", Boolean.toString(state.windowActive));
            properties.setProperty("paused", Boolean.toString(state.paused));
            properties.setProperty("shaderEnabled", Boolean.toString(state.shaderEnabled));
            properties.setProperty("shaderPack", state.shaderPack);
            properties.setProperty("pauseCommandTimestamp", Long.toString(state.pauseCommandTimestamp));
            properties.setProperty("pauseCommandState", Boolean.toString(state.pauseCommandState));
            properties.setProperty("shaderCommandTimestamp", Long.toString(state.shaderCommandTimestamp));
            properties.setProperty("shaderCommandEnabled", Boolean.toString(state.shaderCommandEnabled));
            properties.setProperty("shaderCommandPack", state.shaderCommandPack);
            properties.setProperty("renderDistance", Integer.toString(state.renderDistance));

            // Write to a temporary file first so readers never see a partial heartbeat
            Path temp = HEARTBEAT_FILE.resolveSibling(HEARTBEAT_FILE.getFileName() + ".tmp");
            try (OutputStream stream = Files.newOutputStream(temp)) {
                properties.store(stream, "Prismanium split-screen heartbeat");
            }
            try {
                Files.move(temp, HEARTBEAT_FILE, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException atomicMoveFailure) {
                Files.move(temp, HEARTBEAT_FILE, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            SodiumClientMod.logger().debug("Could not write split-screen heartbeat", e);
            return false;
        }
    }

    /**
     * Reads every .properties heartbeat, pruning stale ones along the way. A listing error is
     * logged and may leave the list partial. This instance is added from its live state when its
     * own file was not read, for example before the first write succeeds, so the count always
     * includes it. Sorting by start time, then id, gives every process the same order and slots,
     * and the immutable copy is what crosses to the client thread.
     */
    private static List<InstanceInfo> scanHeartbeats(long now, LocalState localState) {
        List<InstanceInfo> instances = new ArrayList<>();
        try {
            Files.createDirectories(DIRECTORY);
            try (Stream<Path> stream = Files.list(DIRECTORY)) {
                stream.filter(path -> path.getFileName().toString().endsWith(".properties"))
                        .forEach(path -> readHeartbeat(path, now, instances));
            }
        } catch (IOException e) {
            SodiumClientMod.logger().debug("Could not scan split-screen heartbeats", e);
        }

        if (instances.stream().noneMatch(instance -> INSTANCE_ID.equals(instance.id))) {
            instances.add(localState.toInstanceInfo(now));
        }

        instances.sort(Comparator.comparingLong(InstanceInfo::startedAt).thenComparing(InstanceInfo::id));
        return List.copyOf(instances);
    }

    /**
     * An unreadable file is deleted. A missing timestamp parses as 0 and so is always stale. A
     * missing pid parses as -1 and skips the liveness check. Example: written at 10000 and scanned
     * at 15200, the 5200 ms age exceeds 5000 and the file is deleted.
     */
    private static void readHeartbeat(Path path, long now, List<InstanceInfo> instances) {
        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(path)) {
            properties.load(stream);
        } catch (IOException e) {
            deleteQuietly(path);
            return;
        }

        long timestamp = parseLong(properties.getProperty("timestamp"), 0L);
        long pid = parseLong(properties.getProperty("pid"), -1L);
        // Stale heartbeats and those of dead processes are removed
        if (now - timestamp > HEARTBEAT_TTL_MS || (pid > 0L && !isProcessAlive(pid))) {
            deleteQuietly(path);
            return;
        }

        // Missing fields fall back: the id to the file name, the start time to the heartbeat
        // timestamp, and each command field to its plain state field.
        String id = properties.getProperty("id", path.getFileName().toString());
        instances.add(new InstanceInfo(
                id,
                pid,
                parseLong(properties.getProperty("startedAt"), timestamp),
                timestamp,
                properties.getProperty("gameDirectory", "unknown"),
                properties.getProperty("serverKey", "unknown"),
                properties.getProperty("dimension", "unknown"),
                parseInt(properties.getProperty("chunkX"), 0),
                parseInt(properties.getProperty("chunkZ"), 0),
                Boolean.parseBoolean(properties.getProperty("windowActive", "true")),
                Boolean.parseBoolean(properties.getProperty("paused", "false")),
                Boolean.parseBoolean(properties.getProperty("shaderEnabled", "false")),
                properties.getProperty("shaderPack", ""),
                parseLong(properties.getProperty("pauseCommandTimestamp"), 0L),
                Boolean.parseBoolean(properties.getProperty("pauseCommandState",
                        properties.getProperty("paused", "false"))),
                parseLong(properties.getProperty("shaderCommandTimestamp"), 0L),
                Boolean.parseBoolean(properties.getProperty("shaderCommandEnabled",
                        properties.getProperty("shaderEnabled", "false"))),
                properties.getProperty("shaderCommandPack", properties.getProperty("shaderPack", "")),
                parseInt(properties.getProperty("renderDistance"), 0)
        ));
    }

    /**
     * A pid the OS cannot resolve counts as dead, so its heartbeat is deleted.
     */
    private static boolean isProcessAlive(long pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    private static void deleteOwnHeartbeat() {
        deleteQuietly(HEARTBEAT_FILE);
    }

    /**
     * Runs on the shutdown hook thread. shutdownNow interrupts any running cycle, and the wait is
     * capped at one second; the delete runs even if that wait times out or is interrupted, and an
     * interrupt is re-flagged.
     */
    private static void shutdown() {
        // Coordination is disabled and an in-flight cycle awaited before the delete, so no write
        // comes after it.
        coordinationEnabled = false;
        ScheduledExecutorService executor = ioExecutor;
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(1L, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        deleteOwnHeartbeat();
    }

    /**
     * Errors are ignored; a file left behind is pruned by a later scan once it is stale.
     */
    private static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
        }
    }

    /**
     * A null value makes parseInt throw a NumberFormatException, so a missing property also yields
     * the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Keeps command timestamps strictly increasing across both kinds, including adopted remote
     * ones, so a new local change always outranks the last command. Example: previous 2000 and
     * clock 1990 give 2001.
     */
    private static long nextCommandTimestamp() {
        long previous = Math.max(pauseCommandTimestamp, shaderCommandTimestamp);
        return Math.max(System.currentTimeMillis(), previous + 1L);
    }

    /**
     * Uses the absolute normalized form so one directory yields the same key in every process, and
     * falls back to the raw path if conversion throws.
     */
    private static String normalizePath(Path path) {
        try {
            return path.toAbsolutePath().normalize().toString();
        } catch (RuntimeException e) {
            return path.toString();
        }
    }

    /**
     * Base-36 pid plus the base-36 unsigned hash of the working directory, joined by a hyphen.
     */
    private static String createInstanceId() {
        String userDir = System.getProperty("user.dir", "unknown");
        return Long.toUnsignedString(ProcessHandle.current().pid(), 36) + "-"
                + Integer.toUnsignedString(userDir.hashCode(), 36);
    }

    /**
     * Immutable snapshot built on the client thread and written by the I/O thread.
     */
    private record LocalState(String gameDirectory,
                              String serverKey,
                              String dimension,
                              int playerChunkX,
                              int playerChunkZ,
                              boolean windowActive,
                              boolean paused,
                              boolean shaderEnabled,
                              String shaderPack,
                              long pauseCommandTimestamp,
                              boolean pauseCommandState,
                              long shaderCommandTimestamp,
                              boolean shaderCommandEnabled,
                              String shaderCommandPack,
                              int renderDistance) {
        /**
         * runIoCycle tests for this instance with ==, so a snapshot with equal values from
         * updateLocalState is never mistaken for it.
         */
        private static final LocalState EMPTY = new LocalState("unknown", "unknown", "unknown",
                0, 0, true, false, false, "", 0L, false, 0L, false, "", 0);

        /**
         * Compares only the command fields; position, window and plain state changes wait for the
         * regular one-second heartbeat. A null other counts as changed.
         */
        private boolean sameControlState(LocalState other) {
            return other != null
                    && this.pauseCommandTimestamp == other.pauseCommandTimestamp
                    && this.pauseCommandState == other.pauseCommandState
                    && this.shaderCommandTimestamp == other.shaderCommandTimestamp
                    && this.shaderCommandEnabled == other.shaderCommandEnabled
                    && Objects.equals(this.shaderCommandPack, other.shaderCommandPack);
        }

        /**
         * Builds this process's own scan entry when its heartbeat file was not read, using the
         * process-wide id, pid and start time.
         */
        private InstanceInfo toInstanceInfo(long timestamp) {
            return new InstanceInfo(
                    SplitScreenCoordinator.INSTANCE_ID,
                    SplitScreenCoordinator.PID,
                    SplitScreenCoordinator.STARTED_AT_MS,
                    timestamp,
                    gameDirectory,
                    serverKey,
                    dimension,
                    playerChunkX,
                    playerChunkZ,
                    windowActive,
                    paused,
                    shaderEnabled,
                    shaderPack,
                    pauseCommandTimestamp,
                    pauseCommandState,
                    shaderCommandTimestamp,
                    shaderCommandEnabled,
                    shaderCommandPack,
                    renderDistance
            );
        }
    }

    private record ScanResult(long version, List<InstanceInfo> instances) {
        /**
         * Version 0 is below every published scan version, so this placeholder is never processed.
         */
        private static final ScanResult EMPTY = new ScanResult(0L, List.of());
    }

    /**
     * One peer as parsed from its heartbeat file; chunkX and chunkZ come from the keys of the same
     * names.
     */
    private record InstanceInfo(String id,
                                long pid,
                                long startedAt,
                                long timestamp,
                                String gameDirectory,
                                String serverKey,
                                String dimension,
                                int chunkX,
                                int chunkZ,
                                boolean windowActive,
                                boolean paused,
                                boolean shaderEnabled,
                                String shaderPack,
                                long pauseCommandTimestamp,
                                boolean pauseCommandState,
                                long shaderCommandTimestamp,
                                boolean shaderCommandEnabled,
                                String shaderCommandPack,
                                int renderDistance) {
    }

}
