// Stand-in for the host (Minecraft 1.20.1): the blocks the mods name, with their vanilla light emission.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * One state with fixed light per block; in Minecraft unlit campfires and redstone torches emit 0.
 */
public final class Blocks {
    public static final Block f_50016_ = block("air", 0);
    public static final Block f_50081_ = block("torch", 14);
    public static final Block f_50083_ = block("fire", 15);
    public static final Block f_50084_ = block("soul_fire", 10);
    public static final Block f_50139_ = block("soul_torch", 10);
    public static final Block f_50174_ = block("redstone_torch", 7);
    public static final Block f_50683_ = block("campfire", 15);
    public static final Block f_50684_ = block("soul_campfire", 10);
    public static final Block f_50141_ = block("glowstone", 15);
    public static final Block f_50144_ = block("jack_o_lantern", 15);
    public static final Block f_50681_ = block("lantern", 15);
    public static final Block f_50682_ = block("soul_lantern", 10);

    private Blocks() {
    }

    private static Block block(String id, int lightEmission) {
        return BuiltInRegistries.f_256975_.register("minecraft:" + id, new Block(lightEmission));
    }
}
