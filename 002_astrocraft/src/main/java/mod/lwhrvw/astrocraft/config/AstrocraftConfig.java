package mod.lwhrvw.astrocraft.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The mod's settings, kept as JSON in config/astrocraft.json. Defaults are the field initialisers;
 * a missing file is written with them.
 */
public class AstrocraftConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Base color of faint stars and of deepsky objects, as 0xRRGGBB. */
    public int skyboxColor = 0xB4C8FF;
    /** Faintest magnitude drawn without the spyglass. */
    public double magnitudeLimit = 6.5;
    public boolean enableRealStars = true;
    public boolean enableDeepsky = true;
    /** While the spyglass is in use, only the stars around the view direction are built. */
    public boolean enableSpyglassCulling = true;
    /** Height (y) above which the observer rises off the planet's surface. */
    public double spaceStart = 320;
    /** Blocks per unit of height above spaceStart. */
    public double spaceScale = 1;
    public StarRenderingConfig starRenderingOptions = new StarRenderingConfig();
    public SkyRotationOptions skyRotationOptions = new SkyRotationOptions();

    public static class StarRenderingConfig {
        /** Smallest star radius, in degrees. */
        public float minimumRadius = 0.04f;
        /** Radius of a magnitude 0 star, in degrees. */
        public float baseRadius = 0.25f;
        /** Brightness ratio of one magnitude step. */
        public double brightnessPower = 2.512;
        /** Star color saturation, in percent. */
        public float starSaturation = 60;
    }

    public static class SkyRotationOptions {
        /** Observer latitude and longitude in degrees, when not taken from the player's position. */
        public double latitude = 40;
        public double longitude = 0;
        /** Axial tilt in degrees. */
        public double axialTilt = 23;
        /** Follow the real clock instead of the world time. */
        public boolean liveMode = false;
        /** Take the latitude from the player's z, and the longitude from the player's x, on the globe below. */
        public boolean globeModeLatitude = false;
        public boolean globeModeLongitude = false;
        public GlobeOptions globe = new GlobeOptions();
    }

    public static class GlobeOptions {
        public double equatorZ = 0;
        public double meridianX = 0;
        /** Blocks around the globe. */
        public double circumference = 40000;
    }

    public static AstrocraftConfig load(Path file) {
        AstrocraftConfig config = new AstrocraftConfig();
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    config = GSON.fromJson(reader, AstrocraftConfig.class);
                }
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the Astrocraft config " + file, e);
        }
        return config;
    }
}
