/*
 * Runs two game processes that share one temp folder for heartbeats, then checks that they saw
 * each other, took different slots and shared a pause. The test starts a second JVM running Peer,
 * boots a local game and runs Local in it, waits for the peer to exit, then reads both logs. Both
 * sides poll with ticksUntil, so their timings overlap without further coordination.
 */
package org.mibevia.embeddium.splitscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mibevia.embeddium.GameTestSupport.enterLevel;
import static org.mibevia.embeddium.GameTestSupport.ticksUntil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.GameTestSupport;

import launcher.Launcher;

class SplitScreenCoordinatorTest {
    /**
     * Captures the slot digit from the coordinator's log line, which both instances must print
     * once two are active.
     */
    private static final Pattern SLOT = Pattern.compile("Split-screen coordinator: 2 active instance\\(s\\), slot (\\d)/2");

    @Test
    void twoGameProcessesSharingAHeartbeatFolderSeeEachOtherTakeDifferentSlotsAndSharePauses(@TempDir Path dir) throws Throwable {
        Path heartbeats = Files.createDirectories(dir.resolve("tmp"));
        // The peer gets the same folder through its -D option, so both processes write heartbeats
        // to the same place.
        System.setProperty("java.io.tmpdir", heartbeats.toString());
        // The peer runs with this JVM's class path and its own game directory. Its output, which
        // includes its log and the pause message, goes to peer.out.
        Process peer = new ProcessBuilder("java", "-Djava.io.tmpdir=" + heartbeats, "-cp", System.getProperty("java.class.path"),
                "launcher.Launcher", "--gameDir", dir.resolve("peer").toString(), "--mods", "target/classes", Peer.class.getName())
                .redirectErrorStream(true).redirectOutput(dir.resolve("peer.out").toFile()).start();

        ClassLoader loader = GameTestSupport.boot(dir.resolve("local"), "", "{}");
        Launcher.run(loader, Local.class.getName());
        assertTrue(peer.waitFor(30, TimeUnit.SECONDS), "the peer finished");

        String peerLog = Files.readString(dir.resolve("peer.out"));
        String localLog = Files.readString(dir.resolve("local/logs/latest.log"));
        assertEquals(0, peer.exitValue(), peerLog);
        // Each process must have taken its own slot; slot fails the test when a log has no
        // coordinator line.
        assertNotEquals(slot(localLog), slot(peerLog));
        assertTrue(peerLog.contains("peer paused by the other instance"), peerLog);
    }

    private static String slot(String log) {
        Matcher matcher = SLOT.matcher(log);
        assertTrue(matcher.find(), log);
        return matcher.group(1);
    }

    /** This process: waits for the peer, then pauses; the pause is shared with the peer. */
    public static class Local implements Runnable {
        @Override
        public void run() {
            enterLevel();
            assertTrue(ticksUntil(() -> SplitScreenCoordinator.getActiveInstanceCount() == 2, 15_000), "the peer was seen");
            // Keeps ticking for 1.5 s, because the condition never holds, so the peer has also
            // seen two instances before the pause starts.
            ticksUntil(() -> false, 1_500);
            Minecraft.m_91087_().m_91152_(new PauseScreen(true));
            // Keeps ticking for 4 s after pausing, so the shared pause has time to reach the peer
            // within its 8 s wait.
            ticksUntil(() -> false, 4_000);
        }
    }

    /** The other game process. */
    public static final class Peer {
        public static void main(String[] args) {
            enterLevel();
            if (!ticksUntil(() -> SplitScreenCoordinator.getActiveInstanceCount() == 2, 15_000)) {
                throw new IllegalStateException("the other instance was not seen");
            }
            // The message is printed only if the peer's screen becomes a pause screen within 8 s.
            // Without it, the local check on peer.out fails.
            if (ticksUntil(() -> Minecraft.m_91087_().f_91080_ instanceof PauseScreen, 8_000)) {
                System.out.println("peer paused by the other instance");
            }
        }
    }
}
