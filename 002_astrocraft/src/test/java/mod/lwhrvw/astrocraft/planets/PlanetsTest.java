package mod.lwhrvw.astrocraft.planets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.planets.position.Orbit;
import mod.lwhrvw.astrocraft.planets.sources.JsonLoader;

import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import launcher.Launcher;

class PlanetsTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        Path pack = dir.resolve("pack");
        // The game classes see the test's statics afresh, so the pack's folder is handed over as a property.
        System.setProperty("test.pack", pack.toString());
        Files.createDirectories(pack.resolve("assets/test"));
        Files.writeString(pack.resolve("assets/test/bodies.json"), "["
                + "{\"type\": \"planet\", \"id\": \"world\", \"primary\": \"sun\", \"diameter\": 12742, \"albedo\": 0.3,"
                + " \"position\": {\"type\": \"orbit\", \"a\": 1, \"T\": 365.25}},"
                + "{\"type\": \"artificial\", \"id\": \"station\", \"primary\": \"world\", \"aliases\": [\"iss\"], \"diameter\": 0.1, \"albedo\": 0.5,"
                + " \"position\": {\"type\": \"rectangular\", \"x\": 0.001}},"
                + "{\"type\": \"asteroid\", \"id\": \"rock\", \"primary\": \"sun\", \"H\": 5, \"G\": 0.15, \"position\": {\"type\": \"somewhere\"}},"
                + "{\"type\": \"star\", \"id\": \"beacon\", \"primary\": \"sun\", \"M\": 1, \"B\": 0.5,"
                + " \"position\": {\"type\": \"equatorial\", \"ra\": 0, \"de\": 0, \"plx\": 100}},"
                + "{\"type\": \"nothing\", \"id\": \"marker\", \"primary\": \"sun\", \"position\": {\"type\": \"rectangular\", \"z\": 2}}]");
        loader = Launcher.boot(dir.resolve("game"), List.of(Path.of("target/classes")), List.of(Path.of("target/test-classes")));
    }

    @Test
    void bodyTypesDispatchWithTheirDefaults() throws Throwable {
        Launcher.run(loader, TypeDispatch.class.getName());
    }

    @Test
    void anOrbitIsWhereKeplerPutsItAtKnownTimes() throws Throwable {
        Launcher.run(loader, Orbits.class.getName());
    }

    @Test
    void starsVaryPeriodicallyWithScatterAndWithEclipses() throws Throwable {
        Launcher.run(loader, Variability.class.getName());
    }

    public static class TypeDispatch implements Runnable {
        @Override
        public void run() {
            JsonLoader source = new JsonLoader();
            source.loadJson(new ResourceManager(List.of(Path.of(System.getProperty("test.pack"))), "assets"), "test:bodies.json");
            List<Body> bodies = new ArrayList<>();
            source.getBodies().forEach(bodies::add);
            assertEquals(5, bodies.size());
            assertTrue(bodies.get(0) instanceof Planet && bodies.get(1) instanceof Planet, "artificial bodies are planets");
            assertTrue(bodies.get(2) instanceof Asteroid && bodies.get(3) instanceof StarBody);
            assertEquals(Body.class, bodies.get(4).getClass(), "an unknown type is a dummy");
            assertTrue(bodies.get(1).isCalled("iss") && bodies.get(1).isCalled("station"));
            assertEquals("world", bodies.get(1).getPrimaryName());
            // An orbit without an epoch is at J2000.0; an unknown position type is rectangular at the origin.
            assertEquals(1, bodies.get(0).getPositioner().getPosition(0).length(), 1e-9);
            assertEquals(new Vector3d(), bodies.get(2).getPositioner().getPosition(0));
            assertEquals(new Vector3d(0, 0, 2), bodies.get(4).getPositioner().getPosition(0));
            // The star's magnitude is M + B at 10 parsecs (parallax 100 mas).
            Vector3d beacon = bodies.get(3).getPositioner().getPosition(0);
            assertEquals(1.5, bodies.get(3).getMagnitude(beacon, new Vector3d(), new Vector3d(), 0), 1e-6);
            assertTrue(Double.isNaN(bodies.get(4).getMagnitude(new Vector3d(1, 0, 0), new Vector3d(), new Vector3d(), 0)));
        }
    }

    public static class Orbits implements Runnable {
        @Override
        public void run() {
            // A circle of 1 AU with a one-year period, starting at the vernal equinox.
            Orbit circle = new Orbit(1, 365.25, 0, 0).sync(0, 0, 0, 0);
            assertEquals(0, circle.getPosition(0).distance(new Vector3d(-1, 0, 0)), 1e-9);
            assertEquals(0, circle.getPosition(0.25).distance(new Vector3d(0, 0, 1)), 1e-9);
            assertEquals(0, circle.getPosition(1.5).distance(new Vector3d(1, 0, 0)), 1e-9);

            // An ellipse is nearest at perihelion and farthest half a period later; an inclined
            // orbit rises above the ecliptic a quarter past its node.
            Orbit ellipse = new Orbit(2, 100, 0.5, 0).sync(0, 0, 0, 0);
            assertEquals(1, ellipse.getPosition(0).length(), 1e-9);
            assertEquals(3, ellipse.getPosition(50 / 365.25).length(), 1e-9);
            Orbit inclined = new Orbit(1, 365.25, 0, 30).sync(0, 0, 0, 0);
            assertEquals(Math.sin(Math.toRadians(30)), inclined.getPosition(0.25).y, 1e-9);

            // The Moon's position is taken around its primary.
            Vector3d moonAroundOrigin = new Orbit(0.00257, 27.3217, 0, 0).sync(0, 0, 0, 0).getPositionRelative(0, new Vector3d(5, 0, 0));
            assertEquals(5 - 0.00257, moonAroundOrigin.x, 1e-9);
        }
    }

    public static class Variability implements Runnable {
        @Override
        public void run() {
            double day = 1 / 365.25;
            StarBody cepheid = new StarBody("sun.cepheid", null, 0, 0, null);
            cepheid.setPeriodicVariability(4, 0.5);
            assertEquals(0.5, cepheid.getVariability(1 * day), 1e-9);
            assertEquals(-0.5, cepheid.getVariability(3 * day), 1e-9);

            // Eclipses: primary at the epoch, secondary half a period later, linear over their duration.
            StarBody binary = new StarBody("sun.binary", null, 0, 0, null);
            binary.setPeriodicEclipse(10 * day, 4, 1.2, 0.4, 0.1);
            assertEquals(1.2, binary.getVariability(10 * day), 1e-9);
            assertEquals(0.6, binary.getVariability(10.1 * day), 1e-9);
            assertEquals(0.1, binary.getVariability(12 * day), 1e-9);
            assertEquals(0, binary.getVariability(11 * day), 1e-9);
            assertEquals(1.2, binary.getVariability(6 * day), 1e-9);

            // Scatter stays within its amplitude, holds within an hour and changes between hours.
            StarBody flicker = new StarBody("sun.flicker", null, 0, 0, null);
            flicker.setScatter(0.3);
            double now = flicker.getVariability(100 * day);
            assertTrue(now >= 0 && now < 0.3);
            assertEquals(now, flicker.getVariability(100 * day + 0.2 / 24 * day));
            assertFalse(now == flicker.getVariability(100 * day + 5.0 / 24 * day));
        }
    }
}
