// Stand-in for the gun mod: values the gun's attachments modify, by name (e.g. "silence").
package com.tacz.guns.resource.modifier;

import java.util.HashMap;
import java.util.Map;

public class AttachmentCacheProperty {
    private final Map<String, Object> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getCache(String name) {
        return (T) this.cache.get(name);
    }
}
