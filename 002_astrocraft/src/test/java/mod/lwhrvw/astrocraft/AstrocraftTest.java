/*
 * Boots one game class loader for the whole class and runs each scenario inside it as a Runnable
 * named by class, so the scenarios use the game's own statics. The outer JUnit methods only check
 * files that the game left in the temporary folder. All scenarios share the loader and its static
 * state, so a setting a scenario changes, such as SkyRenderer.options or the camera type, is put
 * back before it ends. The shared steps are enterLevel, which places a player in a fresh level at
 * a given time, and drawnThisFrame, which captures exactly one frame's draws.
 */
package mod.lwhrvw.astrocraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import launcher.Launcher;

class AstrocraftTest {
    /**
     * Created once in boot and reused by every test, so static game state built by one scenario is
     * still there in the next.
     */
    private static ClassLoader loader;
    /**
     * The game folder handed to the launcher; the tests read logs/latest.log and config files from
     * it after a scenario returns.
     */
    private static Path gameDir;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        gameDir = dir;
        loader = Launcher.boot(dir, List.of(Path.of("target/classes")), List.of(Path.of("target/test-classes")));
    }

    @Test
    void theNightSkyIsDrawnWithCatalogueStarsPlanetsLinesAndTheHorizon() throws Throwable {
        // Launcher.run takes a class name, not an instance, so the scenario is loaded and run
        // inside the game's loader, where its assertions run.
        Launcher.run(loader, NightSky.class.getName());
        String log = Files.readString(gameDir.resolve("logs/latest.log"));
        // These counts come from the bundled catalogue and body list, so any change to those
        // resources needs these numbers changed too.
        assertTrue(log.contains("Loaded 5 deepsky objects with 23 catalogue stars"), log);
        assertTrue(log.contains("Loaded 13 bodies"), log);
        // Nothing in this test writes astrocraft.json, so the default limit 6.5 must come from the
        // game writing its config on start.
        assertTrue(Files.readString(gameDir.resolve("config/astrocraft.json")).contains("\"magnitudeLimit\": 6.5"));
    }

    @Test
    void spyglassScrollZoomsTheViewAndRaisesTheMagnitudeBonus() throws Throwable {
        // Spyglass makes all its own checks, so this method has nothing left to assert after run.
        Launcher.run(loader, Spyglass.class.getName());
    }

    @Test
    void aSettingThatCannotBeReadTakesItsDefaultAndAFileThatCannotBeParsedIsKept() throws Throwable {
        Launcher.run(loader, ConfigFiles.class.getName());
        // ConfigFiles writes broken.json under the game's config folder, so the logged path has to
        // match gameDir/config/broken.json exactly.
        assertTrue(Files.readString(gameDir.resolve("logs/latest.log")).contains("Could not parse the config file " + gameDir.resolve("config/broken.json")));
    }

    /**
     * Builds a fresh ClientLevel and LocalPlayer at x 0, y 64, z 0 and makes them current; the
     * height feeds the spyglass bonus, and NightSky later passes a new dayTime to m_104752_ to
     * turn the sky.
     */
    static LocalPlayer enterLevel(long dayTime) {
        ClientLevel level = new ClientLevel(Level.f_46428_);
        level.m_104752_(dayTime);
        LocalPlayer player = new LocalPlayer(level);
        player.m_6034_(0, 64, 0);
        Minecraft.m_91087_().setLevel(level, player);
        return player;
    }

    static List<String> drawnThisFrame() {
        // Cleared first so that the list holds only this frame's draws; without it, a count such
        // as x96 could match a draw left over from an earlier frame.
        RenderSystem.DRAWS.clear();
        Minecraft.m_91087_().m_91383_(true);
        // Each draw becomes its toString text, which the assertions search for primitive, vertex
        // format, vertex count, shader and texture.
        return RenderSystem.DRAWS.stream().map(RenderSystem.Draw::toString).toList();
    }

    public static class NightSky implements Runnable {
        @Override
        public void run() {
            // 18000 is the starting time; the sky checks below move it to 20000.
            LocalPlayer player = enterLevel(18000);
            List<String> draws = drawnThisFrame();
            String all = String.join("\n", draws);
            // Static: 23 catalogue stars and the 4 padding vertices; dynamic: the sun and two variable stars; live: the planets bright enough.
            assertTrue(all.contains("QUADS POSITION_COLOR x96 shader position_color"), all);
            assertTrue(all.contains("QUADS POSITION_COLOR x16 shader position_color"), all);
            // The live planet batch has no fixed count, since it depends on which planets are
            // bright enough, so it only has to be a QUADS draw of some other count.
            assertTrue(draws.stream().anyMatch(draw -> draw.startsWith("QUADS POSITION_COLOR x") && !draw.contains("x96") && !draw.contains("x16")), all);
            // DEBUG_LINES take two vertices per line, so 128 vertices are 64 horizon segments and
            // 30 are 15 constellation lines.
            assertTrue(all.contains("DEBUG_LINES POSITION_COLOR x128"), "the horizon: " + all);
            assertTrue(all.contains("DEBUG_LINES POSITION_COLOR x30"), "the constellation lines: " + all);
            assertTrue(all.contains("texture astrocraft:textures/deepsky/globular.png"), all);
            // The stars are drawn in the sky's frame, like the planets and deepsky objects.
            RenderSystem.Draw stars = RenderSystem.DRAWS.stream().filter(draw -> draw.vertices() == 96).findFirst().orElseThrow();
            // The 96-vertex draw is the static star batch, and its model-view must equal the
            // equatorial matrix itself.
            assertEquals(SkyRenderer.getEquatorialMatrix(), stars.modelView());

            // The sky turns with the time of day, and the pole stands at the latitude.
            Vector4f vega = new Vector4f(StarRenderer.getPosition(279.235, 38.784), 1).mul(SkyRenderer.getEquatorialMatrix());
            Vector4f pole = new Vector4f(StarRenderer.getPosition(0, 90), 1).mul(SkyRenderer.getEquatorialMatrix());
            // Each point lies at distance SkyRenderer.DEPTH, so pole.y / DEPTH is the sine of its
            // altitude; asin gives 40 degrees, the default latitude, and abs accepts the pole on
            // either side.
            assertEquals(40, Math.abs(Math.toDegrees(Math.asin(pole.y / SkyRenderer.DEPTH))), 1e-3);
            ((ClientLevel) player.m_9236_()).m_104752_(20000);
            // The matrix is read again only after drawnThisFrame, so both the new time and the new
            // latitude are in place when it is read.
            SkyRenderer.options.latitude = 10;
            drawnThisFrame();
            // Vega, at 279.235 and 38.784 degrees, has to move more than 10 units after 2000 more
            // ticks and the change of latitude.
            assertTrue(new Vector4f(StarRenderer.getPosition(279.235, 38.784), 1).mul(SkyRenderer.getEquatorialMatrix()).distance(vega) > 10);
            pole = new Vector4f(StarRenderer.getPosition(0, 90), 1).mul(SkyRenderer.getEquatorialMatrix());
            // With latitude 10 the same asin reading gives 10 degrees.
            assertEquals(10, Math.abs(Math.toDegrees(Math.asin(pole.y / SkyRenderer.DEPTH))), 1e-3);
            // SkyRenderer.options is static and the loader is shared, so the latitude goes back to
            // its default 40.
            SkyRenderer.options.latitude = 40;

            // The planets move with world time.
            Vector3d mars = PlanetManager.getPosition(PlanetManager.find("mars"), PlanetManager.getSimTime());
            ((ClientLevel) player.m_9236_()).m_104752_(20000 + 24000 * 30);
            // 30 days of 24000 ticks more keeps the time of day at 20000 while the simulation time
            // moves on, so Mars must be somewhere else.
            assertNotEquals(mars, PlanetManager.getPosition(PlanetManager.find("mars"), PlanetManager.getSimTime()));
        }
    }

    /**
     * Loads one file with a wrongly typed value and one that is not valid JSON, and checks that a
     * bad setting falls back on its own while a file that cannot be parsed is left alone.
     */
    public static class ConfigFiles implements Runnable {
        @Override
        public void run() {
            try {
                Path config = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
                // latitude is a string here, so only that setting is unreadable; magnitudeLimit
                // and longitude are still read.
                Files.writeString(config.resolve("odd.json"), "{\"magnitudeLimit\": 5, \"skyRotationOptions\": {\"latitude\": \"north\", \"longitude\": 10}}");
                AstrocraftConfig odd = AstrocraftConfig.load(config.resolve("odd.json"));
                assertEquals(5, odd.magnitudeLimit);
                assertEquals(40, odd.skyRotationOptions.latitude);
                assertEquals(10, odd.skyRotationOptions.longitude);
                // The file is rewritten with the default in place, written as the double 40.0.
                assertTrue(Files.readString(config.resolve("odd.json")).contains("\"latitude\": 40.0"));

                Files.writeString(config.resolve("broken.json"), "{\"magnitudeLimit\": 5,}");
                // The trailing comma makes the whole file unparseable, so magnitudeLimit takes its
                // default 6.5 even though the file says 5.
                assertEquals(6.5, AstrocraftConfig.load(config.resolve("broken.json")).magnitudeLimit);
                // The unparseable file has to stay exactly as it was written.
                assertEquals("{\"magnitudeLimit\": 5,}", Files.readString(config.resolve("broken.json")));
            } catch (java.io.IOException exception) {
                // Wrapped because Runnable.run cannot throw a checked exception.
                throw new java.io.UncheckedIOException(exception);
            }
        }
    }

    /**
     * Checks the field of view, zoom and magnitude bonus while scoping, the zoom limits at both
     * ends, and that the spyglass takes the scroll only in first person.
     */
    public static class Spyglass implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = enterLevel(18000);
            drawnThisFrame();
            // Without the spyglass the field of view is 70.
            assertEquals(70, minecraft.f_91063_.lastFov, 1e-6);

            player.setScoping(true);
            drawnThisFrame();
            // Scoping alone gives a fov of 7, which is a zoom of 10, since 70 / 7 = 10.
            assertEquals(7, minecraft.f_91063_.lastFov, 1e-4);
            assertEquals(10, SpyglassManager.getZoom(), 1e-4);
            // At night at y 64 the bonus is -4 - 0.5 - 4 = -8.5, held to -5 at the first zoom.
            assertEquals(-5, SpyglassManager.getMagnitudeBonus(), 1e-9);

            for (int step = 0; step < 5; step++) {
                // Five calls of m_91526_(0L, 0, 1) have to take the zoom from 10 to 100 and the
                // fov from 7 to 0.7.
                minecraft.f_91067_.m_91526_(0L, 0, 1);
            }
            drawnThisFrame();
            assertEquals(0.7, minecraft.f_91063_.lastFov, 1e-4);
            // selectedSlot staying 0 and one sound for each of the five steps show that every step
            // went to the spyglass.
            assertEquals(0, player.selectedSlot, "the scroll zoomed instead of moving the hotbar");
            assertEquals(5, player.sounds.size());
            // At zoom 100 the full -8.5 applies and is no longer held to -5.
            assertEquals(-8.5, SpyglassManager.getMagnitudeBonus(), 1e-9);
            // Star size and surface brightness read the same zoom as the bonus.
            assertEquals(100, SpyglassManager.getZoom(), 1e-2);
            // 2.512 to the power 8.5 is the brightness gain of 8.5 magnitudes, and it is divided
            // by the zoom squared, 100 × 100.
            assertEquals(Math.pow(2.512, 8.5) / 100 / 100, SpyglassManager.getSurfaceBrightnessMultiplier(), 1e-6);

            // Zoom stops at 500, and scrolling out at the widest zoom is left to the hotbar.
            for (int step = 0; step < 20; step++) {
                SpyglassManager.onMouseScroll(1);
            }
            // Twenty steps are more than enough to reach the cap of 500, and the multiplier is
            // then 10 / 500 = 0.02, relative to the fov at zoom 10.
            assertEquals(0.02F, SpyglassManager.getFovMultiplier(), 1e-6);
            for (int step = 0; step < 20; step++) {
                SpyglassManager.onMouseScroll(-1);
            }
            // Twenty steps back reach the widest zoom, 10, where the multiplier is 1.
            assertEquals(1, SpyglassManager.getFovMultiplier(), 1e-4);
            // At the widest zoom a further step out is not taken, and the false result leaves the
            // scroll to the hotbar.
            assertFalse(SpyglassManager.onMouseScroll(-1));

            // In third person the spyglass does not zoom, and the scroll moves the hotbar.
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            minecraft.f_91067_.m_91526_(0L, 0, 1);
            // Slot 0 moved by one wraps round to 8, which shows that the scroll reached the
            // hotbar.
            assertEquals(8, player.selectedSlot);
            assertEquals(0, SpyglassManager.getMagnitudeBonus());
            // Set back to first person for later scenarios in the shared loader.
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
    }
}
