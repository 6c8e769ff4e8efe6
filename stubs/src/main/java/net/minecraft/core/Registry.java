// Stand-in for the host (Minecraft 1.20.1): an id-keyed registry with a default entry.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(String defaultId) {
        this.defaultId = new ResourceLocation(defaultId);
    }

    public <V extends T> V register(String id, V value) {
        this.entries.put(new ResourceLocation(id), value);
        return value;
    }

    /** get: the default entry when the id is unknown. */
    public T m_7745_(ResourceLocation id) {
        T value = this.entries.get(id);
        return value != null ? value : this.entries.get(this.defaultId);
    }

    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> entry : this.entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return this.defaultId;
    }
}
