/*
 * Checks the timing and priority rules of four subsystems: log lines relayed to chat, heavy-mod
 * load mitigation, integrated-server tick pressure and the pause shared between game instances.
 * One class loader is booted for the whole class, and each test runs a Runnable inside it through
 * Launcher.run. The tests therefore share the game's state, including the current level and any
 * rate limit already used. ticksUntil polls each condition every 20 ms up to its timeout.
 */
package org.mibevia.embeddium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mibevia.embeddium.GameTestSupport.enterLevel;
import static org.mibevia.embeddium.GameTestSupport.ticksUntil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.compat.heavymods.HeavyModLoadMitigator;
import org.mibevia.embeddium.server.IntegratedServerTickOptimizer;
import org.mibevia.embeddium.splitscreen.SplitScreenCoordinator;
import org.slf4j.LoggerFactory;

import launcher.Launcher;

class SubsystemRulesTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        // Set before booting so that PauseRules, which reads this property when its class
        // initializes, keeps its heartbeat folder inside this test's directory.
        System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
        loader = GameTestSupport.boot(dir.resolve("game"), "tacz", "{}");
    }

    @Test
    void logLinesTakeTheFirstMatchingKindAndServerLagIsRateLimited() throws Throwable {
        Launcher.run(loader, LogRules.class.getName());
    }

    @Test
    void heavyModWindowsOnlyLengthen() throws Throwable {
        Launcher.run(loader, HeavyModRules.class.getName());
    }

    @Test
    void serverTickPressureLevelsAndHolds() throws Throwable {
        Launcher.run(loader, ServerRules.class.getName());
    }

    @Test
    void theNewestSharedPauseWinsWithTiesBrokenById() throws Throwable {
        Launcher.run(loader, PauseRules.class.getName());
    }

    public static class LogRules implements Runnable {
        @Override
        public void run() {
            LocalPlayer player = enterLevel();
            // An error-level line with a specific phrase takes the specific kind.
            LoggerFactory.getLogger("othermod").error("Mixin apply failed mymod.mixins.json:FooMixin");
            // Both lag lines are logged moments apart, well inside the 30 s window the assertion
            // names, so only the 2100ms one should reach the chat.
            LoggerFactory.getLogger("MinecraftServer").warn("Can't keep up! Running 2100ms or 42 ticks behind");
            LoggerFactory.getLogger("MinecraftServer").warn("Can't keep up! Running 4100ms or 82 ticks behind");
            assertTrue(ticksUntil(() -> player.chat.size() == 2, 8_000), player.chat.toString());
            assertTrue(player.chat.get(0).getString().startsWith("[Prismanium] Mixin error: "), player.chat.get(0).getString());
            assertTrue(player.chat.get(1).getString().startsWith("[Prismanium] Server lag: "), player.chat.get(1).getString());
            assertTrue(player.chat.get(1).getString().contains("2100ms"), "the second lag line within 30 s is held back");
            // Six more seconds of ticks must bring no third line, so the held-back lag line is not
            // delivered late within that time.
            assertFalse(ticksUntil(() -> player.chat.size() > 2, 6_000));
        }
    }

    public static class HeavyModRules implements Runnable {
        @Override
        public void run() {
            Minecraft.m_91087_().setLevel(null, null);
            Minecraft.m_91087_().m_91398_();
            enterLevel();
            // The world entry window (280 ticks) runs down below the Xaero window (240).
            for (int tick = 0; tick < 50; tick++) {
                Minecraft.m_91087_().m_91398_();
            }
            String line = HeavyModLoadMitigator.getDebugLine();
            assertTrue(line.startsWith("Heavy mod mitigation: world entry ("), line);
            // The unchanged debug line shows that this task's window is shorter than the 230 ticks
            // left.
            HeavyModLoadMitigator.recordDeferredTask("Mod 'jei' took 2.1 s in a deferred task");
            assertEquals(line, HeavyModLoadMitigator.getDebugLine(), "a shorter window is ignored");
            HeavyModLoadMitigator.recordDeferredTask("Mod 'xaeroworldmap' took 3.4 s in a deferred task");
            assertEquals("Heavy mod mitigation: Xaero deferred task (240 ticks)", HeavyModLoadMitigator.getDebugLine());
            assertEquals(1, HeavyModLoadMitigator.getRenderAheadLimit(3));
        }
    }

    public static class ServerRules implements Runnable {
        @Override
        public void run() {
            IntegratedServer server = new IntegratedServer();
            // A 46 ms tick with time to spare gives level 1 with a hold of 5000 to 5999 ms; an 80
            // ms tick then gives level 2 held for 11000 to 12999 ms.
            tick(server, 46, true);
            assertTrue(IntegratedServerTickOptimizer.getDebugLine().matches(".*pressure S1, hold 5\\d\\d\\d ms"), IntegratedServerTickOptimizer.getDebugLine());
            tick(server, 80, true);
            assertTrue(IntegratedServerTickOptimizer.getDebugLine().matches(".*pressure S2, hold 1[12]\\d\\d\\d ms"), IntegratedServerTickOptimizer.getDebugLine());
            tick(server, 1, true);
            assertEquals(2, IntegratedServerTickOptimizer.getCurrentPressureLevel(), "the hold keeps the higher level");
            // Steady level-1 ticks relax to level 1 once the level-2 hold has run out.
            long deadline = System.nanoTime() + 15_000_000_000L;
            while (IntegratedServerTickOptimizer.getCurrentPressureLevel() != 1 && System.nanoTime() < deadline) {
                tick(server, 46, true);
            }
            assertEquals(1, IntegratedServerTickOptimizer.getCurrentPressureLevel());
            // A 1 ms tick with haveTime false still raises the level to 2, with a longer hold of
            // 24000 to 25999 ms.
            tick(server, 1, false);
            assertTrue(IntegratedServerTickOptimizer.getDebugLine().matches(".*pressure S2, hold 2[45]\\d\\d\\d ms"), IntegratedServerTickOptimizer.getDebugLine());
        }

        /**
         * Calls m_5705_ with a supplier that always answers haveTime and a task that sleeps for
         * millis; the 1, 46 and 80 ms used above are these sleeps.
         */
        private static void tick(IntegratedServer server, long millis, boolean haveTime) {
            server.m_5705_(() -> haveTime, () -> {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }
    }

    public static class PauseRules implements Runnable {
        /**
         * Peer files for aaa and zzz are written here next to this instance's own file, which
         * ownHeartbeat picks out by excluding those two names.
         */
        private static final Path HEARTBEATS = Path.of(System.getProperty("java.io.tmpdir"), "embeddium-split-screen");

        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            enterLevel();
            // Commands are stamped 60 s ahead, so they are newer than anything this instance has
            // stamped itself.
            long command = System.currentTimeMillis() + 60_000;
            // Both peers carry the same command stamp, so the tie decides, and zzz, the larger id,
            // asks for a pause.
            heartbeat("zzz", command, true);
            heartbeat("aaa", command, false);
            assertTrue(ticksUntil(() -> minecraft.f_91080_ instanceof PauseScreen, 5_000), "the tie goes to the larger id");

            heartbeat("aaa", command + 1, false);
            assertTrue(ticksUntil(() -> minecraft.f_91080_ == null, 5_000), "a newer command lifts the remote pause");

            // This stamp is 1000 ms older than the adopted command + 1, so zzz's pause request
            // must not take effect.
            heartbeat("zzz", command - 1000, true);
            assertFalse(ticksUntil(() -> minecraft.f_91080_ instanceof PauseScreen, 1_500), "an older command is ignored");
            assertEquals(3, SplitScreenCoordinator.getActiveInstanceCount());

            // A local pause after adopting a command from the future is stamped after it.
            minecraft.m_91152_(new PauseScreen(true));
            // The adopted command was command + 1, so the local pause must be stamped command + 2
            // and not the current clock, which is about 60 s earlier.
            assertTrue(ticksUntil(() -> ownHeartbeat().getProperty("pauseCommandTimestamp", "0").equals(Long.toString(command + 2)), 5_000),
                    ownHeartbeat().toString());
        }

        /**
         * timestamp is the current time and pid is this JVM's, so each peer reads as a running,
         * recently seen instance; the file is named after the id.
         */
        private static void heartbeat(String id, long pauseCommandTimestamp, boolean paused) {
            Properties properties = new Properties();
            properties.setProperty("id", id);
            properties.setProperty("pid", Long.toString(ProcessHandle.current().pid()));
            properties.setProperty("startedAt", "1");
            properties.setProperty("timestamp", Long.toString(System.currentTimeMillis()));
            properties.setProperty("pauseCommandTimestamp", Long.toString(pauseCommandTimestamp));
            properties.setProperty("pauseCommandState", Boolean.toString(paused));
            try (OutputStream out = Files.newOutputStream(Files.createDirectories(HEARTBEATS).resolve(id + ".properties"))) {
                properties.store(out, null);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }

        /**
         * Loads every non-peer heartbeat file into one Properties; if there were several, later
         * files would overwrite earlier keys.
         */
        private static Properties ownHeartbeat() {
            Properties properties = new Properties();
            try (var files = Files.list(HEARTBEATS)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".properties") && !path.getFileName().toString().matches("(aaa|zzz)\\.properties")).toList()) {
                    try (var in = Files.newInputStream(file)) {
                        properties.load(in);
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            return properties;
        }
    }
}
