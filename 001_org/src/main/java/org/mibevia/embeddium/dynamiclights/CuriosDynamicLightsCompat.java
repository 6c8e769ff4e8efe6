/*
 * Looks up light levels for items in an entity's Curios accessory slots, reaching the Curios and
 * Forge APIs only through reflection. The static initializer resolves five methods. Only if every
 * lookup succeeds does runtimeAvailable turn on; otherwise inspect returns EMPTY for every entity.
 * For each entity, inspect walks the slots and returns the brightest item level together with a
 * hash of the slot contents. It keeps results in two weak per-entity caches, and the light results
 * expire after a refresh interval. Any API error during inspection switches the compatibility off
 * for the rest of the run and empties both caches, while clearCaches lets callers drop cached
 * state on demand.
 */
package org.mibevia.embeddium.dynamiclights;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class CuriosDynamicLightsCompat {
    /**
     * 100,000,000 ns is 100 ms, so a cached accessory light is reused for at most a tenth of a
     * second before the slots are read again.
     */
    private static final long REFRESH_INTERVAL_NANOS = 100_000_000L;

    private static final Method GET_CURIOS_INVENTORY;
    private static final Method RESOLVE_LAZY_OPTIONAL;
    private static final Method GET_EQUIPPED_CURIOS;
    private static final Method GET_SLOTS;
    private static final Method GET_STACK_IN_SLOT;

    /**
     * Weak keys let cache entries disappear once an entity is otherwise unreferenced. The handler
     * cache has no expiry, so an entry is only dropped by clearCaches or by the error path in
     * inspect.
     */
    private static final Map<LivingEntity, Object> HANDLER_CACHE = new WeakHashMap<>();
    private static final Map<LivingEntity, CachedAccessoryLight> LIGHT_CACHE = new WeakHashMap<>();

    /**
     * Set to true only in the static initializer and set to false on the first API error. Nothing
     * sets it back to true.
     */
    private static boolean runtimeAvailable;

    static {
        // Locals are used so each static final is assigned exactly once, whether or not the
        // lookups succeed. On failure they stay null, and runtimeAvailable keeps them from being
        // invoked.
        Method getCuriosInventory = null;
        Method resolveLazyOptional = null;
        Method getEquippedCurios = null;
        Method getSlots = null;
        Method getStackInSlot = null;

        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> itemHandlerClass = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            Class<?> lazyOptionalClass = Class.forName("net.minecraftforge.common.util.LazyOptional");
            Class<?> iItemHandlerClass = Class.forName("net.minecraftforge.items.IItemHandler");

            getCuriosInventory = curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class);
            resolveLazyOptional = lazyOptionalClass.getMethod("resolve");
            getEquippedCurios = itemHandlerClass.getMethod("getEquippedCurios");
            getSlots = iItemHandlerClass.getMethod("getSlots");
            getStackInSlot = iItemHandlerClass.getMethod("getStackInSlot", int.class);
            // Reached only after all five lookups succeed, so a partial resolution leaves the
            // compatibility disabled.
            runtimeAvailable = true;
            SodiumClientMod.logger().info("Enabled Radiant Gear/Curios dynamic lights compatibility");
        } catch (ReflectiveOperationException ignored) {
            // Curios is optional and accessed via reflection; compatibility stays disabled when it is absent.
        }

        GET_CURIOS_INVENTORY = getCuriosInventory;
        RESOLVE_LAZY_OPTIONAL = resolveLazyOptional;
        GET_EQUIPPED_CURIOS = getEquippedCurios;
        GET_SLOTS = getSlots;
        GET_STACK_IN_SLOT = getStackInSlot;
    }

    private CuriosDynamicLightsCompat() {
    }

    /**
     * A cached result is reused only when it was computed with the same respectWater flag and has
     * not expired, so toggling the flag forces a fresh scan. When the entity has no handler, EMPTY
     * is returned without caching it, so the next call tries the lookup again.
     */
    static AccessoryLight inspect(LivingEntity entity, boolean respectWater) {
        if (!runtimeAvailable) {
            return AccessoryLight.EMPTY;
        }

        long now = System.nanoTime();
        CachedAccessoryLight cached = LIGHT_CACHE.get(entity);
        if (cached != null && cached.respectWater == respectWater && now < cached.refreshAtNanos) {
            return cached.light;
        }

        try {
            Object itemHandler = getItemHandler(entity);
            if (itemHandler == null) {
                return AccessoryLight.EMPTY;
            }

            int slots = (Integer) GET_SLOTS.invoke(itemHandler);
            // Seeding with the slot count makes handlers of different sizes hash differently even
            // when every slot is empty. For example, three empty slots give 4 × 31³ = 119164.
            int hash = slots + 1;
            int luminance = 0;
            for (int slot = 0; slot < slots; ++slot) {
                Object value = GET_STACK_IN_SLOT.invoke(itemHandler, slot);
                // Values that are not ItemStacks, or stacks for which m_41619_ returns true, only
                // multiply the hash by 31, so slot positions still shape the key.
                if (value instanceof ItemStack stack && !stack.m_41619_()) {
                    // Folds in the same four per-stack values as
                    // DynamicLightSourceResolver.stackSignature, using 0 when m_41783_ returns
                    // null.
                    hash = 31 * hash + System.identityHashCode(stack.m_41720_());
                    hash = 31 * hash + stack.m_41613_();
                    hash = 31 * hash + stack.m_41773_();
                    hash = 31 * hash + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
                    // The result is the brightest single accessory, not a sum of their levels.
                    luminance = Math.max(luminance, ItemLightRegistry.getLightLevel(stack, entity, respectWater));
                } else {
                    hash = 31 * hash;
                }
            }
            AccessoryLight result = new AccessoryLight(hash, luminance);
            LIGHT_CACHE.put(entity, new CachedAccessoryLight(result, respectWater, now + REFRESH_INTERVAL_NANOS));
            return result;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            runtimeAvailable = false;
            HANDLER_CACHE.clear();
            LIGHT_CACHE.clear();
            SodiumClientMod.logger().warn("Disabling Radiant Gear/Curios dynamic lights compatibility after an API error", exception);
            return AccessoryLight.EMPTY;
        }
    }

    /**
     * After this call, the next inspect resolves the item handler again and rescans the slots.
     */
    static void clearCaches() {
        HANDLER_CACHE.clear();
        LIGHT_CACHE.clear();
    }

    /**
     * getCuriosInventory is static, hence the null receiver. Its result is resolved into an
     * Optional, and only a non-empty one leads to getEquippedCurios and a cache entry. An empty
     * Optional returns null without caching.
     */
    private static Object getItemHandler(LivingEntity entity) throws ReflectiveOperationException {
        Object cached = HANDLER_CACHE.get(entity);
        if (cached != null) {
            return cached;
        }
        Object lazyOptional = GET_CURIOS_INVENTORY.invoke(null, entity);
        Object resolved = RESOLVE_LAZY_OPTIONAL.invoke(lazyOptional);
        if (resolved instanceof Optional<?> optional && !optional.isEmpty()) {
            Object itemHandler = GET_EQUIPPED_CURIOS.invoke(optional.get());
            HANDLER_CACHE.put(entity, itemHandler);
            return itemHandler;
        }
        return null;
    }

    /**
     * cacheKey summarises the slot contents so callers can tell when accessories changed. EMPTY
     * uses 0 for both the key and the level.
     */
    record AccessoryLight(int cacheKey, int luminance) {
        static final AccessoryLight EMPTY = new AccessoryLight(0, 0);
    }

    /**
     * Holds the respectWater flag and the expiry time alongside the result, so one entry never
     * serves a different water setting.
     */
    private record CachedAccessoryLight(AccessoryLight light, boolean respectWater, long refreshAtNanos) {
    }
}
