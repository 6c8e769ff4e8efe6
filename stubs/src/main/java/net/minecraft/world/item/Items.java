// Stand-in for the host (Minecraft 1.20.1): the items the mods name, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item f_41852_ = item("air", new Item());
    public static final Item f_42000_ = block("torch", Blocks.f_50081_);
    public static final Item f_42053_ = block("jack_o_lantern", Blocks.f_50144_);
    public static final Item f_41978_ = block("campfire", Blocks.f_50683_);
    public static final Item f_42781_ = block("lantern", Blocks.f_50681_);
    public static final Item f_42782_ = block("soul_lantern", Blocks.f_50682_);
    public static final Item f_42054_ = block("glowstone", Blocks.f_50141_);
    public static final Item f_42593_ = item("blaze_rod", new Item());
    public static final Item f_42585_ = item("blaze_powder", new Item());
    public static final Item f_42613_ = item("fire_charge", new Item());
    public static final Item f_42525_ = item("glowstone_dust", new Item());
    /**
     * A plain Item here, though Minecraft's glow berries are a block item placing cave vines.
     */
    public static final Item f_151056_ = item("glow_berries", new Item());
    public static final Item f_151079_ = item("glow_ink_sac", new Item());
    /**
     * A plain Item here, not a bucket item as in Minecraft.
     */
    public static final Item f_42448_ = item("lava_bucket", new Item());
    public static final Item f_42542_ = item("nether_star", new Item());
    public static final Item f_42686_ = item("spectral_arrow", new Item());
    public static final Item f_42696_ = item("prismarine_crystals", new Item());
    public static final Item f_42737_ = item("magma_cream", new Item());
    public static final Item f_42398_ = item("stick", new Item());

    private Items() {
    }

    private static Item block(String id, Block block) {
        return item(id, new BlockItem(block));
    }

    private static Item item(String id, Item item) {
        return BuiltInRegistries.f_257033_.register("minecraft:" + id, item);
    }
}
