/*
 * Keeps one external DynamicLightHandler per entity type and asks it for an entity's light level.
 * Access to the map is synchronized on the class. getLuminance takes the handler under the lock
 * but calls it outside the lock. A handler that throws is removed, so it is not called again for
 * that type.
 */
package org.mibevia.embeddium.dynamiclights;

import dev.lambdaurora.lambdynlights.api.DynamicLightHandler;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class ExternalDynamicLightHandlers {
    /**
     * A reference map, so entity types are matched by identity rather than by equals.
     */
    private static final Reference2ObjectOpenHashMap<EntityType<?>, DynamicLightHandler<?>> HANDLERS =
            new Reference2ObjectOpenHashMap<>();

    private ExternalDynamicLightHandlers() {
    }

    /**
     * Null arguments are ignored without any message. Registering again for the same type replaces
     * the earlier handler.
     */
    public static synchronized <T extends Entity> void register(
            EntityType<T> type, DynamicLightHandler<? super T> handler) {
        if (type == null || handler == null) {
            return;
        }
        HANDLERS.put(type, handler);
        SodiumClientMod.logger().debug("Registered external dynamic light handler for {}", type);
    }

    static synchronized boolean hasHandler(EntityType<?> type) {
        return HANDLERS.containsKey(type);
    }

    /**
     * Returns 0 when no handler exists, when a water-sensitive entity is skipped because of the
     * water check, or when the handler throws. Any other result passes through Mth.m_14045_ with
     * bounds 0 and 15.
     */
    static int getLuminance(Entity entity, boolean respectWater) {
        DynamicLightHandler<?> handler;
        synchronized (ExternalDynamicLightHandlers.class) {
            handler = HANDLERS.get(entity.m_6095_());
        }
        if (handler == null) {
            return 0;
        }

        try {
            @SuppressWarnings("unchecked")
            DynamicLightHandler<Entity> typedHandler = (DynamicLightHandler<Entity>) handler;
            // isWaterSensitive is consulted only when respectWater is true, and m_20069_ only
            // after that.
            if (respectWater && typedHandler.isWaterSensitive(entity) && entity.m_20069_()) {
                return 0;
            }
            return Mth.m_14045_(typedHandler.getLuminance(entity), 0, 15);
        } catch (RuntimeException | LinkageError exception) {
            synchronized (ExternalDynamicLightHandlers.class) {
                HANDLERS.remove(entity.m_6095_());
            }
            SodiumClientMod.logger().warn(
                    "Disabling external dynamic light handler for {} after an error", entity.m_6095_(), exception);
            return 0;
        }
    }
}
