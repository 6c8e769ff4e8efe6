/*
 * Boots a game with a shader pack named Soft enabled in oculus.properties, and a config JSON that
 * turns on the internal profiler, then checks three performance hooks in separate scenarios.
 * AtlasTicks counts how many animation ticks run while a container screen is open. ShaderReloads
 * checks that a repeated reload of the same pack is dropped within a time window. Particles adds
 * external pressure, spawns far and near particles, then reads the skip counts and the pressure
 * label from the drawn debug text.
 */
package org.mibevia.embeddium.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.GameTestSupport;

import launcher.Launcher;

class PerformanceHooksTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("shaderpacks/Soft/shaders"));
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/oculus.properties"), "enableShaders=true\nshaderPack=Soft\n");
        loader = GameTestSupport.boot(gameDir, "oculus", "{\"advanced\": {\"enableInternalProfiler\": true}}");
    }

    @Test
    void aSecondShaderReloadOfTheSamePackWithin250MillisecondsIsDropped() throws Throwable {
        Launcher.run(loader, ShaderReloads.class.getName());
    }

    @Test
    void distantParticlesAreSkippedUnderPressureAndTheF3ScreenShowsTheProfiler() throws Throwable {
        Launcher.run(loader, Particles.class.getName());
    }

    @Test
    void animatedTexturesSkipEveryOtherFrameBehindAContainerScreen() throws Throwable {
        Launcher.run(loader, AtlasTicks.class.getName());
    }

    public static class AtlasTicks implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91152_(new AbstractContainerScreen<>(null, Component.m_237113_("Chest")));
            // Counts frames from here, because the atlas's frame counter is not reset between
            // scenarios.
            int before = minecraft.blockAtlas.animationFrames;
            // 120 ticks, 7 ms apart. The bounds 20 to 100 accept roughly every other frame (about
            // 60) and reject both every tick and none.
            for (int tick = 0; tick < 120; tick++) {
                minecraft.m_91398_();
                try {
                    Thread.sleep(7);
                } catch (InterruptedException exception) {
                    throw new IllegalStateException(exception);
                }
            }
            // Closes the screen so later scenarios in the same game do not start behind it.
            minecraft.m_91152_(null);
            int advanced = minecraft.blockAtlas.animationFrames - before;
            assertTrue(advanced > 20 && advanced < 100, advanced + " of 120 animation ticks ran");
        }
    }

    public static class ShaderReloads implements Runnable {
        @Override
        public void run() {
            try {
                assertEquals("Soft", Iris.getCurrentPackName(), "the configured pack is active from the start");
                // A second reload 100 ms after the first falls inside the 250 ms window, so the
                // counter stays at 1. A reload 300 ms after that falls outside it, and the counter
                // reaches 2.
                Iris.reload();
                Thread.sleep(100);
                Iris.reload();
                assertEquals(1, Iris.reloads);
                assertEquals("Soft", Iris.getCurrentPackName());
                Thread.sleep(300);
                Iris.reload();
                assertEquals(2, Iris.reloads);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    public static class Particles implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientLevel level = new ClientLevel(Level.f_46428_);
            LocalPlayer player = new LocalPlayer(level);
            // Places the player at y 62.4, so particles at y 64 are a few blocks away in height
            // and their distance comes mostly from x.
            player.m_6034_(0, 62.4, 0);
            minecraft.setLevel(level, player);
            minecraft.f_91066_.f_92063_ = true;
            minecraft.m_91383_(true);
            // Level-2 pressure labelled "test" lasting 5 s: the state in which distant particles
            // may be skipped, and the source of the "test E2" text checked at the end.
            AdaptivePerformanceBudget.recordExternalPressure("test", 2, 5_000_000_000L);

            ParticleEngine particles = minecraft.f_91061_;
            // 200 particles at x = 100 to 199.5, all distant. Some, but not all, must be skipped.
            for (int i = 0; i < 200; i++) {
                particles.m_107370_(ParticleTypes.f_123762_, 100 + i * 0.5, 64, 0, 0, 0, 0);
            }
            int far = particles.particles.size();
            assertTrue(far > 0 && far < 200, far + " of 200 distant particles were created");
            // 50 near particles at x = 5 to 9.9, plus 50 distant ones of a second type. All 100
            // must be created.
            for (int i = 0; i < 50; i++) {
                particles.m_107370_(ParticleTypes.f_123762_, 5 + i * 0.1, 64, 0, 0, 0, 0);
                particles.m_107370_(ParticleTypes.f_123812_, 100 + i * 0.5, 64, 0, 0, 0, 0);
            }
            assertEquals(far + 100, particles.particles.size(), "near and important particles are always created");

            // A frame's counts reach the profiler as it ends, so the next frame's F3 screen shows them.
            minecraft.m_91383_(true);
            minecraft.m_91383_(true);
            String drawn = String.join("\n", minecraft.f_91063_.lastGuiGraphics.drawn);
            // 300 is every request made: 200 + 50 + 50. Only distant particles of the first type
            // were skipped, so 200 - far of them.
            assertTrue(drawn.contains("Particles: " + (200 - far) + "/300 skipped"), drawn);
            assertTrue(drawn.contains("Adaptive budget: test E2"), drawn);
        }
    }
}
