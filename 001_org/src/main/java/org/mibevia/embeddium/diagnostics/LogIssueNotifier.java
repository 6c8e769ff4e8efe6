/*
 * Watches logs/latest.log under a directory taken from the client, sorts newly written lines into
 * issue kinds by substring rules, and reports matching ones as coloured chat messages.
 * onClientTick drives everything. About once a second, or later while a backoff is active,
 * scanLatestLog reads from the saved byte offset. handleLine filters each line, classifies it and
 * records load pressure with AdaptivePerformanceBudget or HeavyModLoadMitigator. It then queues an
 * Issue, either through a per-kind time window or through a bounded seen-message set. A separate
 * step in the same tick sends at most one queued Issue to chat every five seconds. All state is
 * static and changed only by code reached from the tick listener that init registers.
 */
package org.mibevia.embeddium.diagnostics;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.mibevia.embeddium.compat.heavymods.HeavyModLoadMitigator;
import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;

public final class LogIssueNotifier {
    /**
     * One second between scans. onClientTick may push the next scan further out, up to
     * diagnosticBackoffUntilNanos.
     */
    private static final long SCAN_INTERVAL_NANOS = 1_000_000_000L;
    /**
     * Minimum gap between chat messages. A full queue of 12 issues takes about a minute to drain.
     */
    private static final long NOTIFICATION_INTERVAL_NANOS = 5_000_000_000L;
    /**
     * Per-kind window lengths used by the enqueue*Issue methods. The first line of a kind is
     * queued, and later lines inside the window are only counted.
     */
    private static final long SERVER_LAG_NOTIFICATION_INTERVAL_NANOS = 30_000_000_000L;
    private static final long WORLD_CHUNK_NOTIFICATION_INTERVAL_NANOS = 60_000_000_000L;
    private static final long WORLDGEN_NOTIFICATION_INTERVAL_NANOS = 60_000_000_000L;
    private static final long RECIPE_NOTIFICATION_INTERVAL_NANOS = 60_000_000_000L;
    private static final long NETWORK_NOTIFICATION_INTERVAL_NANOS = 60_000_000_000L;
    private static final long HEAVY_TASK_NOTIFICATION_INTERVAL_NANOS = 45_000_000_000L;
    /**
     * How far a matching line delays the next log scan through pushDiagnosticBackoff. Lines
     * already being read in the current scan are still handled.
     */
    private static final long SERVER_LAG_DIAGNOSTIC_BACKOFF_NANOS = 10_000_000_000L;
    private static final long WORLD_CHUNK_DIAGNOSTIC_BACKOFF_NANOS = 10_000_000_000L;
    private static final long WORLDGEN_DIAGNOSTIC_BACKOFF_NANOS = 15_000_000_000L;
    /**
     * Passed with network packet pressure lines. It does not delay scanning.
     */
    private static final long NETWORK_DIAGNOSTIC_PRESSURE_NANOS = 8_000_000_000L;
    /**
     * The first scan reads only the last 1,048,576 bytes of the log, capped at MAX_INITIAL_LINES
     * lines.
     */
    private static final long INITIAL_TAIL_BYTES = 1_048_576L;
    private static final int MAX_INITIAL_LINES = 4096;
    /**
     * Lines read per later scan. Any remaining lines wait, because logOffset stops where reading
     * stopped.
     */
    private static final int MAX_LINES_PER_SCAN = 192;
    /**
     * Queue cap. When it is full, enqueueing drops the oldest pending issue, not the new one.
     */
    private static final int MAX_QUEUE_SIZE = 12;
    /**
     * Capacity of the seen-message memory. Older keys are forgotten, so a message can be reported
     * again after 192 newer distinct ones.
     */
    private static final int MAX_SEEN_ISSUES = 192;
    private static final int MAX_SNIPPET_LENGTH = 220;

    /**
     * Pending issues in arrival order. onClientTick removes them from the head.
     */
    private static final ArrayDeque<Issue> QUEUE = new ArrayDeque<>();
    /**
     * SEEN_KEYS gives fast lookup and SEEN_ORDER gives eviction order. remember keeps the two
     * holding the same keys.
     */
    private static final ArrayDeque<String> SEEN_ORDER = new ArrayDeque<>();
    private static final HashSet<String> SEEN_KEYS = new HashSet<>();

    private static boolean initialized;
    /**
     * Set back to true when the log shrinks, so a new log is read from its tail again.
     */
    private static boolean firstScan = true;
    /**
     * Byte position in latest.log where the next scan resumes.
     */
    private static long logOffset;
    private static long nextScanNanos;
    private static long nextNotificationNanos;
    /**
     * Scans are skipped until this nanoTime. pushDiagnosticBackoff only ever moves it later.
     */
    private static long diagnosticBackoffUntilNanos;
    /**
     * End times of each rate-limited kind's current window. They are compared against
     * System.nanoTime.
     */
    private static long nextServerLagNotificationNanos;
    private static long nextWorldChunkNotificationNanos;
    private static long nextWorldgenNotificationNanos;
    private static long nextRecipeNotificationNanos;
    private static long nextNetworkNotificationNanos;
    private static long nextHeavyTaskNotificationNanos;
    /**
     * Lines of each kind dropped inside the current window. The count is appended to the next line
     * that gets through, then reset.
     */
    private static int suppressedServerLagIssues;
    private static int suppressedWorldChunkIssues;
    private static int suppressedWorldgenIssues;
    private static int suppressedRecipeIssues;
    private static int suppressedNetworkIssues;
    private static int suppressedHeavyTaskIssues;

    private LogIssueNotifier() {
    }

    /**
     * Only the first call registers the listener. The enable option is checked on every tick
     * instead, so turning the option off stops scanning without unregistering.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(LogIssueNotifier::onClientTick);
        SodiumClientMod.logger().info("Enabled log issue notifier");
    }

    /**
     * Scanning comes before notifying, so an issue found in this tick can be shown in the same
     * tick if the five-second gap has passed.
     */
    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !SodiumClientMod.options().advanced.enableLogIssueNotifier) {
            return;
        }

        long now = System.nanoTime();
        if (now >= nextScanNanos) {
            // While a backoff is active the scan is skipped, but nextScanNanos is still advanced.
            if (now >= diagnosticBackoffUntilNanos) {
                scanLatestLog();
            }
            // Example: a server lag line at time t sets the backoff to t+10s, so the next scan is
            // max(t+1s, t+10s) = t+10s.
            nextScanNanos = Math.max(now + SCAN_INTERVAL_NANOS, diagnosticBackoffUntilNanos);
        }

        // Issues stay queued while the checked client field is null, then drain one per
        // NOTIFICATION_INTERVAL_NANOS once it is set.
        if (now >= nextNotificationNanos && !QUEUE.isEmpty() && Minecraft.m_91087_().f_91074_ != null) {
            notifyIssue(QUEUE.removeFirst());
            nextNotificationNanos = now + NOTIFICATION_INTERVAL_NANOS;
        }
    }

    /**
     * Reads new lines since the last call, or the file's tail on the first call, and hands each to
     * handleLine. A missing path or a non-regular file skips the scan with no change to state.
     */
    private static void scanLatestLog() {
        Path logPath = getLatestLogPath();
        if (logPath == null || !Files.isRegularFile(logPath)) {
            return;
        }

        try (RandomAccessFile file = new RandomAccessFile(logPath.toFile(), "r")) {
            long size = file.length();
            // A size below the saved offset means the log was replaced or truncated. The offset
            // and seen keys are reset so the new file is read from its tail.
            if (size < logOffset) {
                firstScan = true;
                logOffset = 0L;
                SEEN_KEYS.clear();
                SEEN_ORDER.clear();
            }

            int maxLines = firstScan ? MAX_INITIAL_LINES : MAX_LINES_PER_SCAN;
            if (firstScan) {
                // Example: for a 3 MiB log, start is 2 MiB and the partial first line is skipped.
                // For a 500 KB log, start is 0 and nothing is skipped.
                long start = Math.max(0L, size - INITIAL_TAIL_BYTES);
                file.seek(start);
                if (start > 0L) {
                    // Skip the partial line we landed in the middle of
                    file.readLine();
                }
                firstScan = false;
            } else {
                file.seek(logOffset);
            }

            // readLine returns null at end of file, which ends the scan early. Otherwise the line
            // cap ends it.
            for (int linesRead = 0; linesRead < maxLines; linesRead++) {
                String line = file.readLine();
                if (line == null) {
                    break;
                }
                handleLine(decodeLine(line));
            }
            // This is saved only after the loop finishes. If an IOException occurs, logOffset
            // keeps its old value and the next scan seeks back to it.
            logOffset = file.getFilePointer();
        } catch (IOException e) {
            SodiumClientMod.logger().debug("Could not scan latest.log for issues", e);
        }
    }

    /**
     * Ignored lines are dropped first, then lines that classify returns null for. The remaining
     * lines go either to a rate-limited enqueue method or to the dedupe path below.
     */
    private static void handleLine(String line) {
        if (shouldIgnoreLine(line)) {
            return;
        }

        IssueKind kind = classify(line);
        if (kind == null) {
            return;
        }
        // Pressure is recorded before the per-kind option is checked, so a kind with chat
        // notifications off still triggers backoff and budget pressure.
        recordRuntimePressure(kind, line);
        if (!isNotificationEnabled(kind)) {
            return;
        }
        if (kind == IssueKind.SERVER_LAG) {
            enqueueServerLagIssue(line);
            return;
        }
        if (kind == IssueKind.WORLD_CHUNK_IO) {
            enqueueWorldChunkIssue(line);
            return;
        }
        if (kind == IssueKind.WORLDGEN_CASCADING) {
            enqueueWorldgenIssue(line);
            return;
        }
        if (kind == IssueKind.RECIPE) {
            enqueueRecipeIssue(line);
            return;
        }
        if (kind == IssueKind.NETWORK) {
            enqueueNetworkIssue(line);
            return;
        }
        if (kind == IssueKind.HEAVY_TASK) {
            enqueueHeavyTaskIssue(line);
            return;
        }

        // Reached only by kinds without a time window: MODEL, TAG_OR_DATAPACK, MIXIN_*, CRASH,
        // ERROR and INCOMPATIBILITY. A message text seen recently is skipped.
        String key = dedupeKey(line);
        if (!remember(key)) {
            return;
        }

        if (QUEUE.size() >= MAX_QUEUE_SIZE) {
            QUEUE.removeFirst();
        }
        QUEUE.addLast(new Issue(kind, compact(line)));
    }

    /**
     * The switch expression over the enum must cover every constant. A new IssueKind therefore
     * fails to compile until it gets a setting here.
     */
    private static boolean isNotificationEnabled(IssueKind kind) {
        SodiumGameOptions.AdvancedSettings settings = SodiumClientMod.options().advanced;
        return switch (kind) {
            case SERVER_LAG -> settings.logIssueServerLag;
            case WORLD_CHUNK_IO -> settings.logIssueWorldChunks;
            case WORLDGEN_CASCADING -> settings.logIssueWorldgen;
            case RECIPE -> settings.logIssueRecipes;
            case MODEL, TAG_OR_DATAPACK -> settings.logIssueModelsAndData;
            case NETWORK -> settings.logIssueNetwork;
            case MIXIN_CONFLICT, MIXIN_ERROR -> settings.logIssueMixin;
            case CRASH -> settings.logIssueCrashes;
            case HEAVY_TASK -> settings.logIssueHeavyTasks;
            case ERROR -> settings.logIssueErrors;
            case INCOMPATIBILITY -> settings.logIssueIncompatibilities;
        };
    }

    /**
     * Example: a lag line at 0s is queued and opens a 30s window. Four more lag lines at 5s to 25s
     * are only counted. A line at 31s is queued with " (4 similares ocultos)" appended. The other
     * enqueue*Issue methods follow the same pattern with their own window and counter.
     */
    private static void enqueueServerLagIssue(String line) {
        long now = System.nanoTime();
        if (now < nextServerLagNotificationNanos) {
            suppressedServerLagIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedServerLagIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedServerLagIssues);
            suppressedServerLagIssues = 0;
        }
        nextServerLagNotificationNanos = now + SERVER_LAG_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.SERVER_LAG, snippet));
    }

    /**
     * Same window pattern as server lag, with a 60-second window.
     */
    private static void enqueueWorldChunkIssue(String line) {
        long now = System.nanoTime();
        if (now < nextWorldChunkNotificationNanos) {
            suppressedWorldChunkIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedWorldChunkIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedWorldChunkIssues);
            suppressedWorldChunkIssues = 0;
        }
        nextWorldChunkNotificationNanos = now + WORLD_CHUNK_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.WORLD_CHUNK_IO, snippet));
    }

    /**
     * Same window pattern, 60 seconds. dedupeKey is not used here, so the window alone limits
     * repeats.
     */
    private static void enqueueWorldgenIssue(String line) {
        long now = System.nanoTime();
        if (now < nextWorldgenNotificationNanos) {
            suppressedWorldgenIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedWorldgenIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedWorldgenIssues);
            suppressedWorldgenIssues = 0;
        }
        nextWorldgenNotificationNanos = now + WORLDGEN_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.WORLDGEN_CASCADING, snippet));
    }

    /**
     * Same window pattern, 60 seconds.
     */
    private static void enqueueRecipeIssue(String line) {
        long now = System.nanoTime();
        if (now < nextRecipeNotificationNanos) {
            suppressedRecipeIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedRecipeIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedRecipeIssues);
            suppressedRecipeIssues = 0;
        }
        nextRecipeNotificationNanos = now + RECIPE_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.RECIPE, snippet));
    }

    /**
     * Same window pattern, 60 seconds.
     */
    private static void enqueueNetworkIssue(String line) {
        long now = System.nanoTime();
        if (now < nextNetworkNotificationNanos) {
            suppressedNetworkIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedNetworkIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedNetworkIssues);
            suppressedNetworkIssues = 0;
        }
        nextNetworkNotificationNanos = now + NETWORK_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.NETWORK, snippet));
    }

    /**
     * Same window pattern with a 45-second window.
     */
    private static void enqueueHeavyTaskIssue(String line) {
        long now = System.nanoTime();
        if (now < nextHeavyTaskNotificationNanos) {
            suppressedHeavyTaskIssues++;
            return;
        }
        String snippet = compact(line);
        if (suppressedHeavyTaskIssues > 0) {
            snippet = appendSuppressionCount(snippet, suppressedHeavyTaskIssues);
            suppressedHeavyTaskIssues = 0;
        }
        nextHeavyTaskNotificationNanos = now + HEAVY_TASK_NOTIFICATION_INTERVAL_NANOS;
        enqueueIssue(new Issue(IssueKind.HEAVY_TASK, snippet));
    }

    /**
     * Keeps at most MAX_QUEUE_SIZE issues by discarding the oldest before adding.
     */
    private static void enqueueIssue(Issue issue) {
        if (QUEUE.size() >= MAX_QUEUE_SIZE) {
            QUEUE.removeFirst();
        }
        QUEUE.addLast(issue);
    }

    /**
     * The field is checked again because this method does its own lookup. If the field is null,
     * the issue is dropped, since the caller has already removed it from the queue. The message is
     * a gold prefix, then the kind's label in its colour, then the snippet in gray.
     */
    private static void notifyIssue(Issue issue) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) {
            return;
        }

        client.f_91074_.m_5661_(Component.m_237113_("[Prismanium] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(issue.kind.label + ": ").m_130940_(issue.kind.color))
                .m_7220_(Component.m_237113_(issue.snippet).m_130940_(ChatFormatting.GRAY)), false);
    }

    /**
     * Matching is case-insensitive, and the first matching rule wins. For example, a line
     * containing both "can't keep up" and "[error]" is SERVER_LAG. ERROR is the last rule, so it
     * only catches error-level lines that no specific rule matched.
     */
    private static IssueKind classify(String line) {
        String lower = line.toLowerCase(Locale.ROOT);
        if (lower.contains("can't keep up")) {
            return IssueKind.SERVER_LAG;
        }
        // This rule runs before the chunk I/O rule, so a line that mentions chunks and a far-chunk
        // setblock is classed as worldgen.
        if (lower.contains("detected setblock in a far chunk")
                || (lower.contains("currently generating") && lower.contains("worldgen/placed_feature"))
                || (lower.contains("dh-world gen thread")
                && (lower.contains("better caves expected a serverlevel")
                || lower.contains("liquid regions will not be generated for this chunk")))) {
            return IssueKind.WORLDGEN_CASCADING;
        }
        // Needs the word chunk plus one of the I/O phrases. A region file message without "chunk"
        // in it falls through to later rules.
        if (lower.contains("chunk") && (lower.contains("stream is truncated")
                || lower.contains("region file")
                || lower.contains("regionfile")
                || lower.contains("failed to read chunk")
                || lower.contains("error reading chunk"))) {
            return IssueKind.WORLD_CHUNK_IO;
        }
        if (lower.contains("parsing error loading recipe")
                || lower.contains("error loading recipe")
                || lower.contains("failed to parse recipe")
                || lower.contains("invalid or unsupported recipe type")
                || lower.contains("unknown recipe category")) {
            return IssueKind.RECIPE;
        }
        if (lower.contains("failed to load model")
                || lower.contains("unable to load model")
                || (lower.contains("model loader") && lower.contains("not found"))) {
            return IssueKind.MODEL;
        }
        if (lower.contains("missing data pack mod:")
                || lower.contains("couldn't load tag")
                || lower.contains("could not load tag")
                || (lower.contains("tag") && lower.contains("not found in any known registry"))) {
            return IssueKind.TAG_OR_DATAPACK;
        }
        if (lower.contains("get request failed")
                || lower.contains("failed to process update information")
                || lower.contains("io exception while checking")
                || lower.contains("network packet pressure")
                || lower.contains("read timed out")
                || lower.contains("connection timed out")) {
            return IssueKind.NETWORK;
        }
        if (lower.contains("@redirect conflict")
                || lower.contains("method overwrite conflict")
                || lower.contains("mixin conflict")) {
            return IssueKind.MIXIN_CONFLICT;
        }
        if (lower.contains("mixin apply failed")
                || lower.contains("mixintransformererror")
                || lower.contains("critical injection failure")
                || (lower.contains("mixin") && lower.contains("failed injection check"))) {
            return IssueKind.MIXIN_ERROR;
        }
        if (lower.contains("crash report saved")
                || lower.contains("failed to start minecraft")) {
            return IssueKind.CRASH;
        }
        // All three substrings are required, including the quote after "mod".
        if (lower.contains("mod '") && lower.contains(" took ") && lower.contains("deferred task")) {
            return IssueKind.HEAVY_TASK;
        }
        // This is loose. Any line containing both "incompatible" and "mod" (for example "modded")
        // matches, if no earlier rule did.
        if (lower.contains("incompatible") && lower.contains("mod")) {
            return IssueKind.INCOMPATIBILITY;
        }
        if (lower.contains("/error]") || lower.contains("[error]") || lower.contains(" error]:")) {
            return IssueKind.ERROR;
        }
        return null;
    }

    /**
     * Only SERVER_LAG, WORLD_CHUNK_IO, WORLDGEN_CASCADING, HEAVY_TASK and packet-pressure NETWORK
     * lines have side effects here. Other kinds only produce notifications.
     */
    private static void recordRuntimePressure(IssueKind kind, String line) {
        if (kind == IssueKind.SERVER_LAG) {
            AdaptivePerformanceBudget.recordExternalPressure("server log", 2, SERVER_LAG_DIAGNOSTIC_BACKOFF_NANOS);
            pushDiagnosticBackoff(SERVER_LAG_DIAGNOSTIC_BACKOFF_NANOS);
        } else if (kind == IssueKind.WORLD_CHUNK_IO) {
            pushDiagnosticBackoff(WORLD_CHUNK_DIAGNOSTIC_BACKOFF_NANOS);
        } else if (kind == IssueKind.WORLDGEN_CASCADING) {
            pushDiagnosticBackoff(WORLDGEN_DIAGNOSTIC_BACKOFF_NANOS);
        } else if (kind == IssueKind.HEAVY_TASK) {
            HeavyModLoadMitigator.recordDeferredTask(line);
        } else if (kind == IssueKind.NETWORK && line.toLowerCase(Locale.ROOT).contains("network packet pressure")) {
            AdaptivePerformanceBudget.recordExternalPressure("network log", 1, NETWORK_DIAGNOSTIC_PRESSURE_NANOS);
        }
    }

    /**
     * Taking the maximum means a shorter backoff never cuts a longer one short. Example: an active
     * 15s worldgen backoff stays when a 10s chunk backoff arrives 2s later.
     */
    private static void pushDiagnosticBackoff(long durationNanos) {
        diagnosticBackoffUntilNanos = Math.max(diagnosticBackoffUntilNanos, System.nanoTime() + durationNanos);
    }

    /**
     * Drops lines carrying the notifier's own chat prefixes after a [chat] marker, so its messages
     * are not reported again if they are logged. It also drops config, mixin-config and
     * update-check noise lines.
     */
    private static boolean shouldIgnoreLine(String line) {
        String lower = line.toLowerCase(Locale.ROOT);
        return lower.contains("[system] [chat] [embeddium]")
                || lower.contains("[system] [chat] [prismanium]")
                || lower.contains("[chat] [embeddium]")
                || lower.contains("[chat] [prismanium]")
                || lower.contains("embeddium-mixintaindetector")
                || lower.contains("mod mixin into embeddium internals detected")
                || lower.contains("mod mixin into prismanium internals detected")
                || lower.contains("enabled log issue notifier")
                || lower.contains("flushed changes to embeddium configuration")
                || lower.contains("flushed changes to prismanium renderer configuration")
                || lower.contains("flushed changes to prismanium configuration")
                || lower.contains("mixin config yacl.mixins.json does not specify")
                || lower.contains("failed to process update information")
                || lower.contains("forge version check")
                || lower.contains("get request failed. response code: 301")
                || (lower.contains("unable to convert config value") && lower.contains("maptest"));
    }

    /**
     * Returns true only for a key not already held. Adding key 193 evicts key 1 from both
     * collections, after which key 1 counts as new again.
     */
    private static boolean remember(String key) {
        if (!SEEN_KEYS.add(key)) {
            return false;
        }

        SEEN_ORDER.addLast(key);
        while (SEEN_ORDER.size() > MAX_SEEN_ISSUES) {
            String old = SEEN_ORDER.removeFirst();
            SEEN_KEYS.remove(old);
        }
        return true;
    }

    /**
     * Tabs and whitespace runs become single spaces. Example: a 300-character line becomes 217
     * characters plus "...", which is exactly MAX_SNIPPET_LENGTH (220).
     */
    private static String compact(String line) {
        String compact = line.replace('\t', ' ').replaceAll("\\s+", " ").trim();
        if (compact.length() <= MAX_SNIPPET_LENGTH) {
            return compact;
        }
        return compact.substring(0, MAX_SNIPPET_LENGTH - 3) + "...";
    }

    /**
     * The suffix counts against the same 220-character limit. Example: for 3 suppressed lines the
     * suffix is 22 characters, so a 220-character snippet is cut to 195 plus "..." (198
     * characters), giving 220 in total.
     */
    private static String appendSuppressionCount(String snippet, int suppressed) {
        String suffix = " (" + suppressed + " similares ocultos)";
        int maxLength = MAX_SNIPPET_LENGTH - suffix.length();
        if (snippet.length() > maxLength) {
            snippet = snippet.substring(0, Math.max(0, maxLength - 3)) + "...";
        }
        return snippet + suffix;
    }

    /**
     * Strips a leading "[...] [...]:" log header so timestamps do not make repeats look distinct.
     * For example, "[time] [Render thread/ERROR]: Foo" becomes "Foo". The two liquid-region and
     * serverlevel phrases share one key, so they are reported once together.
     */
    private static String dedupeKey(String line) {
        String message = line.replaceFirst("^\\[[^\\]]+\\]\\s*\\[.+?\\]:\\s*", "").trim();
        String lower = message.toLowerCase(Locale.ROOT);
        if (lower.contains("better caves expected a serverlevel")
                || lower.contains("liquid regions will not be generated for this chunk")) {
            return "dh-bettercaves-worldgen";
        }
        return message;
    }

    // RandomAccessFile.readLine maps each byte to one char, so re-decode the bytes as UTF-8
    private static String decodeLine(String line) {
        return new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Returns null while the client's directory field is unset. scanLatestLog treats this as
     * nothing to scan.
     */
    private static Path getLatestLogPath() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91069_ == null) {
            return null;
        }
        return client.f_91069_.toPath().resolve("logs").resolve("latest.log");
    }

    /**
     * The label and colour are used only by notifyIssue. Classification priority comes from the
     * order of checks in classify, not from the order of the constants here.
     */
    private enum IssueKind {
        SERVER_LAG("Server lag", ChatFormatting.RED),
        WORLD_CHUNK_IO("World/chunk data", ChatFormatting.RED),
        WORLDGEN_CASCADING("Worldgen", ChatFormatting.RED),
        RECIPE("Recipe", ChatFormatting.YELLOW),
        MODEL("Model", ChatFormatting.YELLOW),
        TAG_OR_DATAPACK("Tag/Data pack", ChatFormatting.YELLOW),
        NETWORK("Network", ChatFormatting.YELLOW),
        MIXIN_CONFLICT("Mixin conflict", ChatFormatting.YELLOW),
        MIXIN_ERROR("Mixin error", ChatFormatting.RED),
        CRASH("Crash", ChatFormatting.RED),
        HEAVY_TASK("Heavy mod task", ChatFormatting.YELLOW),
        ERROR("Error", ChatFormatting.RED),
        INCOMPATIBILITY("Incompatibility", ChatFormatting.YELLOW);

        private final String label;
        private final ChatFormatting color;

        IssueKind(String label, ChatFormatting color) {
            this.label = label;
            this.color = color;
        }
    }

    /**
     * One pending chat notification. The snippet is already compacted and, for rate-limited kinds,
     * may carry the suppression suffix.
     */
    private record Issue(IssueKind kind, String snippet) {
    }
}
