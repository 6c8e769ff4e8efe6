/*
 * A static bridge that cannot be instantiated: it takes an item stack and whether it is in fluid,
 * and returns the registry's light level for them unchanged.
 */
package toni.sodiumdynamiclights;

import net.minecraft.world.item.ItemStack;

import org.mibevia.embeddium.dynamiclights.ItemLightRegistry;

/**
 * Delegates held-item luminance queries to {@link ItemLightRegistry}.
 */
public final class SodiumDynamicLights {
    private SodiumDynamicLights() {
    }

    public static int getLuminanceFromItemStack(ItemStack stack, boolean submergedInFluid) {
        return ItemLightRegistry.getLightLevel(stack, submergedInFluid);
    }
}
