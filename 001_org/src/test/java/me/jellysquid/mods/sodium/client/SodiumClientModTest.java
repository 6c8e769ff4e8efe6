/*
 * Checks that booting the game with this code reads a prepared options file, turns on its
 * subsystems and writes the options back. The test writes the file and boots a class loader
 * through the launcher. It runs InGame inside that loader to check the parsed values, then
 * inspects the log and the rewritten file from outside.
 */
package me.jellysquid.mods.sodium.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.dynamiclights.DynamicLightsMode;

class SodiumClientModTest {
    @Test
    void constructingTheModReadsTheOptionsFileAndStartsTheSubsystems(@TempDir Path gameDir) throws Throwable {
        Files.createDirectories(gameDir.resolve("config"));
        // verticalSync and enableInternalProfiler hold valid values, while windowMode "SOMETIMES"
        // and dynamicLights "BRIGHT" are values that InGame expects to come back as WINDOWED and
        // FAST.
        Files.writeString(gameDir.resolve("config/embeddium-options.json"),
                "{\"performance\": {\"verticalSync\": \"OFF\", \"windowMode\": \"SOMETIMES\"}, \"quality\": {\"dynamicLights\": \"BRIGHT\"},"
                        + " \"advanced\": {\"enableInternalProfiler\": true}}");

        ClassLoader loader = Launcher.boot(gameDir, List.of(Path.of("target/classes")), List.of(Path.of("target/test-classes")));
        Launcher.run(loader, InGame.class.getName());

        String log = Files.readString(gameDir.resolve("logs/latest.log"));
        assertTrue(log.contains("Enabled integrated server tick budget optimizer"), log);
        assertTrue(log.contains("Enabled split-screen instance coordinator"), log);
        assertTrue(log.contains("Enabled log issue notifier"), log);
        // The saved file gains enableLogIssueNotifier, which the written JSON never set, and
        // replaces the unreadable dynamicLights value.
        assertTrue(Files.readString(gameDir.resolve("config/embeddium-options.json")).contains("\"enableLogIssueNotifier\": true"));
        assertTrue(Files.readString(gameDir.resolve("config/embeddium-options.json")).contains("\"dynamicLights\": \"FAST\""));
    }

    /**
     * Runs inside the booted loader, so options() here returns the instance the game built from
     * the file.
     */
    public static class InGame implements Runnable {
        @Override
        public void run() {
            assertEquals(SodiumGameOptions.VerticalSyncMode.OFF, SodiumClientMod.options().performance.verticalSync);
            assertTrue(SodiumClientMod.options().advanced.enableInternalProfiler);
            // Values the loader cannot read take their defaults.
            assertEquals(SodiumGameOptions.WindowMode.WINDOWED, SodiumClientMod.options().performance.windowMode);
            assertEquals(DynamicLightsMode.FAST, SodiumClientMod.options().quality.dynamicLights);
        }
    }
}
