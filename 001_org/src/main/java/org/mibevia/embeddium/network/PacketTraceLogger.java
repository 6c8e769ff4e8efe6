/*
 * Counts every packet in both directions and turns high rates into temporary pressure signals for
 * AdaptivePerformanceBudget. inbound and outbound both go through record, which always updates
 * four direction-wide counters; the first caller past each five-second deadline drains them in
 * checkPacketPressure, which compares rates to fixed thresholds, reports a level and hold time,
 * and rate-limits a warning. When the packet tracing option is on, record also keeps per-name
 * counts in STATS and logs the eight busiest names every fifteen seconds. Byte totals come only
 * from custom payload packets; every other packet counts as zero bytes.
 */
package org.mibevia.embeddium.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;

public final class PacketTraceLogger {
    private static final long REPORT_INTERVAL_NANOS = 15_000_000_000L;
    private static final long PRESSURE_INTERVAL_NANOS = 5_000_000_000L;
    private static final long PRESSURE_LOG_INTERVAL_NANOS = 45_000_000_000L;
    private static final long SOFT_PRESSURE_HOLD_NANOS = 8_000_000_000L;
    private static final long HARD_PRESSURE_HOLD_NANOS = 14_000_000_000L;
    /**
     * Thresholds per direction; 2.5 times the server-to-client ones counts as severe. Example:
     * 1536 KiB/s S2C is pressure, 3840 KiB/s is severe.
     */
    private static final double S2C_PACKET_PRESSURE_PER_SECOND = 1_200.0D;
    private static final double C2S_PACKET_PRESSURE_PER_SECOND = 350.0D;
    private static final double S2C_BYTE_PRESSURE_PER_SECOND = 1_536.0D * 1_024.0D;
    private static final double C2S_BYTE_PRESSURE_PER_SECOND = 512.0D * 1_024.0D;
    /**
     * Three unbroken S2C pressure windows, fifteen seconds at the five-second interval, mark the
     * pressure as sustained streaming.
     */
    private static final int SUSTAINED_S2C_WINDOWS = 3;
    private static final int TOP_LIMIT = 8;

    /**
     * Keyed by direction label, a space and packet name; filled only while tracing is on.
     */
    private static final ConcurrentHashMap<String, PacketStats> STATS = new ConcurrentHashMap<>();
    /**
     * Each deadline is advanced by compareAndSet, so only one thread per deadline runs the report
     * or the pressure check.
     */
    private static final AtomicLong NEXT_REPORT_NANOS = new AtomicLong(System.nanoTime() + REPORT_INTERVAL_NANOS);
    private static final AtomicLong NEXT_PRESSURE_CHECK_NANOS = new AtomicLong(System.nanoTime() + PRESSURE_INTERVAL_NANOS);
    private static final AtomicLong NEXT_PRESSURE_LOG_NANOS = new AtomicLong();
    /**
     * LongAdder lets network threads add without contention; the pressure check drains them with
     * sumThenReset.
     */
    private static final LongAdder S2C_COUNT = new LongAdder();
    private static final LongAdder C2S_COUNT = new LongAdder();
    private static final LongAdder S2C_BYTES = new LongAdder();
    private static final LongAdder C2S_BYTES = new LongAdder();
    private static volatile int consecutiveS2cPressureWindows;
    /**
     * Remembers that tracing was on, so STATS is cleared once, on the first packet after it is
     * switched off, and a later re-enable starts from empty counts.
     */
    private static volatile boolean wasEnabled;

    private PacketTraceLogger() {
    }

    public static void inbound(Packet<?> packet, PacketFlow flow) {
        // Always compute counters so network backpressure can be detected even while
        // packet tracing is disabled.
        record(label(flow), packet);
    }

    public static void outbound(Packet<?> packet, PacketFlow flow) {
        // Always compute counters so network backpressure can be detected even while
        // packet tracing is disabled.
        record(label(flow), packet);
    }

    /**
     * Aggregate counting happens before the option check, so pressure detection works with tracing
     * off; per-name stats and the periodic report happen only with tracing on.
     */
    private static void record(String direction, Packet<?> packet) {
        if (packet == null) {
            return;
        }

        PacketKey key = describe(packet);
        recordAggregate(direction, key);

        if (!SodiumClientMod.options().advanced.enablePacketTracing) {
            if (wasEnabled) {
                STATS.clear();
                wasEnabled = false;
            }

            return;
        }

        wasEnabled = true;
        PacketStats stats = STATS.computeIfAbsent(direction + " " + key.name, ignored -> new PacketStats());
        stats.count.increment();

        if (key.bytes > 0) {
            stats.bytes.add(key.bytes);
        }

        long now = System.nanoTime();
        long next = NEXT_REPORT_NANOS.get();

        if (now >= next && NEXT_REPORT_NANOS.compareAndSet(next, now + REPORT_INTERVAL_NANOS)) {
            report();
        }
    }

    private static void recordAggregate(String direction, PacketKey key) {
        if (key == null) {
            return;
        }

        // Flows other than the two known labels add to neither direction but can still trigger the
        // periodic check below.
        if ("S2C".equals(direction)) {
            S2C_COUNT.increment();

            if (key.bytes > 0) {
                S2C_BYTES.add(key.bytes);
            }
        } else if ("C2S".equals(direction)) {
            C2S_COUNT.increment();

            if (key.bytes > 0) {
                C2S_BYTES.add(key.bytes);
            }
        }

        long now = System.nanoTime();
        long next = NEXT_PRESSURE_CHECK_NANOS.get();

        if (now >= next && NEXT_PRESSURE_CHECK_NANOS.compareAndSet(next, now + PRESSURE_INTERVAL_NANOS)) {
            checkPacketPressure(now);
        }
    }

    /**
     * Rates divide by the nominal five-second window. Example: 7000 S2C packets give 1400 per
     * second, above 1200, so this window counts as S2C pressure; severe needs 3000 per second.
     */
    private static void checkPacketPressure(long now) {
        long s2cCount = S2C_COUNT.sumThenReset();
        long c2sCount = C2S_COUNT.sumThenReset();
        long s2cBytes = S2C_BYTES.sumThenReset();
        long c2sBytes = C2S_BYTES.sumThenReset();
        double seconds = PRESSURE_INTERVAL_NANOS / 1_000_000_000.0D;
        double s2cRate = s2cCount / seconds;
        double c2sRate = c2sCount / seconds;
        double s2cByteRate = s2cBytes / seconds;
        double c2sByteRate = c2sBytes / seconds;
        boolean s2cPressure = s2cRate >= S2C_PACKET_PRESSURE_PER_SECOND
                || s2cByteRate >= S2C_BYTE_PRESSURE_PER_SECOND;
        boolean c2sPressure = c2sRate >= C2S_PACKET_PRESSURE_PER_SECOND
                || c2sByteRate >= C2S_BYTE_PRESSURE_PER_SECOND;
        boolean severeS2cPressure = s2cRate >= S2C_PACKET_PRESSURE_PER_SECOND * 2.5D
                || s2cByteRate >= S2C_BYTE_PRESSURE_PER_SECOND * 2.5D;

        // Any window without S2C pressure resets the streak, so only unbroken runs count as
        // sustained.
        if (s2cPressure) {
            consecutiveS2cPressureWindows++;
        } else {
            consecutiveS2cPressureWindows = 0;
        }

        // Quiet windows report nothing to the budget and log nothing.
        if (!s2cPressure && !c2sPressure) {
            return;
        }

        boolean sustainedChunkStreaming = s2cPressure && consecutiveS2cPressureWindows >= SUSTAINED_S2C_WINDOWS;
        // Any C2S pressure, or S2C at 2.5 times its threshold, is level 2 with a 14-second hold;
        // plain S2C pressure is level 1 with an 8-second hold.
        boolean severePressure = c2sPressure || severeS2cPressure;
        AdaptivePerformanceBudget.recordExternalPressure("network", severePressure ? 2 : 1,
                severePressure ? HARD_PRESSURE_HOLD_NANOS : SOFT_PRESSURE_HOLD_NANOS);

        // Plain S2C pressure still reaches the budget above, but is logged only once it has lasted
        // three windows.
        if (!severePressure && !sustainedChunkStreaming) {
            return;
        }

        long nextLog = NEXT_PRESSURE_LOG_NANOS.get();

        // At most one warning per 45 seconds; the log deadline starts at zero.
        if (now >= nextLog && NEXT_PRESSURE_LOG_NANOS.compareAndSet(nextLog, now + PRESSURE_LOG_INTERVAL_NANOS)) {
            SodiumClientMod.logger().warn(String.format(Locale.ROOT,
                    "Network packet pressure: S2C %.0f pkt/s %.1f KiB/s, C2S %.0f pkt/s %.1f KiB/s; %s",
                    s2cRate, s2cByteRate / 1_024.0D, c2sRate, c2sByteRate / 1_024.0D,
                    severePressure ? "reducing visual budgets temporarily" : "sustained chunk streaming detected, throttling effects only"));
        }
    }

    /**
     * Custom payloads are named by channel id and message index and carry their readable byte
     * count; every other packet is named by its simple class name with zero bytes.
     */
    private static PacketKey describe(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket payload) {
            return describeCustomPayload("custom", payload.m_132042_(), payload.getIndex(), payload.getInternalData());
        }

        if (packet instanceof ServerboundCustomPayloadPacket serverboundPayload) {
            return describeCustomPayload("custom", serverboundPayload.m_179589_(),
                    serverboundPayload.getIndex(), serverboundPayload.getInternalData());
        }

        return new PacketKey(packet.getClass().getSimpleName(), 0);
    }

    private static String label(PacketFlow flow) {
        if (flow == PacketFlow.CLIENTBOUND) {
            return "S2C";
        }

        if (flow == PacketFlow.SERVERBOUND) {
            return "C2S";
        }

        return flow == null ? "UNKNOWN" : flow.name();
    }

    private static PacketKey describeCustomPayload(String prefix, ResourceLocation id, int index, FriendlyByteBuf data) {
        int bytes = data != null ? data.readableBytes() : 0;
        // Integer.MAX_VALUE is taken to mean no index was given, so one is read from the payload;
        // a negative result leaves the name without a hash suffix. Example: id mod:sync with index
        // 3 gives custom:mod:sync#3.
        int discriminator = index != Integer.MAX_VALUE ? index : peekDiscriminator(data);
        String name = prefix + ":" + id + (discriminator >= 0 ? "#" + discriminator : "");
        return new PacketKey(name, bytes);
    }

    /**
     * The reader index is restored in finally on every path, so the payload is left unconsumed for
     * its handler; null, empty or unreadable buffers give -1.
     */
    private static int peekDiscriminator(FriendlyByteBuf data) {
        if (data == null || data.readableBytes() <= 0) {
            return -1;
        }

        int readerIndex = data.readerIndex();

        try {
            return data.m_130242_();
        } catch (RuntimeException ignored) {
            return -1;
        } finally {
            data.readerIndex(readerIndex);
        }
    }

    /**
     * Drains each counter with sumThenReset, so every report covers only the span since the
     * previous one; names with no packets are skipped but stay in the map.
     */
    private static void report() {
        List<PacketSnapshot> snapshots = new ArrayList<>();
        STATS.forEach((name, stats) -> {
            long count = stats.count.sumThenReset();
            long bytes = stats.bytes.sumThenReset();

            if (count > 0) {
                snapshots.add(new PacketSnapshot(name, count, bytes));
            }
        });

        if (snapshots.isEmpty()) {
            return;
        }

        // Busiest first by packet count; bytes do not affect the order.
        snapshots.sort(Comparator.comparingLong(PacketSnapshot::count).reversed());

        StringBuilder builder = new StringBuilder("Packet trace top ")
                .append(Math.min(TOP_LIMIT, snapshots.size()))
                .append(": ");

        for (int i = 0; i < snapshots.size() && i < TOP_LIMIT; i++) {
            if (i > 0) {
                builder.append(" | ");
            }

            PacketSnapshot snapshot = snapshots.get(i);
            builder.append(snapshot.name).append(" x").append(snapshot.count);

            if (snapshot.bytes > 0L) {
                // Bytes are floored to whole KiB, so a name with 500 bytes prints as ~0 KiB.
                builder.append(" ~").append(snapshot.bytes / 1024L).append(" KiB");
            }
        }

        SodiumClientMod.logger().info(builder.toString());
    }

    private record PacketKey(String name, int bytes) {
    }

    private record PacketSnapshot(String name, long count, long bytes) {
    }

    /**
     * A LongAdder pair so concurrent network threads can bump the same entry without locking.
     */
    private static final class PacketStats {
        private final LongAdder count = new LongAdder();
        private final LongAdder bytes = new LongAdder();
    }
}
