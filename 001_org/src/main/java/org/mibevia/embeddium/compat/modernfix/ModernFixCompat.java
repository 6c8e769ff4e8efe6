/*
 * Records once whether ModernFix is loaded, logging when it is; `isLoaded` answers from that
 * cached flag after `init` and queries the mod list directly before.
 */
package org.mibevia.embeddium.compat.modernfix;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraftforge.fml.ModList;

public final class ModernFixCompat {
    private static boolean initialized;
    private static boolean loaded;

    private ModernFixCompat() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        // Set before the lookup, so repeat calls return without logging again.
        initialized = true;
        loaded = ModList.get().isLoaded("modernfix");
        if (loaded) {
            SodiumClientMod.logger().info("Detected ModernFix; keeping Prismanium renderer-side compatibility guards active");
        }
    }

    public static boolean isLoaded() {
        return initialized ? loaded : ModList.get().isLoaded("modernfix");
    }
}
