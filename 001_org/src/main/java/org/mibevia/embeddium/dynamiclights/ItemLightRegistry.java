/*
 * Maps items to the dynamic light level they give off when held, and whether water cancels that
 * light. Hard-coded registrations from the static block and JSON definitions read by reload are
 * kept in separate tables. Every change rebuilds a combined Snapshot through combine under the
 * class lock and publishes it through a volatile field, so getLightLevel reads one matching pair
 * of tables without locking. Items with no level fall back to the light of their block's default
 * state.
 */
package org.mibevia.embeddium.dynamiclights;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.Reference2ByteOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemLightRegistry {
    /**
     * Levels set through register. A level of 0 is stored as absence, so getByte yields 0 for an
     * item that has no entry.
     */
    private static final Reference2ByteOpenHashMap<Item> STATIC_LEVELS = new Reference2ByteOpenHashMap<>();
    private static final ReferenceOpenHashSet<Item> STATIC_WATER_SENSITIVE = new ReferenceOpenHashSet<>();

    /**
     * Replaced as a whole by reload rather than edited in place, and read by combine only while
     * the class lock is held.
     */
    private static Reference2ByteOpenHashMap<Item> resourceLevels = new Reference2ByteOpenHashMap<>();
    private static ReferenceOpenHashSet<Item> resourceWaterSensitive = new ReferenceOpenHashSet<>();
    /**
     * Rebuilt after every change. Readers take the reference once, so the levels and the water set
     * they consult come from the same build.
     */
    private static volatile Snapshot snapshot;

    static {
        // Set before the first register call so the field is never null while the static
        // registrations run.
        snapshot = Snapshot.empty();
        register(Items.f_42593_, 10, true);
        register(Items.f_42585_, 10, true);
        register(Items.f_42613_, 10, true);
        register(Items.f_42525_, 10, false);
        register(Items.f_151056_, 8, false);
        register(Items.f_151079_, 12, false);
        register(Items.f_42448_, 15, false);
        register(Items.f_42542_, 8, false);
        register(Items.f_42686_, 15, false);
        register(Items.f_42696_, 8, false);
        register(Items.f_42737_, 8, false);
        markWaterSensitive(Items.f_42000_);
        markWaterSensitive(Items.f_42053_);
        markWaterSensitive(Items.f_41978_);
        markWaterSensitive(Items.f_42781_);
        markWaterSensitive(Items.f_42782_);
    }

    private ItemLightRegistry() {
    }

    /**
     * Rejects a null item or a level outside 0 to 15 before touching any table. A level of 0
     * deletes only the static entry, so a level loaded by reload for the same item still shows
     * through after combine. Likewise, clearing the water flag here does not remove a water flag
     * that came from a resource.
     */
    public static synchronized void register(Item item, int lightLevel, boolean waterSensitive) {
        if (item == null || lightLevel < 0 || lightLevel > 15) {
            throw new IllegalArgumentException("Dynamic light level must be between 0 and 15");
        }

        if (lightLevel == 0) {
            STATIC_LEVELS.removeByte(item);
        } else {
            STATIC_LEVELS.put(item, (byte) lightLevel);
        }

        if (waterSensitive) {
            STATIC_WATER_SENSITIVE.add(item);
        } else {
            STATIC_WATER_SENSITIVE.remove(item);
        }

        snapshot = combine();
    }

    public static void reload(ResourceManager resourceManager) {
        // Builds fresh local tables, so readers keep the previous snapshot until the new one is
        // swapped in under the lock. The locals shadow the fields, which is why the assignments
        // below are qualified with the class name.
        Reference2ByteOpenHashMap<Item> resourceLevels = new Reference2ByteOpenHashMap<>();
        ReferenceOpenHashSet<Item> resourceWaterSensitive = new ReferenceOpenHashSet<>();

        resourceManager.m_214159_("dynamiclights/item", id -> id.m_135815_().endsWith(".json"))
            .forEach((id, resource) -> loadResource(id, resource, resourceLevels, resourceWaterSensitive));

        synchronized (ItemLightRegistry.class) {
            ItemLightRegistry.resourceLevels = resourceLevels;
            ItemLightRegistry.resourceWaterSensitive = resourceWaterSensitive;
            snapshot = combine();
        }

        // Called only after the new snapshot is published. The logged count is the number of
        // levels from this load alone.
        DynamicLightManager.getInstance().invalidateSourceCaches();
        SodiumClientMod.logger().info("Loaded {} data-driven dynamic light item definition(s)", resourceLevels.size());
    }

    /**
     * Water only counts when respectWater is set and an entity is given; the entity's m_20069_
     * result then decides the submerged argument.
     */
    public static int getLightLevel(ItemStack stack, Entity entity, boolean respectWater) {
        return getLightLevel(stack, respectWater && entity != null && entity.m_20069_());
    }

    public static int getLightLevel(ItemStack stack, boolean submerged) {
        if (stack.m_41619_()) {
            return 0;
        }

        Item item = stack.m_41720_();
        // One volatile read, so both lookups below use the same snapshot even if reload replaces
        // it in the meantime.
        Snapshot current = snapshot;
        // Water sensitivity outranks any level, including the block fallback: a water-sensitive
        // item registered at 10 returns 0 while submerged.
        if (submerged && current.waterSensitive().contains(item)) {
            return 0;
        }

        // Only a positive registered level is returned; an absent item reads as 0 and moves on to
        // the block fallback.
        int registered = current.levels().getByte(item);
        if (registered > 0) {
            return registered;
        }

        // Fall back to the light emitted by the item's block
        if (item instanceof BlockItem blockItem) {
            // Uses the block's default state only. While submerged, a lit fire-like block gives 0
            // even when the item is not in the water set.
            BlockState state = blockItem.m_40614_().m_49966_();
            int light = state.m_60791_();
            if (submerged && light > 0 && isFireLike(state)) {
                return 0;
            }

            return light;
        }

        return 0;
    }

    /**
     * Each definition needs both item and luminance keys. An unknown or unparsable item id is
     * skipped silently, while malformed JSON or wrong types are logged and skipped. The level is
     * stored before water_sensitive is read, so a bad water_sensitive value still leaves the level
     * in place.
     */
    private static void loadResource(
        ResourceLocation sourceId,
        Resource resource,
        Reference2ByteOpenHashMap<Item> levels,
        ReferenceOpenHashSet<Item> waterSensitive
    ) {
        try (InputStreamReader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (!json.has("item") || !json.has("luminance")) {
                throw new IllegalArgumentException("missing item or luminance");
            }

            ResourceLocation itemId = ResourceLocation.m_135820_(json.get("item").getAsString());
            Item item = itemId == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(itemId);
            if (item == Items.f_41852_) {
                return;
            }

            int luminance = parseLuminance(json.get("luminance"), item);
            // A luminance of 0 or less removes any level an earlier file set for the same item.
            // Larger values are clamped, so 20 becomes 15.
            if (luminance <= 0) {
                levels.removeByte(item);
            } else {
                levels.put(item, (byte) Mth.m_14045_(luminance, 0, 15));
            }

            // An absent water_sensitive key means false, and a later file cannot clear a flag that
            // an earlier file set.
            if (json.has("water_sensitive") && json.get("water_sensitive").getAsBoolean()) {
                waterSensitive.add(item);
            }
        } catch (Exception exception) {
            SodiumClientMod.logger().warn("Ignoring invalid dynamic light item definition '{}'", sourceId, exception);
        }
    }

    /**
     * A JSON number is used as given. The string block copies the item's own block light when the
     * item is a BlockItem; any other string, including block on a non-BlockItem, is read as a
     * block id and gives that block's default-state light. An unknown id or any other JSON kind
     * gives 0.
     */
    private static int parseLuminance(JsonElement element, Item item) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsInt();
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.equals("block") && item instanceof BlockItem blockItem) {
                return blockItem.m_40614_().m_49966_().m_60791_();
            }

            ResourceLocation blockId = ResourceLocation.m_135820_(value);
            Block block = blockId == null ? Blocks.f_50016_ : BuiltInRegistries.f_256975_.m_7745_(blockId);
            return block == Blocks.f_50016_ ? 0 : block.m_49966_().m_60791_();
        }

        return 0;
    }

    // Static registrations take precedence over data-driven definitions
    private static Snapshot combine() {
        Reference2ByteOpenHashMap<Item> levels = new Reference2ByteOpenHashMap<>();
        ReferenceOpenHashSet<Item> waterSensitive = new ReferenceOpenHashSet<>();

        // Resource entries go in first and static entries overwrite them item by item, while the
        // water sets are a union, so either source can make an item water-sensitive.
        levels.putAll(resourceLevels);
        waterSensitive.addAll(resourceWaterSensitive);
        levels.putAll(STATIC_LEVELS);
        waterSensitive.addAll(STATIC_WATER_SENSITIVE);

        return new Snapshot(levels, waterSensitive);
    }

    /**
     * The listed block types whose fallback light is dropped underwater. It is consulted only on
     * the BlockItem path of getLightLevel.
     */
    private static boolean isFireLike(BlockState state) {
        return state.m_60713_(Blocks.f_50083_)
            || state.m_60713_(Blocks.f_50084_)
            || state.m_60713_(Blocks.f_50081_)
            || state.m_60713_(Blocks.f_50139_)
            || state.m_60713_(Blocks.f_50174_)
            || state.m_60713_(Blocks.f_50683_)
            || state.m_60713_(Blocks.f_50684_);
    }

    /**
     * Adds to the static water set without touching any level, so these items keep their
     * registered level or block fallback when dry.
     */
    private static synchronized void markWaterSensitive(Item item) {
        STATIC_WATER_SENSITIVE.add(item);
        snapshot = combine();
    }

    /**
     * Pair of tables seen by readers. The shown code only reads them after construction and never
     * edits them.
     */
    private record Snapshot(
        Reference2ByteOpenHashMap<Item> levels,
        ReferenceOpenHashSet<Item> waterSensitive
    ) {
        private static Snapshot empty() {
            return new Snapshot(new Reference2ByteOpenHashMap<>(), new ReferenceOpenHashSet<>());
        }
    }
}
