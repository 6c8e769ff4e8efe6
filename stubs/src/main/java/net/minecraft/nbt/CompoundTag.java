// Stand-in for the host (Minecraft 1.20.1): a compound NBT tag holding strings and nested compounds.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128359_(String key, String value) {
        this.values.put(key, value);
    }

    public void m_128365_(String key, CompoundTag value) {
        this.values.put(key, value);
    }

    public String m_128461_(String key) {
        return this.values.get(key) instanceof String value ? value : "";
    }

    public CompoundTag m_128469_(String key) {
        return this.values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    /** contains(key, type): type 8 is a string, 10 a compound. */
    public boolean m_128425_(String key, int type) {
        Object value = this.values.get(key);
        // Other types here accept any stored value; Minecraft requires that exact tag type, or any
        // numeric tag for 99.
        return type == 8 ? value instanceof String : type == 10 ? value instanceof CompoundTag : value != null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }
}
