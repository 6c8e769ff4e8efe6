// Stand-in for the shader mod: its config (shaders on or off, the chosen pack), kept in config/oculus.properties.
package net.irisshaders.iris.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

public class IrisConfig {
    private final Path file;
    private boolean enableShaders = true;
    private String shaderPackName;

    public IrisConfig(Path file) {
        this.file = file;
    }

    /**
     * Only the two shader settings are read and written here, while Iris keeps more settings in
     * the same file.
     */
    public void load() throws IOException {
        if (!Files.exists(this.file)) {
            this.save();
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(this.file)) {
            properties.load(reader);
        }
        this.enableShaders = !"false".equals(properties.getProperty("enableShaders"));
        String pack = properties.getProperty("shaderPack", "");
        this.shaderPackName = pack.isEmpty() ? null : pack;
    }

    public void save() throws IOException {
        Properties properties = new Properties();
        properties.setProperty("enableShaders", Boolean.toString(this.enableShaders));
        properties.setProperty("shaderPack", this.shaderPackName == null ? "" : this.shaderPackName);
        Files.createDirectories(this.file.getParent());
        try (Writer writer = Files.newBufferedWriter(this.file)) {
            properties.store(writer, "Shader mod stand-in configuration");
        }
    }

    public boolean areShadersEnabled() {
        return this.enableShaders;
    }

    public void setShadersEnabled(boolean enabled) {
        this.enableShaders = enabled;
    }

    public Optional<String> getShaderPackName() {
        return Optional.ofNullable(this.shaderPackName);
    }

    public void setShaderPackName(String name) {
        this.shaderPackName = name;
    }
}
