// Stand-in for the host (Minecraft 1.20.1): the item and block registries, filled by Items and Blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>("minecraft:air");
    public static final Registry<Item> f_257033_ = new Registry<>("minecraft:air");

    private BuiltInRegistries() {
    }
}
