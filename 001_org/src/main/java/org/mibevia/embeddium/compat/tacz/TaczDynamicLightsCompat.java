/*
 * Links TACZ gun fire events to dynamic lights without a compile-time TACZ dependency. init
 * resolves the event, operator and attachment-cache classes and methods by reflection, then
 * registers onGunFire on the Forge bus. For a client-side shot by a living entity whose
 * attachments do not report silence, it calls DynamicLights.flash on the shooter. An init failure
 * is logged as a warning and leaves no listener; a failure during an event is logged at debug
 * level and that shot is skipped.
 */
package org.mibevia.embeddium.compat.tacz;

import it.unimi.dsi.fastutil.Pair;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.LogicalSide;

import org.mibevia.embeddium.api.DynamicLights;

public final class TaczDynamicLightsCompat {
    /**
     * Set only by init before the listener is registered, so onGunFire never sees them unset.
     */
    private static Method getLogicalSide;
    private static Method getShooter;
    private static Method fromLivingEntity;
    private static Method getCacheProperty;
    private static Method getCache;

    private TaczDynamicLightsCompat() {
    }

    public static void init() {
        try {
            @SuppressWarnings("unchecked")
            Class<Event> eventClass = (Class<Event>) Class.forName("com.tacz.guns.api.event.common.GunFireEvent").asSubclass(Event.class);
            Class<?> operatorClass = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            Class<?> cacheClass = Class.forName("com.tacz.guns.resource.modifier.AttachmentCacheProperty");

            getLogicalSide = eventClass.getMethod("getLogicalSide");
            getShooter = eventClass.getMethod("getShooter");
            fromLivingEntity = operatorClass.getMethod("fromLivingEntity", LivingEntity.class);
            getCacheProperty = operatorClass.getMethod("getCacheProperty");
            getCache = cacheClass.getMethod("getCache", String.class);
            Consumer<Event> listener = TaczDynamicLightsCompat::onGunFire;

            // Lowest priority, and false means cancelled events are not received, so cancelled
            // shots produce no flash.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, eventClass, listener);
            SodiumClientMod.logger().info("Enabled TACZ dynamic muzzle flash compatibility");
        } catch (ReflectiveOperationException e) {
            SodiumClientMod.logger().warn("TACZ was detected, but dynamic muzzle flash compatibility could not be initialized", e);
        }
    }

    private static void onGunFire(Event event) {
        try {
            // Events on the server side are ignored.
            if (getLogicalSide.invoke(event) != LogicalSide.CLIENT) {
                return;
            }
            Object shooterObject = getShooter.invoke(event);
            if (!(shooterObject instanceof LivingEntity shooter) || isSuppressed(shooter)) {
                return;
            }
            DynamicLights.flash(shooter, 15, 100);
        } catch (ReflectiveOperationException | RuntimeException e) {
            SodiumClientMod.logger().debug("Could not create TACZ muzzle flash light", e);
        }
    }

    private static boolean isSuppressed(LivingEntity shooter) throws ReflectiveOperationException {
        // fromLivingEntity is static, hence the null receiver.
        Object operator = fromLivingEntity.invoke(null, shooter);
        Object cache = getCacheProperty.invoke(operator);
        if (cache == null) {
            return false;
        }
        Object silence = getCache.invoke(cache, "silence");
        // Suppressed only when the silence value is a Pair whose right side is Boolean.TRUE; any
        // other value, including null, leaves the flash on.
        return silence instanceof Pair<?, ?> pair && Boolean.TRUE.equals(pair.right());
    }
}
