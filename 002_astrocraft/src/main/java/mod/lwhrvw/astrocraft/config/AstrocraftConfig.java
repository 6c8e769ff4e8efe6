package mod.lwhrvw.astrocraft.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import mod.lwhrvw.astrocraft.Astrocraft;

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

    /**
     * A setting whose value cannot be read keeps its default, as a missing one does. A file that
     * cannot be parsed at all gives the defaults, with a warning, and is left as it is.
     */
    public static AstrocraftConfig load(Path file) {
        AstrocraftConfig config = new AstrocraftConfig();
        try {
            if (Files.exists(file)) {
                JsonElement json;
                try (Reader reader = Files.newBufferedReader(file)) {
                    json = JsonParser.parseReader(reader);
                } catch (JsonParseException e) {
                    json = null;
                }
                if (json == null || !json.isJsonObject()) {
                    Astrocraft.LOGGER.warn("Could not parse the config file {}; using the default settings", file);
                    return config;
                }
                readInto(config, json.getAsJsonObject());
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the config " + file, e);
        }
        return config;
    }

    private static void readInto(Object target, JsonObject json) {
        for (Field field : target.getClass().getFields()) {
            JsonElement value = json.get(field.getName());
            if (value == null || Modifier.isStatic(field.getModifiers())) continue;
            try {
                if (value.isJsonObject()) readInto(field.get(target), value.getAsJsonObject());
                else {
                    Object read = GSON.fromJson(value, field.getType());
                    if (read != null) field.set(target, read);
                }
            } catch (RuntimeException | IllegalAccessException e) {
                // The setting keeps its default.
            }
        }
    }
}
