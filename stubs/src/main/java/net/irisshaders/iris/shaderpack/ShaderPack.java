// Stand-in for the shader mod: a shader pack folder; its options are declared in shaders/options.properties
// (name=default) and the player's changes kept beside the pack in <pack>.txt.
package net.irisshaders.iris.shaderpack;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.irisshaders.iris.shaderpack.option.ShaderPackOptions;

public class ShaderPack {
    private final ShaderPackOptions shaderPackOptions;

    public ShaderPack(Path root, Path userOptionsFile) throws IOException {
        this.shaderPackOptions = new ShaderPackOptions(read(root.resolve("shaders").resolve("options.properties")), read(userOptionsFile));
    }

    private static Properties read(Path file) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    public ShaderPackOptions getShaderPackOptions() {
        return this.shaderPackOptions;
    }
}
