// Stand-in for the host (Minecraft 1.20.1): a registry key such as a dimension.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    public ResourceLocation m_135782_() {
        return this.location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.location + "]";
    }
}
