/*
 * Decides whether the mod's own dynamic lights should switch off because the active Iris shader
 * pack has a dynamic-light option turned on. The Iris methods are looked up once by reflection.
 * After that, shouldDisableModLights reads the current pack, its option set and its values at most
 * once per refresh interval, and rescans the options only when the pack name or the
 * options-changed counter differs from the cached pair. The results live in static fields shared
 * by every caller, and clearCache drops them whenever there is no pack or a reflective call fails.
 */
package org.mibevia.embeddium.dynamiclights;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import org.mibevia.embeddium.render.ShaderModBridge;

public final class ShaderDynamicLightsCompat {
    /**
     * One second; between refreshes the cached answer is returned without calling Iris.
     */
    private static final long REFRESH_INTERVAL_NANOS = 1_000_000_000L;

    /**
     * Set on the first attempt whether or not the lookups succeed, so a missing Iris is looked up
     * only once per run.
     */
    private static boolean initialized;
    private static boolean unavailable;
    private static Method getCurrentPack;
    private static Method getCurrentPackName;
    private static Method getShaderPackOptions;
    private static Method getOptionSet;
    private static Method getOptionValues;
    private static Method getBooleanOptions;
    private static Method getStringOptions;
    private static Method getOptionsChanged;
    private static Method getBooleanValueOrDefault;
    private static Method getStringValueOrDefault;
    private static long nextRefreshNanos;
    private static String lastPackName = "";
    /**
     * Paired with lastPackName as the cache key of the last scan; Integer.MIN_VALUE marks that no
     * scan is cached.
     */
    private static int lastOptionsChanged = Integer.MIN_VALUE;
    private static boolean lastDetected;
    private static String lastDetectedOption = "";
    /**
     * The pack already named in the info log, so the message appears once per pack rather than on
     * every call.
     */
    private static String lastLoggedPack = "";

    private ShaderDynamicLightsCompat() {}

    public static boolean shouldDisableModLights() {
        if (!SodiumClientMod.options().quality.disableDynamicLightsWhenShaderHasOwnLights || !ShaderModBridge.areShadersEnabled()) {
            // The answer and the counter are cleared, so the next refresh scans the options again.
            // The pack name and refresh deadline are kept.
            lastDetected = false;
            lastOptionsChanged = Integer.MIN_VALUE;
            return false;
        }

        // Without the Iris methods the mod's lights are never disabled.
        if (!initialize()) {
            return false;
        }

        long now = System.nanoTime();
        if (now >= nextRefreshNanos) {
            refresh(now);
        }

        if (lastDetected && !lastPackName.equals(lastLoggedPack)) {
            lastLoggedPack = lastPackName;
            SodiumClientMod.logger().info(
                "Disabling Prismanium dynamic lights because shader pack '{}' has active dynamic lights option '{}'",
                lastPackName,
                lastDetectedOption
            );
        }

        return lastDetected;
    }

    /**
     * Drops the cached answer and zeroes the deadline, so the next shouldDisableModLights call
     * refreshes at once instead of waiting out the interval.
     */
    public static void resetCache() {
        clearCache();
        nextRefreshNanos = 0L;
    }

    // Looks up the Iris API reflectively so Iris stays an optional dependency
    private static boolean initialize() {
        if (initialized) {
            return !unavailable;
        }

        // Set before the lookups so that a failure is not retried. All of the methods must
        // resolve; otherwise unavailable is set.
        initialized = true;
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            getCurrentPack = irisClass.getDeclaredMethod("getCurrentPack");
            getCurrentPackName = irisClass.getDeclaredMethod("getCurrentPackName");

            Class<?> shaderPackClass = Class.forName("net.irisshaders.iris.shaderpack.ShaderPack");
            getShaderPackOptions = shaderPackClass.getDeclaredMethod("getShaderPackOptions");

            Class<?> shaderPackOptionsClass = Class.forName("net.irisshaders.iris.shaderpack.option.ShaderPackOptions");
            getOptionSet = shaderPackOptionsClass.getDeclaredMethod("getOptionSet");
            getOptionValues = shaderPackOptionsClass.getDeclaredMethod("getOptionValues");

            Class<?> optionSetClass = Class.forName("net.irisshaders.iris.shaderpack.option.OptionSet");
            getBooleanOptions = optionSetClass.getDeclaredMethod("getBooleanOptions");
            getStringOptions = optionSetClass.getDeclaredMethod("getStringOptions");

            Class<?> optionValuesClass = Class.forName("net.irisshaders.iris.shaderpack.option.values.OptionValues");
            getOptionsChanged = optionValuesClass.getDeclaredMethod("getOptionsChanged");
            getBooleanValueOrDefault = optionValuesClass.getDeclaredMethod("getBooleanValueOrDefault", String.class);
            getStringValueOrDefault = optionValuesClass.getDeclaredMethod("getStringValueOrDefault", String.class);
        } catch (ReflectiveOperationException e) {
            unavailable = true;
        }

        return !unavailable;
    }

    private static void refresh(long now) {
        // The deadline moves forward before any Iris call, so a failing call is retried only once
        // the interval has passed, not on each call.
        nextRefreshNanos = now + REFRESH_INTERVAL_NANOS;

        try {
            Object optionalPack = getCurrentPack.invoke(null);
            // A result that is not an Optional, or an empty one, means no pack is active; clearing
            // the cache makes the answer false.
            if (!(optionalPack instanceof Optional<?> currentPack) || currentPack.isEmpty()) {
                clearCache();
                return;
            }

            Object pack = currentPack.get();
            Object shaderPackOptions = getShaderPackOptions.invoke(pack);
            Object optionSet = getOptionSet.invoke(shaderPackOptions);
            Object optionValues = getOptionValues.invoke(shaderPackOptions);
            String packName = String.valueOf(getCurrentPackName.invoke(null));
            int optionsChanged = (int) getOptionsChanged.invoke(optionValues);

            // If neither the pack name nor the options-changed counter moved, the previous scan
            // result stands.
            if (packName.equals(lastPackName) && optionsChanged == lastOptionsChanged) {
                return;
            }

            lastPackName = packName;
            lastOptionsChanged = optionsChanged;
            Detection detection = detectShaderDynamicLights(optionSet, optionValues);
            lastDetected = detection.active();
            lastDetectedOption = detection.optionName();
        } catch (ReflectiveOperationException | RuntimeException e) {
            clearCache();
        }
    }

    /**
     * Boolean options are checked first and the first enabled match wins. String matches are
     * reported as key=value, for example DYNAMIC_LIGHTS=2. When several options match, map
     * iteration order decides which one is named.
     */
    private static Detection detectShaderDynamicLights(Object optionSet, Object optionValues) throws ReflectiveOperationException {
        Map<?, ?> booleanOptions = (Map<?, ?>) getBooleanOptions.invoke(optionSet);
        for (Object keyObject : booleanOptions.keySet()) {
            String key = String.valueOf(keyObject);
            if (isDynamicLightOption(key) && (boolean) getBooleanValueOrDefault.invoke(optionValues, key)) {
                return new Detection(true, key);
            }
        }

        Map<?, ?> stringOptions = (Map<?, ?>) getStringOptions.invoke(optionSet);
        for (Object keyObject : stringOptions.keySet()) {
            String key = String.valueOf(keyObject);
            if (!isDynamicLightOption(key)) {
                continue;
            }

            String value = String.valueOf(getStringValueOrDefault.invoke(optionValues, key));
            if (isEnabledStringValue(value)) {
                return new Detection(true, key + "=" + value);
            }
        }

        return new Detection(false, "");
    }

    private static boolean isDynamicLightOption(String key) {
        // Case and punctuation are stripped before matching, so Dynamic_Hand_Light becomes
        // dynamichandlight and passes the dynamic-and-light test. Because && binds tighter than
        // ||, that pair forms a single alternative.
        String normalized = key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return normalized.contains("dynamiclights")
            || normalized.contains("dynamic") && normalized.contains("light")
            || normalized.contains("handheldlight")
            || normalized.contains("heldlight")
            || normalized.contains("handlight")
            || normalized.contains("itemlight")
            || normalized.contains("entitylight");
    }

    /**
     * After trimming and lower-casing, any non-blank value other than the listed off words counts
     * as on: 2 or High is on, while OFF or 0 is off.
     */
    private static boolean isEnabledStringValue(String value) {
        String normalized = value.toLowerCase(Locale.ROOT).trim();
        return !normalized.isEmpty()
            && !normalized.equals("false")
            && !normalized.equals("off")
            && !normalized.equals("disabled")
            && !normalized.equals("none")
            && !normalized.equals("0");
    }

    /**
     * Also empties lastPackName and lastLoggedPack, so when a pack returns the next refresh
     * rescans and the info message can be logged again.
     */
    private static void clearCache() {
        lastPackName = "";
        lastOptionsChanged = Integer.MIN_VALUE;
        lastDetected = false;
        lastDetectedOption = "";
        lastLoggedPack = "";
    }

    /**
     * optionName holds the matching key, or key=value for a string option, and is empty when
     * nothing matched.
     */
    private record Detection(boolean active, String optionName) {}
}
