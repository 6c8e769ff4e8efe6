/*
 * Works out the dynamic light an entity gives off, in two steps. inspect gathers a cache key plus
 * the accessory light and flags into an Inspection. The key is built from the entity's type, the
 * option mask, several entity states, the held or worn stacks and type-specific values. resolve
 * then takes the highest level across equipment, external handlers, dropped or framed items,
 * built-in luminous types and glowing. resolve relies on an Inspection made by inspect with the
 * same settings, because it reads the equipment, local-player and accessory values from it rather
 * than recomputing them.
 */
package org.mibevia.embeddium.dynamiclights;

import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.ItemStack;

final class DynamicLightSourceResolver {
    private DynamicLightSourceResolver() {
    }

    static Inspection inspect(Entity entity, Player localPlayer,
                              SodiumGameOptions.QualitySettings settings) {
        // Reference comparison: when localPlayer is null, no entity counts as local.
        boolean local = entity == localPlayer;
        // The local player's equipment is gated by dynamicLightSelf and every other entity's by
        // dynamicLightEntities.
        boolean equipmentEnabled = local ? settings.dynamicLightSelf : settings.dynamicLightEntities;
        CuriosDynamicLightsCompat.AccessoryLight accessory = CuriosDynamicLightsCompat.AccessoryLight.EMPTY;
        // Accessories are read only for living entities when both the equipment flag and
        // dynamicLightAccessories are on. Otherwise EMPTY contributes key 0 and level 0.
        if (equipmentEnabled && settings.dynamicLightAccessories && entity instanceof LivingEntity living) {
            accessory = CuriosDynamicLightsCompat.inspect(living, settings.dynamicLightsRespectWater);
        }

        // Every term below is folded in as 31 * hash + term, so both the value and the order of
        // the terms affect the key.
        int hash = 31 + System.identityHashCode(entity.m_6095_());
        // Including the option mask means toggling any of the eight options changes the key for
        // every entity.
        hash = 31 * hash + settingsMask(settings);
        hash = 31 * hash + (entity.m_6060_() ? 1 : 0);
        hash = 31 * hash + (entity.m_20069_() ? 1 : 0);
        hash = 31 * hash + (entity.m_142038_() ? 1 : 0);
        hash = 31 * hash + (entity.m_5833_() ? 1 : 0);
        hash = 31 * hash + accessory.cacheKey();

        if (equipmentEnabled && entity instanceof LivingEntity living) {
            // Stacks are hashed in iteration order, so the same items in different positions give
            // a different key.
            for (ItemStack stack : living.m_20158_()) {
                hash = 31 * hash + stackSignature(stack);
            }
        }
        // The branches are exclusive, so at most one type-specific term is added per entity.
        if (entity instanceof ItemEntity itemEntity) {
            hash = 31 * hash + stackSignature(itemEntity.m_32055_());
        } else if (entity instanceof ItemFrame itemFrame) {
            hash = 31 * hash + stackSignature(itemFrame.m_31822_());
        } else if (entity instanceof MagmaCube magmaCube) {
            hash = 31 * hash + magmaCube.m_33632_();
        } else if (entity instanceof GlowSquid glowSquid) {
            hash = 31 * hash + glowSquid.m_147128_();
        } else if (entity instanceof Creeper creeper) {
            // The same test resolve uses, so the key changes exactly when the light does.
            hash = 31 * hash + (isSwelling(creeper) ? 1 : 0);
        } else if (entity instanceof Ghast ghast) {
            hash = 31 * hash + (ghast.m_32756_() ? 1 : 0);
        }

        if (ExternalDynamicLightHandlers.hasHandler(entity.m_6095_())) {
            // Integer division makes this term step once every 5 units of f_19797_. For example,
            // values 10 through 14 all add 2, and 15 adds 3. As a result, entities with an
            // external handler get a new key at that pace even when nothing else changes.
            hash = 31 * hash + entity.f_19797_ / 5;
        }

        return new Inspection(hash, accessory.luminance(), equipmentEnabled, local);
    }

    /**
     * Returns 0 at once when m_5833_ is true, or for the local player with dynamicLightSelf off.
     * Every later source can only raise the level, through Math.max.
     */
    static int resolve(Entity entity, Inspection inspection, SodiumGameOptions.QualitySettings settings) {
        if (entity.m_5833_() || (inspection.local && !settings.dynamicLightSelf)) {
            return 0;
        }

        int luminance = 0;
        if (inspection.equipmentEnabled && entity instanceof LivingEntity living) {
            // Accessory light starts the running maximum, and is used only when equipment lighting
            // is enabled.
            luminance = inspection.accessoryLuminance;
            for (ItemStack stack : living.m_20158_()) {
                luminance = Math.max(luminance, getItemLight(stack, entity, settings));
            }
        }

        // && binds tighter than ||, so dynamicLightDroppedItems enables handlers only for item
        // entities and item frames. Either of the first two flags enables them for any entity.
        boolean externalEnabled = inspection.equipmentEnabled
                || settings.dynamicLightLuminousEntities
                || settings.dynamicLightDroppedItems
                && (entity instanceof ItemEntity || entity instanceof ItemFrame);
        if (externalEnabled) {
            luminance = Math.max(luminance, ExternalDynamicLightHandlers.getLuminance(
                    entity, settings.dynamicLightsRespectWater));
        }

        if (settings.dynamicLightDroppedItems) {
            if (entity instanceof ItemEntity itemEntity) {
                luminance = Math.max(luminance, getItemLight(itemEntity.m_32055_(), entity, settings));
            } else if (entity instanceof ItemFrame itemFrame) {
                luminance = Math.max(luminance, getItemLight(itemFrame.m_31822_(), entity, settings));
            }
        }

        if (settings.dynamicLightLuminousEntities) {
            // Only the first matching branch applies. An entity for which m_6060_ is true gets 15
            // whatever its type, and a creeper that is not swelling gets nothing from this chain.
            if (entity.m_6060_()
                    || entity instanceof Blaze
                    || entity instanceof AbstractHurtingProjectile) {
                luminance = Math.max(luminance, 15);
            } else if (entity instanceof GlowItemFrame) {
                luminance = Math.max(luminance, 14);
            } else if (entity instanceof PrimedTnt) {
                luminance = Math.max(luminance, 10);
            } else if (entity instanceof SpectralArrow) {
                luminance = Math.max(luminance, 8);
            } else if (entity instanceof GlowSquid glowSquid) {
                // The third argument goes from 1.0 when m_147128_ returns 0 down to 0.0 when it
                // returns 10.
                luminance = Math.max(luminance, Mth.m_14143_(Mth.m_144920_(
                        0.0F, 12.0F, 1.0F - glowSquid.m_147128_() / 10.0F)));
            } else if (entity instanceof MagmaCube magmaCube) {
                // For example, m_33632_ of 1 gives 9, of 4 gives 12, and of 5 or more is capped at
                // 13.
                luminance = Math.max(luminance, Math.min(13, 8 + magmaCube.m_33632_()));
            } else if (entity instanceof Creeper creeper && isSwelling(creeper)) {
                luminance = Math.max(luminance, 10);
            } else if (entity instanceof Ghast ghast && ghast.m_32756_()) {
                luminance = Math.max(luminance, 10);
            }
        }

        // Independent of the type chain above, so a glowing entity gets at least 8 even when it
        // also matched a branch there.
        if (settings.dynamicLightGlowingEntities && entity.m_142038_()) {
            luminance = Math.max(luminance, 8);
        }

        return Mth.m_14045_(luminance, 0, 15);
    }

    /**
     * The enchanted fallback of 4 applies only when the registry reports 0, the option is on and
     * m_41793_ is true. It never lowers a nonzero level.
     */
    private static int getItemLight(ItemStack stack, Entity entity, SodiumGameOptions.QualitySettings settings) {
        int luminance = ItemLightRegistry.getLightLevel(stack, entity, settings.dynamicLightsRespectWater);
        if (luminance == 0 && settings.dynamicLightEnchantedItems && stack.m_41793_()) {
            luminance = 4;
        }
        return luminance;
    }

    /**
     * Shared by inspect and resolve, so a creeper's key and its light switch at the same 0.001
     * threshold.
     */
    private static boolean isSwelling(Creeper creeper) {
        return creeper.m_32320_(0.0F) > 0.001F;
    }

    /**
     * Returns 0 when m_41619_ is true. Otherwise it hashes the same four values as the accessory
     * hash in CuriosDynamicLightsCompat.
     */
    private static int stackSignature(ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }

        int hash = System.identityHashCode(stack.m_41720_());
        hash = 31 * hash + stack.m_41613_();
        hash = 31 * hash + stack.m_41773_();
        hash = 31 * hash + (stack.m_41783_() == null ? 0 : stack.m_41783_().hashCode());
        return hash;
    }

    /**
     * One bit per option gives values from 0 to 255. For example, with only dynamicLightSelf and
     * dynamicLightsRespectWater on, the mask is 1 | 128 = 129.
     */
    private static int settingsMask(SodiumGameOptions.QualitySettings settings) {
        int mask = 0;
        mask |= settings.dynamicLightSelf ? 1 : 0;
        mask |= settings.dynamicLightEntities ? 1 << 1 : 0;
        mask |= settings.dynamicLightDroppedItems ? 1 << 2 : 0;
        mask |= settings.dynamicLightAccessories ? 1 << 3 : 0;
        mask |= settings.dynamicLightLuminousEntities ? 1 << 4 : 0;
        mask |= settings.dynamicLightEnchantedItems ? 1 << 5 : 0;
        mask |= settings.dynamicLightGlowingEntities ? 1 << 6 : 0;
        mask |= settings.dynamicLightsRespectWater ? 1 << 7 : 0;
        return mask;
    }

    /**
     * The values inspect passes to resolve: the cache key, the accessory level, whether equipment
     * lighting is on and whether the entity is the local player.
     */
    record Inspection(int cacheKey, int accessoryLuminance, boolean equipmentEnabled, boolean local) {
    }
}
