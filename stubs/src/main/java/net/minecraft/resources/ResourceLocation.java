// Stand-in for the host (Minecraft 1.20.1): a namespaced id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    /** tryParse: null when the text is no valid id. */
    public static ResourceLocation m_135820_(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return location.namespace.matches("[a-z0-9_.-]+") && location.path.matches("[a-z0-9/._-]+") ? location : null;
    }

    public String m_135827_() {
        return this.namespace;
    }

    public String m_135815_() {
        return this.path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.namespace.equals(this.namespace) && location.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        return this.toString().compareTo(other.toString());
    }
}
