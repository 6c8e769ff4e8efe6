/*
 * Reads and writes the shader mod's enabled flag and pack name by reflection, so this code loads
 * and runs whether or not that mod is installed. initialize resolves the mod's classes and methods
 * once, and every public entry point goes through it. refreshShaderState copies the mod's current
 * config into two static fields that the getters return. applyShaderState writes the config, saves
 * it, reloads the mod and then refreshes that cache, so the getters hold the last refreshed
 * values, not live ones.
 */
package org.mibevia.embeddium.render;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

/**
 * The shader mod's enabled flag and configured pack, read through its config by reflection so the
 * part runs without it. The last read is cached until refreshShaderState is called again.
 */
public final class ShaderModBridge {
    /**
     * Set before the lookup is tried, so a failed lookup is never retried; after that, a non-null
     * getIrisConfig is the only sign that the mod is usable.
     */
    private static boolean initialized;
    private static Method getIrisConfig;
    private static Method getShaderpacksDirectory;
    private static Method reload;
    private static Method areShadersEnabled;
    private static Method getShaderPackName;
    private static Method setShadersEnabled;
    private static Method setShaderPackName;
    private static Method save;

    /**
     * Results of the last refresh; they start as false and empty and fall back to those on any
     * failure.
     */
    private static boolean shadersEnabled;
    private static String shaderPackName = "";

    private ShaderModBridge() {
    }

    public static boolean isShaderModPresent() {
        return initialize();
    }

    public static void refreshShaderState() {
        if (!initialize()) {
            shadersEnabled = false;
            shaderPackName = "";
            return;
        }

        try {
            Object config = getIrisConfig.invoke(null);
            shadersEnabled = (boolean) areShadersEnabled.invoke(config);
            // An empty Optional becomes "", while a null result or a value of another type throws
            // a RuntimeException that the catch turns into the disabled, empty state.
            shaderPackName = ((Optional<?>) getShaderPackName.invoke(config)).map(String::valueOf).orElse("");
        } catch (ReflectiveOperationException | RuntimeException e) {
            shadersEnabled = false;
            shaderPackName = "";
        }
    }

    public static boolean areShadersEnabled() {
        return shadersEnabled;
    }

    public static String getConfiguredShaderPackName() {
        return shaderPackName;
    }

    /**
     * Saves the state to the shader mod's config and reloads it. False when no shader mod is
     * there, or when shaders are to be enabled with a pack that is not in its pack folder.
     */
    public static boolean applyShaderState(boolean enabled, String pack) {
        if (!initialize()) {
            return false;
        }

        try {
            // Enabling needs a non-empty pack that exists under the mod's pack folder, so (true,
            // "") returns false with the config untouched; disabling skips this check.
            if (enabled && (pack == null || pack.isEmpty() || !Files.exists(((Path) getShaderpacksDirectory.invoke(null)).resolve(pack)))) {
                return false;
            }

            Object config = getIrisConfig.invoke(null);
            setShadersEnabled.invoke(config, enabled);
            // A null or empty pack leaves the configured name as it was, so (false, null) only
            // turns shaders off.
            if (pack != null && !pack.isEmpty()) {
                setShaderPackName.invoke(config, pack);
            }
            save.invoke(config);
            reload.invoke(null);
            // Refreshing last makes the getters report what the reloaded mod now holds rather than
            // the requested values.
            refreshShaderState();
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            SodiumClientMod.logger().warn("Could not apply shader state {} ({})", enabled ? "enabled" : "disabled", pack, e);
            return false;
        }
    }

    private static boolean initialize() {
        if (initialized) {
            return getIrisConfig != null;
        }

        initialized = true;
        try {
            Class<?> irisClass = Class.forName("net.irisshaders.iris.Iris");
            Class<?> configClass = Class.forName("net.irisshaders.iris.config.IrisConfig");
            getIrisConfig = irisClass.getMethod("getIrisConfig");
            getShaderpacksDirectory = irisClass.getMethod("getShaderpacksDirectory");
            reload = irisClass.getMethod("reload");
            areShadersEnabled = configClass.getMethod("areShadersEnabled");
            getShaderPackName = configClass.getMethod("getShaderPackName");
            setShadersEnabled = configClass.getMethod("setShadersEnabled", boolean.class);
            setShaderPackName = configClass.getMethod("setShaderPackName", String.class);
            save = configClass.getMethod("save");
        } catch (ReflectiveOperationException e) {
            // A failure after getIrisConfig was found clears it too, so a mod that lacks any one
            // of the methods counts as absent.
            getIrisConfig = null;
        }

        return getIrisConfig != null;
    }
}
