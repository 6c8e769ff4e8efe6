/*
 * Boots the game with a resource pack that holds one small compact star file. It then runs two
 * scenarios inside the game's loader: one decodes that file and checks magnitudes, palette colors,
 * positions and the seeded scatter, and the other checks the accepted angle formats in deepsky
 * JSON. Both go through load, which hands JSON text straight to DSOLoader.loadDSO.
 */
package mod.lwhrvw.astrocraft.deepsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import launcher.Launcher;

class CatalogueTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        Path pack = dir.resolve("pack");
        // The game classes see the test's statics afresh, so the pack's folder is handed over as a property.
        System.setProperty("test.pack", pack.toString());
        Path stars = Files.createDirectories(pack.resolve("assets/astrocraft/background/test"));
        // Star 1: magnitude code 16, palette 1, Morton 150 (bytes 150, 1); star 2: code 0, palette 2, Morton 150 + 6.
        Files.write(stars.resolve("two.dat"), new byte[]{(byte) (16 + 32), (byte) 150, 1, (byte) 64, 6});
        // The game runs in its own folder apart from the pack, so scenarios reach the pack only
        // through the test.pack property.
        loader = Launcher.boot(dir.resolve("game"), List.of(Path.of("target/classes")), List.of(Path.of("target/test-classes")));
    }

    @Test
    void compactStarFilesDecodeVarintsMortonPositionsPaletteAndSeededScatter() throws Throwable {
        Launcher.run(loader, CompactStars.class.getName());
    }

    @Test
    void rightAscensionAndAngleFormats() throws Throwable {
        Launcher.run(loader, AngleFormats.class.getName());
    }

    /**
     * Gives DSOLoader a ResourceManager over the test pack's assets, so a data reference such as
     * astrocraft:test/two finds the two.dat written in boot; returns the objects in the order they
     * were loaded.
     */
    static List<DeepskyObject> load(String json) {
        ArrayList<DeepskyObject> objects = new ArrayList<>();
        DSOLoader.loadDSO(objects, new ResourceManager(List.of(Path.of(System.getProperty("test.pack"))), "assets"), new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        return objects;
    }

    public static class CompactStars implements Runnable {
        @Override
        public void run() {
            // magnitude 0 and magnitudeLimit 8 set the range the magnitude codes map onto, and
            // color_palette holds the B-V indexes that palette numbers pick; String.format fills
            // in the seed and scatter.
            String file = "{\"type\": \"compact_star_file\", \"id\": \"two\", \"data\": \"astrocraft:test/two\", \"magnitude\": 0, \"magnitudeLimit\": 8,"
                    + " \"color_palette\": [0.0, 0.5, 1.5], \"scatter_seed\": %d, \"magnitude_scatter\": %s}";
            // Scatter 0 leaves the decoded magnitudes as they are, and a lone JSON object rather
            // than an array still yields one entry.
            CompactStarFile stars = (CompactStarFile) load(String.format(file, 7, "0")).get(0);
            assertEquals(2, stars.stars.size());
            // Brightest first: code 0 is magnitude 0, code 16 is halfway to the limit.
            StarRenderer.Star first = stars.stars.get(0);
            StarRenderer.Star second = stars.stars.get(1);
            assertEquals(0, first.magn(), 1e-6);
            // Halfway from magnitude 0 to the limit 8 is 4.
            assertEquals(4, second.magn(), 1e-6);
            // The brighter star is the file's second one, palette 2, so it takes color_palette[2]
            // = 1.5; the dimmer one takes index 1, which is 0.5.
            assertEquals(ColorUtils.fromIndex(1.5), first.color());
            assertEquals(ColorUtils.fromIndex(0.5), second.color());
            // Morton 150: odd bits give x tile 9, even bits y tile 6; Morton 156: x 10, y 6.
            assertEquals(StarRenderer.getPosition(9 / 16384. * 360, 6 / 16384. * 180 - 90), second.pos());
            assertEquals(StarRenderer.getPosition(10 / 16384. * 360, 6 / 16384. * 180 - 90), first.pos());

            // The scatter is drawn from the seed, magnitude first, three draws a star.
            CompactStarFile scattered = (CompactStarFile) load(String.format(file, 7, "1")).get(0);
            // A RandomSource from the same seed, 7, repeats the loader's draws in the same order.
            RandomSource random = RandomSource.m_216335_(7);
            // The first of every three draws goes to a star's magnitude, so draws one and four
            // belong to the file's first and second star.
            double firstDraw = random.m_188500_();
            random.m_188500_();
            random.m_188500_();
            double secondDraw = random.m_188500_();
            List<Float> magnitudes = scattered.stars.stream().map(StarRenderer.Star::magn).sorted().toList();
            // With scatter 1 each draw is added as it is, giving 4 + first draw and 0 + fourth
            // draw; both sides are sorted because the scatter can change which star is brighter.
            assertEquals(List.of((float) (4 + firstDraw), (float) secondDraw).stream().sorted().toList(), magnitudes);
            // A second load with the same seed gives the same magnitudes in the same order.
            assertEquals(magnitudes, ((CompactStarFile) load(String.format(file, 7, "1")).get(0)).stars.stream().map(StarRenderer.Star::magn).toList());
        }
    }

    public static class AngleFormats implements Runnable {
        @Override
        public void run() {
            List<DeepskyObject> objects = load("[{\"type\": \"nebula\", \"id\": \"a\", \"right_ascension\": {\"h\": 5, \"m\": 35, \"s\": 17},"
                    + " \"declination\": {\"d\": -5, \"m\": 30}, \"orientation\": {\"r\": 1.5707963267948966}},"
                    + " {\"type\": \"galaxy\", \"id\": \"b\", \"right_ascension\": 10.5, \"declination\": -0.25, \"orientation\": {\"d\": 1, \"m\": 30, \"s\": 36}},"
                    + " {\"type\": \"globular\", \"id\": \"c\", \"right_ascension\": {\"d\": 10, \"h\": 1}, \"declination\": {\"x\": 1}, \"hmradius\": {\"m\": 3}}]");
            DeepskyObject a = objects.get(0);
            DeepskyObject b = objects.get(1);
            DeepskyObject c = objects.get(2);
            // One hour is 15 degrees, one minute 0.25 and one second 1/240, so 75 + 8.75 + 17/240.
            assertEquals(75 + 8.75 + 17 / 240.0, a.right_ascension, 1e-9);
            // The minutes take the sign of the degrees: -5 and 30 give -5.5, not -4.5.
            assertEquals(-5.5, a.declination, 1e-9);
            // An r value is in radians, so π/2 is 90 degrees.
            assertEquals(90, a.orientation, 1e-9);
            assertEquals(10.5, b.right_ascension);
            assertEquals(-0.25, b.declination);
            // 1 + 30/60 + 36/3600 = 1.51.
            assertEquals(1.51, b.orientation, 1e-9);
            // Keys are added together: 10 degrees plus 1 hour of 15 degrees gives 25.
            assertEquals(25, c.right_ascension, 1e-9);
            assertEquals(0, c.declination, "an unreadable angle is 0");
            // 3 arcminutes are 0.05 degrees.
            assertEquals(0.05, ((Globular) c).hmradius, 1e-9);
            // Types dispatch to their classes; a galaxy is a nebula with the galaxy texture.
            assertTrue(a instanceof Nebula && b instanceof Nebula && c instanceof Globular);
            assertEquals("astrocraft:deepsky/galaxy", b.texture.toString());
            // The JSON gives no populatefrom, so 12 is the value a nebula gets without one.
            assertEquals(12, a.populatefrom);
        }
    }
}
