/*
 * Shortens rendering work for a while after events that load mod content, when at least one
 * watched map, recipe, Create, Flywheel, Railways or TACZ mod is installed. A shared countdown of
 * client ticks, `activeTicks`, is opened by `init`, by entering a world, by opening a Xaero or JEI
 * screen and by deferred-task lines naming those mods. While it runs, `isActive` lets render-ahead
 * be capped, dynamic-light intervals be doubled and sprite ticks be skipped. `init` must run
 * first: it sets `watchedModsLoaded` and registers the tick listener that counts the window down.
 */
package org.mibevia.embeddium.compat.heavymods;

import java.util.Locale;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;

public final class HeavyModLoadMitigator {
    /**
     * Window lengths are in client ticks; at `TICK_NANOS` (50 ms per tick), 280 ticks is 14
     * seconds.
     */
    private static final int WORLD_ENTRY_TICKS = 280;
    private static final int HEAVY_SCREEN_TICKS = 80;
    private static final int RELOAD_SCREEN_TICKS = 160;
    private static final int XAERO_DEFERRED_TASK_TICKS = 240;
    private static final int JEI_DEFERRED_TASK_TICKS = 120;
    private static final long TICK_NANOS = 50_000_000L;

    private static boolean initialized;
    private static boolean watchedModsLoaded;
    private static int activeTicks;
    private static String activeReason = "";
    /**
     * Reset to empty when no screen is shown, so closing and reopening the same screen counts as a
     * change again.
     */
    private static String lastScreenClassName = "";
    /**
     * Level presence seen on the previous tick, used to detect the moment a world is entered.
     */
    private static boolean hadLevel;

    private HeavyModLoadMitigator() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        watchedModsLoaded = ModList.get().isLoaded("xaeroworldmap")
                || ModList.get().isLoaded("xaerominimap")
                || ModList.get().isLoaded("jei")
                || ModList.get().isLoaded("create")
                || ModList.get().isLoaded("flywheel")
                || ModList.get().isLoaded("railways")
                || ModList.get().isLoaded("tacz");
        if (watchedModsLoaded) {
            // The listener is added only here, so without a watched mod the countdown never
            // advances.
            MinecraftForge.EVENT_BUS.addListener(HeavyModLoadMitigator::onClientTick);
            activate("client init", WORLD_ENTRY_TICKS);
            SodiumClientMod.logger().info("Enabled heavy-mod load mitigation for installed map, recipe, Create/Flywheel, Railways, and TACZ mods");
        }
    }

    public static int getRenderAheadLimit(int configuredLimit) {
        // Values of 0 or 1 pass through unchanged; for example, 3 becomes 1 while active.
        if (isActive() && configuredLimit > 1) {
            return 1;
        }
        return configuredLimit;
    }

    public static int getDynamicLightIntervalMillis(int baseIntervalMillis) {
        // Only positive intervals are doubled: 50 ms becomes 100 ms, while 0 stays 0.
        if (isActive() && baseIntervalMillis > 0) {
            return baseIntervalMillis * 2;
        }
        return baseIntervalMillis;
    }

    public static boolean shouldSkipVisibleSpriteTick() {
        if (!isActive()) {
            return false;
        }
        // Skip every other ~60 Hz frame slot
        long frame = System.nanoTime() / 16666667L;
        return (frame & 1L) != 0L;
    }

    public static boolean isActive() {
        // Turning the option off ends the effect at once; the tick handler also stops counting
        // then, so re-enabling resumes the remaining ticks.
        return watchedModsLoaded && SodiumClientMod.options().performance.optimizeHeavyModLoad && activeTicks > 0;
    }

    public static String getDebugLine() {
        if (!isActive()) {
            return "";
        }
        return "Heavy mod mitigation: " + activeReason + " (" + activeTicks + " ticks)";
    }

    public static void recordDeferredTask(String line) {
        // This does not check `watchedModsLoaded`, so it can still report pressure to the budget
        // even when `isActive` stays false.
        if (line == null || !SodiumClientMod.options().performance.optimizeHeavyModLoad) {
            return;
        }
        String lower = line.toLowerCase(Locale.ROOT);
        // Xaero is tested first, so a line naming both Xaero and JEI opens the longer Xaero
        // window.
        if (lower.contains("xaeroworldmap") || lower.contains("xaerominimap") || lower.contains("xaero")) {
            activate("Xaero deferred task", XAERO_DEFERRED_TASK_TICKS);
        } else if (lower.contains("jei") || lower.contains("mezz.jei")) {
            activate("JEI deferred task", JEI_DEFERRED_TASK_TICKS);
        }
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase counts each tick once.
        if (event.phase != TickEvent.Phase.END || !SodiumClientMod.options().performance.optimizeHeavyModLoad) {
            return;
        }

        Minecraft client = Minecraft.m_91087_();
        boolean hasLevel = client.f_91073_ != null;
        // Fires only on the change from no level to a level, not on every tick in a world.
        if (hasLevel && !hadLevel) {
            activate("world entry", WORLD_ENTRY_TICKS);
        }
        hadLevel = hasLevel;

        if (client.f_91080_ != null) {
            String screenClassName = client.f_91080_.getClass().getName();
            // Only a change of screen class can activate, so a screen left open does not keep
            // renewing the window.
            if (!screenClassName.equals(lastScreenClassName)) {
                maybeActivateForScreen(screenClassName);
                lastScreenClassName = screenClassName;
            }
        } else {
            lastScreenClassName = "";
        }

        // Decrements after any activation in the same tick, so a 280-tick window reads 279 once
        // this tick ends.
        if (activeTicks > 0) {
            activeTicks--;
        }
    }

    private static void maybeActivateForScreen(String screenClassName) {
        String lowerName = screenClassName.toLowerCase(Locale.ROOT);
        int ticks = 0;
        // A class name containing both "xaero" and "jei" gets the Xaero length of 160 ticks.
        if (lowerName.contains("xaero")) {
            ticks = RELOAD_SCREEN_TICKS;
        } else if (lowerName.contains("jei") || lowerName.contains("mezz.jei")) {
            ticks = HEAVY_SCREEN_TICKS;
        }
        if (ticks > 0) {
            activate(simpleScreenName(screenClassName), ticks);
        }
    }

    private static void activate(String reason, int ticks) {
        if (!SodiumClientMod.options().performance.optimizeHeavyModLoad) {
            return;
        }
        // Windows only ever lengthen: with 200 ticks left, a request for 120 is ignored, while a
        // request for 240 replaces both the count and the reason.
        if (ticks <= activeTicks) {
            return;
        }
        activeReason = reason;
        activeTicks = ticks;
        // TICK_NANOS is a long, so the product is too: 240 * 50,000,000 = 12,000,000,000 ns exceeds
        // the int range.
        AdaptivePerformanceBudget.recordExternalPressure(reason, pressureLevelFor(reason), ticks * TICK_NANOS);
    }

    private static String simpleScreenName(String className) {
        int index = className.lastIndexOf('.');
        // For example, "a.b.Foo" gives "Foo"; nested-class names keep their "$" part.
        return index >= 0 ? className.substring(index + 1) : className;
    }

    private static int pressureLevelFor(String reason) {
        // Any reason containing "xaero", whether a screen name or the Xaero deferred task, reports
        // level 2; world entry and JEI report level 1.
        String lower = reason.toLowerCase(Locale.ROOT);
        if (lower.contains("xaero")) {
            return 2;
        }
        return 1;
    }
}
