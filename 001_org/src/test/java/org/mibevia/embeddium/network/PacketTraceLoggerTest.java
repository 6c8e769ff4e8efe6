/*
 * Checks that inbound and outbound packet rates, measured over 5-second windows, raise network
 * pressure as shown in AdaptivePerformanceBudget's debug line. Windows runs inside the booted
 * game. Its traffic helper sends one window's packets, sleeps past the window's end, then sends
 * one outbound packet that closes the measurement.
 */
package org.mibevia.embeddium.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.GameTestSupport;
import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;

import launcher.Launcher;

class PacketTraceLoggerTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        loader = GameTestSupport.boot(gameDir, "", "{}");
    }

    @Test
    void packetRatesRaiseNetworkPressureAtTheirThresholds() throws Throwable {
        Launcher.run(loader, Windows.class.getName());
    }

    public static class Windows implements Runnable {
        private final Connection connection = new Connection(PacketFlow.CLIENTBOUND);
        private final Packet<Object> packet = new Packet<>() {
        };
        private long windowStart;

        @Override
        public void run() {
            // The first packet starts the 5 s measuring windows.
            this.windowStart = System.nanoTime();
            this.connection.receive(this.packet);

            // Just under both thresholds: 1,199.8 packets/s in, 349 out.
            this.traffic(5_998, 1_745);
            assertEquals("", AdaptivePerformanceBudget.getDebugLine());

            // This window has 6,000 / 5 = 1,200 in, which reaches the inbound threshold and gives
            // E1. Its only outbound packet is the previous closing one, so 0.2/s out.
            this.traffic(6_000, 0);
            assertTrue(AdaptivePerformanceBudget.getDebugLine().startsWith("Adaptive budget: network E1"), AdaptivePerformanceBudget.getDebugLine());

            // Any outbound pressure is severe.
            this.traffic(0, 1_750);
            assertTrue(AdaptivePerformanceBudget.getDebugLine().startsWith("Adaptive budget: network E2"), AdaptivePerformanceBudget.getDebugLine());
        }

        /** Sends this window's packets, then the first packet of the next window, which measures this one. */
        private void traffic(int inbound, int outbound) {
            for (int i = 0; i < inbound; i++) {
                this.connection.receive(this.packet);
            }
            for (int i = 0; i < outbound; i++) {
                this.connection.m_129512_(this.packet);
            }
            try {
                // Sleeps until 50 ms past the end of the 5 s window. Math.max keeps the sleep at 0
                // when the loops already took longer than the window.
                Thread.sleep(Math.max(0, (this.windowStart + 5_000_000_000L - System.nanoTime()) / 1_000_000L + 50));
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
            this.windowStart = System.nanoTime();
            this.connection.m_129512_(this.packet);
        }
    }
}
