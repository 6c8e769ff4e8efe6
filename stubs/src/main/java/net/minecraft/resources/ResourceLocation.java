// Stand-in for the host (Minecraft 1.20.1): a namespaced id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /**
     * Neither constructor checks characters here; Minecraft's throws ResourceLocationException for
     * characters outside the allowed sets.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        // A leading colon leaves an empty namespace here; Minecraft uses minecraft then.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    /** tryParse: null when the text is no valid id. */
    public static ResourceLocation m_135820_(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return location.namespace.matches("[a-z0-9_.-]+") && location.path.matches("[a-z0-9/._-]+") ? location : null;
    }

    public static ResourceLocation m_214293_(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** of(id, separator). */
    public static ResourceLocation m_135822_(String id, char separator) {
        int index = id.indexOf(separator);
        // A separator at index 0 gives an empty namespace that fails the check below; Minecraft
        // uses minecraft there, and on bad characters it throws ResourceLocationException, not
        // IllegalArgumentException.
        ResourceLocation location = index >= 0 ? new ResourceLocation(id.substring(0, index), id.substring(index + 1)) : new ResourceLocation("minecraft", id);
        if (!location.namespace.matches("[a-z0-9_.-]+") || !location.path.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + id);
        }
        return location;
    }

    /** withPrefix. */
    public ResourceLocation m_246208_(String prefix) {
        return new ResourceLocation(this.namespace, prefix + this.path);
    }

    /** withSuffix. */
    public ResourceLocation m_266382_(String suffix) {
        return new ResourceLocation(this.namespace, this.path + suffix);
    }

    /** Reads and writes a location as its text. */
    public static class Serializer implements com.google.gson.JsonDeserializer<ResourceLocation>, com.google.gson.JsonSerializer<ResourceLocation> {
        @Override
        public ResourceLocation deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type, com.google.gson.JsonDeserializationContext context) {
            return new ResourceLocation(json.getAsString());
        }

        @Override
        public com.google.gson.JsonElement serialize(ResourceLocation location, java.lang.reflect.Type type, com.google.gson.JsonSerializationContext context) {
            return new com.google.gson.JsonPrimitive(location.toString());
        }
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
