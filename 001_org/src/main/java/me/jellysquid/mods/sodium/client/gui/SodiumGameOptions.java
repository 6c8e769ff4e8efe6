/*
 * Holds the renderer's options as nested public sections and maps them to and from a JSON file
 * with Gson. load builds an instance with defaults and overlays whatever the file holds through
 * readInto, which walks public fields by reflection and recurses into nested objects. It then
 * rewrites the file with writeToDisk, so the file ends up matching the current fields. The
 * instance keeps its file path in a transient field so writeToDisk can save it later without the
 * path being serialized.
 */
package me.jellysquid.mods.sodium.client.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import org.mibevia.embeddium.dynamiclights.DynamicLightsMode;

/**
 * The renderer's options, kept as JSON under the game directory's config folder. Defaults are the
 * field initialisers; a missing file is written with them.
 */
public class SodiumGameOptions {
    /**
     * Pretty printing keeps the written file readable; the same instance also converts single
     * option values in readInto.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Each section is final and appears as a nested JSON object; readInto fills it in place rather
     * than replacing it.
     */
    public final QualitySettings quality = new QualitySettings();
    public final PerformanceSettings performance = new PerformanceSettings();
    public final AdvancedSettings advanced = new AdvancedSettings();
    public final NotificationSettings notifications = new NotificationSettings();
    public final SplitScreenSettings splitScreen = new SplitScreenSettings();

    /**
     * transient keeps Gson from writing the path into the JSON; only load sets it, so writeToDisk
     * needs an instance that came from load.
     */
    private transient Path configPath;

    public static class QualitySettings {
        public DynamicLightsMode dynamicLights = DynamicLightsMode.FAST;
        public boolean dynamicLightsAdaptiveUpdates = true;
        public boolean dynamicLightSelf = true;
        public boolean dynamicLightEntities = true;
        public boolean dynamicLightDroppedItems = true;
        public boolean dynamicLightAccessories = true;
        public boolean dynamicLightLuminousEntities = true;
        public boolean dynamicLightEnchantedItems = false;
        public boolean dynamicLightGlowingEntities = false;
        public boolean dynamicLightsRespectWater = true;
        public boolean disableDynamicLightsWhenShaderHasOwnLights = true;
    }

    public static class PerformanceSettings {
        public WindowMode windowMode = WindowMode.WINDOWED;
        public boolean borderlessFullscreen = false;
        public VerticalSyncMode verticalSync = VerticalSyncMode.ON;
        public boolean adaptiveParticleLightBudget = true;
        public boolean optimizeGuiBackgroundWork = true;
        public boolean optimizeHeavyModLoad = true;
        public boolean optimizeIntegratedServerTicks = true;
    }

    public static class AdvancedSettings {
        public boolean enableInternalProfiler = false;
        public boolean enablePacketTracing = false;
        public boolean enableLogIssueNotifier = true;
        public boolean logIssueCrashes = true;
        public boolean logIssueErrors = true;
        public boolean logIssueMixin = true;
        public boolean logIssueIncompatibilities = true;
        public boolean logIssueModelsAndData = true;
        public boolean logIssueServerLag = true;
        public boolean logIssueWorldChunks = true;
        public boolean logIssueWorldgen = true;
        public boolean logIssueRecipes = true;
        public boolean logIssueNetwork = true;
        public boolean logIssueHeavyTasks = true;
    }

    public static class NotificationSettings {
        public RealtimeFpsPosition realtimeFpsPosition = RealtimeFpsPosition.OFF;
        public RealtimeFpsDisplay realtimeFpsDisplay = RealtimeFpsDisplay.FPS_AND_MS;
        public boolean realtimeFpsBackground = true;
        public boolean realtimeFpsTextShadow = true;
        public boolean realtimeCpuUsage = true;
        public boolean realtimeGpuUsage = true;
    }

    public static class SplitScreenSettings {
        public boolean autoDetect = true;
        public boolean showToast = true;
        public boolean synchronizePause = true;
        public boolean synchronizeShaders = true;
        public boolean optimizeRenderAhead = true;
        public boolean optimizeDynamicLights = true;
        public boolean realtimeDynamicLights = false;
        public boolean optimizeAnimatedTextures = true;
        public boolean optimizeOculus = true;
        /**
         * A plain integer read straight from JSON; nothing here limits its range.
         */
        public int dynamicLightUpdateIntervalMultiplier = 2;
    }

    public enum WindowMode {
        WINDOWED,
        BORDERLESS,
        FULLSCREEN
    }

    public enum VerticalSyncMode {
        OFF,
        ON,
        ADAPTIVE;

        /**
         * ADAPTIVE keeps the vanilla option on, so the host's own vsync is the fallback when the
         * tearing extension is missing.
         */
        public boolean enablesVanillaVsync() {
            return this != OFF;
        }
    }

    public enum RealtimeFpsPosition {
        OFF,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;

        public boolean isVisible() {
            return this != OFF;
        }

        /**
         * Right-hand positions measure from the right edge: with screenWidth 800, boxWidth 120 and
         * margin 4, TOP_RIGHT gives 800 - 120 - 4 = 676, while the left positions and OFF give 4.
         */
        public int getX(int screenWidth, int boxWidth, int margin) {
            return this == TOP_RIGHT || this == BOTTOM_RIGHT ? screenWidth - boxWidth - margin : margin;
        }

        /**
         * Likewise the bottom positions give screenHeight - boxHeight - margin, for example 600 -
         * 20 - 4 = 576, and every other constant gives the margin.
         */
        public int getY(int screenHeight, int boxHeight, int margin) {
            return this == BOTTOM_LEFT || this == BOTTOM_RIGHT ? screenHeight - boxHeight - margin : margin;
        }
    }

    public enum RealtimeFpsDisplay {
        FPS_ONLY,
        MS_ONLY,
        FPS_AND_MS
    }

    /**
     * An option whose value cannot be read keeps its default, as a missing one does. A file that
     * cannot be parsed at all gives the defaults, with a warning, and is left as it is.
     */
    public static SodiumGameOptions load(Path path) {
        SodiumGameOptions options = new SodiumGameOptions();
        // Set before any return, so even the defaults-only result can later be saved through
        // writeToDisk.
        options.configPath = path;
        if (Files.exists(path)) {
            JsonElement json;
            try (Reader reader = Files.newBufferedReader(path)) {
                json = JsonParser.parseReader(reader);
            } catch (IOException e) {
                // A failure to read the file stops loading with an unchecked exception, while
                // malformed JSON only falls back to the defaults.
                throw new RuntimeException("Could not parse config", e);
            } catch (JsonParseException e) {
                json = null;
            }
            // Anything but a JSON object, such as an array or a bare value, counts as unparseable
            // just like a syntax error.
            if (json == null || !json.isJsonObject()) {
                SodiumClientMod.logger().warn("Could not parse the config file {}; using the default options", path);
                // Returning here skips writeToDisk, which is what leaves the unreadable file
                // untouched.
                return options;
            }
            readInto(options, json.getAsJsonObject());
        }

        try {
            // Rewriting a file that was just read adds any options it lacked with their defaults
            // and drops keys that match no field.
            writeToDisk(options);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't update config file", e);
        }
        return options;
    }

    /**
     * Matches each public field of the target (getFields includes inherited ones) to the JSON key
     * of the same name. A JSON object recurses into the field's current value, so a section is
     * merged, never reassigned. Any other value is converted to the field's declared type and
     * stored unless the field is final. For example {"quality": {"dynamicLightSelf": false}}
     * recurses into quality and changes only dynamicLightSelf, leaving its siblings at their
     * defaults.
     */
    private static void readInto(Object target, JsonObject json) {
        for (Field field : target.getClass().getFields()) {
            JsonElement value = json.get(field.getName());
            // Absent keys keep the default; static fields are skipped because they are not
            // per-instance options.
            if (value == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                if (value.isJsonObject()) {
                    readInto(field.get(target), value.getAsJsonObject());
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    // An unknown enum name reads as null and a string where an int is expected
                    // throws; both leave the default in place.
                    Object read = GSON.fromJson(value, field.getType());
                    if (read != null) {
                        field.set(target, read);
                    }
                }
            } catch (RuntimeException | IllegalAccessException e) {
                // The option keeps its default.
            }
        }
    }

    /**
     * Written to a temporary file first and moved into place, so a failed write never leaves a
     * half-written config.
     */
    public static void writeToDisk(SodiumGameOptions options) throws IOException {
        // The path needs a parent directory, as the one load receives under the config folder has;
        // createDirectories does nothing when it already exists.
        Path dir = options.configPath.getParent();
        Files.createDirectories(dir);
        // The temporary file sits beside the target, so options.json gives options.json.tmp,
        // keeping the move on one file system as an atomic move requires.
        Path tempPath = options.configPath.resolveSibling(options.configPath.getFileName() + ".tmp");
        Files.writeString(tempPath, GSON.toJson(options));
        // If the file system cannot move atomically, Files.move throws an IOException and the
        // previous config stays as it was.
        Files.move(tempPath, options.configPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }
}
