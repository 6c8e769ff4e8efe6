/*
 * Writes a five-body JSON file into a test pack, boots the game, and loads the file with
 * JsonLoader inside the game's loader. Each entry covers one case of type dispatch or of default
 * values, and the checks go by index, so they rely on bodies coming back in file order.
 */
package mod.lwhrvw.astrocraft.planets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        // One entry per case: a planet with a bare orbit, an artificial body with an alias, an
        // asteroid whose position type is unknown, a star placed by equatorial coordinates, and an
        // entry of unknown body type.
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

    public static class TypeDispatch implements Runnable {
        @Override
        public void run() {
            JsonLoader source = new JsonLoader();
            // The id test:bodies.json resolves to assets/test/bodies.json in the pack written in
            // boot.
            source.loadJson(new ResourceManager(List.of(Path.of(System.getProperty("test.pack"))), "assets"), "test:bodies.json");
            List<Body> bodies = new ArrayList<>();
            source.getBodies().forEach(bodies::add);
            // Bodies keep their order from the file, which every index check below relies on.
            assertEquals(5, bodies.size());
            assertTrue(bodies.get(0) instanceof Planet && bodies.get(1) instanceof Planet, "artificial bodies are planets");
            assertTrue(bodies.get(2) instanceof Asteroid && bodies.get(3) instanceof StarBody);
            assertEquals(Body.class, bodies.get(4).getClass(), "an unknown type is a dummy");
            // Both the alias and the id name the station.
            assertTrue(bodies.get(1).isCalled("iss") && bodies.get(1).isCalled("station"));
            assertEquals("world", bodies.get(1).getPrimaryName());
            // An orbit without an epoch is at J2000.0; an unknown position type is rectangular at the origin.
            assertEquals(1, bodies.get(0).getPositioner().getPosition(0).length(), 1e-9);
            assertEquals(new Vector3d(), bodies.get(2).getPositioner().getPosition(0));
            assertEquals(new Vector3d(0, 0, 2), bodies.get(4).getPositioner().getPosition(0));
            // The dummy's magnitude is NaN, which has to be checked with isNaN because NaN never
            // equals anything, itself included.
            assertTrue(Double.isNaN(bodies.get(4).getMagnitude(new Vector3d(1, 0, 0), new Vector3d(), new Vector3d(), 0)));
        }
    }
}
