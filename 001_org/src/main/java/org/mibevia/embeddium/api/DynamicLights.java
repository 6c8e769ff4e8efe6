package org.mibevia.embeddium.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;

/**
 * The prismanium.api for compatibility with dynamic light mods.
 */
public final class DynamicLights {
    /**
     * Static entry points only; never instantiated.
     */
    private DynamicLights() {}

    /**
     * Registers or updates a light level associated with a certain item. Each mod should call this during its
     * initialization, typically in FMLCommonSetupEvent.
     * 
     * @param item The item to associate with the light
     * @param lightLevel A light level from 0 to 15 that will be emitted by this item (when held)
     * @param waterSensitive True if the light level should decay over time if the entity is in water, false if the
     *                       light level should be constant regardless of whether the entity is in water or not
     */
    public static void registerItemLight(Item item, int lightLevel, boolean waterSensitive) {
        // Registration goes to a static manager and does not require the singleton instance.
        // Calling it again for the same item replaces the earlier level.
        DynamicLightManager.registerItemLight(item, lightLevel, waterSensitive);
    }

    /**
     * Gets the light level at a particular block position after dynamic light effects are included. Can be used by
     * mobs and other entities to check if lighting conditions are satisfied.
     * 
     * @param pos The block position to check the light level at.
     * 
     * @return The light level, in range (0-15).
     */
    public static double getLightLevel(BlockPos pos) {
        // Returns a double, so the value may be fractional within 0 to 15.
        return DynamicLightManager.getInstance().getLightLevel(pos);
    }

    /**
     * Emits a flash of light from a specified entity.
     * 
     * @param entity The entity to emit light from
     * @param lightLevel A light level from 0 to 15 that will be emited by this flash
     * @param durationMillis The duration of the flash, in millis
     */
    public static void flash(Entity entity, int lightLevel, int durationMillis) {
        // Delegates to the singleton, which must already exist when this is called.
        DynamicLightManager.getInstance().flash(entity, lightLevel, durationMillis);
    }

}
