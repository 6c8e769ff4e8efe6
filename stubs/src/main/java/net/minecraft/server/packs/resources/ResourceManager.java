// Stand-in for the host (Minecraft 1.20.1): the resources of the loaded packs, read from their
// assets/ and data/ folders (jars are opened as file systems); a later pack overrides an earlier one.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> packRoots;
    private final String type;

    /** @param type "assets" for client resources, "data" for server data */
    public ResourceManager(List<Path> packRoots, String type) {
        this.packRoots = packRoots;
        this.type = type;
    }

    public Optional<Resource> m_213713_(ResourceLocation id) {
        Resource found = null;
        for (Path root : this.packRoots) {
            Path path = root.resolve(this.type).resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(path)) {
                found = new Resource(path);
            }
        }
        return Optional.ofNullable(found);
    }

    /** open. */
    public java.io.InputStream m_215595_(ResourceLocation id) throws IOException {
        return this.m_213713_(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString())).m_215507_();
    }

    /** listResources: every file under the folder in any namespace whose id passes the filter. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : this.packRoots) {
            Path typeRoot = root.resolve(this.type);
            if (!Files.isDirectory(typeRoot)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(typeRoot)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = new ResourceLocation(namespace.getFileName().toString().replace("/", ""), relative);
                            if (filter.test(id)) {
                                found.put(id, new Resource(file));
                            }
                        });
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
