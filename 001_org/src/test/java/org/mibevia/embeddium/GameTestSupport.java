package org.mibevia.embeddium;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

/**
 * Boots the stand-in host with this part loaded through the launcher, as the program joins it.
 * Each test class runs in a JVM of its own, so it boots once. The other helpers run inside the game.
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

    /** A new level with the local player standing at (0.5, 64, 0.5). */
    public static LocalPlayer enterLevel() {
        ClientLevel level = new ClientLevel(Level.f_46428_);
        LocalPlayer player = new LocalPlayer(level);
        player.m_6034_(0.5, 64, 0.5);
        Minecraft.m_91087_().setLevel(level, player);
        return player;
    }

    /** Runs client ticks and frames every 20 ms until the condition holds; false when it did not within the time. */
    public static boolean ticksUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                return false;
            }
            Minecraft.m_91087_().m_91398_();
            Minecraft.m_91087_().m_91383_(true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return true;
    }
}
