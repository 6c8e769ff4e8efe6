// Stand-in for the shader mod: keeps its config and the current pack, loaded from the game directory's
// shaderpacks/ folder when it starts and on reload.
package net.irisshaders.iris;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.irisshaders.iris.config.IrisConfig;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.client.Minecraft;

public class Iris {
    private static IrisConfig irisConfig;
    private static ShaderPack currentPack;
    private static String currentPackName = "(off)";
    public static int reloads;

    static {
        try {
            loadShaderpack();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static Path getShaderpacksDirectory() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("shaderpacks");
    }

    public static IrisConfig getIrisConfig() {
        if (irisConfig == null) {
            irisConfig = new IrisConfig(Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve("oculus.properties"));
            try {
                irisConfig.load();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return irisConfig;
    }

    /** Loads the configured pack when shaders are on and it exists, else none. */
    public static void reload() throws IOException {
        reloads++;
        loadShaderpack();
    }

    private static void loadShaderpack() throws IOException {
        IrisConfig config = getIrisConfig();
        currentPack = null;
        currentPackName = "(off)";
        Optional<String> name = config.getShaderPackName();
        if (config.areShadersEnabled() && name.isPresent()) {
            Path root = getShaderpacksDirectory().resolve(name.get());
            // Only an unpacked folder counts as a pack here, while the shader mod also loads packs
            // kept as zip files.
            if (Files.isDirectory(root)) {
                currentPack = new ShaderPack(root, getShaderpacksDirectory().resolve(name.get() + ".txt"));
                currentPackName = name.get();
            }
        }
    }

    public static Optional<ShaderPack> getCurrentPack() {
        return Optional.ofNullable(currentPack);
    }

    public static String getCurrentPackName() {
        return currentPackName;
    }
}
