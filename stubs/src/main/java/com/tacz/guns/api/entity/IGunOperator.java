// Stand-in for the gun mod: the shooter side of an entity, with the cached properties of its gun's attachments.
package com.tacz.guns.api.entity;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    Map<LivingEntity, AttachmentCacheProperty> CACHES = new WeakHashMap<>();

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return () -> CACHES.get(entity);
    }

    AttachmentCacheProperty getCacheProperty();
}
