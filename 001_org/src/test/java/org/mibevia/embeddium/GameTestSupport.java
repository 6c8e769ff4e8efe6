package org.mibevia.embeddium;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

/**
 * Boots the stand-in host with this part loaded through the launcher, as the program joins it.
 * Each test class runs in a JVM of its own, so it boots once.
 */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    public static ClassLoader boot(Path gameDir, String outsideMods, String optionsJson) throws Exception {
        System.setProperty("standin.mods", outsideMods);
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/embeddium-options.json"), optionsJson);
        return Launcher.boot(gameDir, List.of(Path.of("target/classes")), List.of(Path.of("target/test-classes")));
    }
}
