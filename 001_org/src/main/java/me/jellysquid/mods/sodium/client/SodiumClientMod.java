/*
 * Entry point of the mod. Its constructor loads the options from a JSON file in the loader's
 * config directory into a static field. It then starts each feature through its init method, and
 * starts the two tacz compatibility features only when a mod with that id is loaded. The static
 * options() accessor hands that one instance to the rest of the code and throws until the
 * constructor has run, so any caller must come after mod construction.
 */
package me.jellysquid.mods.sodium.client;

import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.mibevia.embeddium.api.EmbeddiumConstants;
import org.mibevia.embeddium.compat.heavymods.HeavyModLoadMitigator;
import org.mibevia.embeddium.compat.modernfix.ModernFixCompat;
import org.mibevia.embeddium.compat.tacz.TaczDynamicLightsCompat;
import org.mibevia.embeddium.compat.tacz.TaczOculusRenderCompat;
import org.mibevia.embeddium.diagnostics.LogIssueNotifier;
import org.mibevia.embeddium.hud.RealtimeFpsOverlay;
import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.mibevia.embeddium.render.BorderlessFullscreenController;
import org.mibevia.embeddium.render.ShaderPipelineResetter;
import org.mibevia.embeddium.render.VerticalSyncController;
import org.mibevia.embeddium.server.IntegratedServerTickOptimizer;
import org.mibevia.embeddium.splitscreen.SplitScreenCoordinator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(EmbeddiumConstants.MODID)
public class SodiumClientMod {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmbeddiumConstants.MODNAME);

    private static SodiumGameOptions CONFIG;

    public SodiumClientMod() {
        // Loading comes before the init calls, so any of them that reads options() finds the field
        // set instead of throwing; the file name is the mod id followed by -options.json.
        CONFIG = SodiumGameOptions.load(FMLPaths.CONFIGDIR.get().resolve(EmbeddiumConstants.MODID + "-options.json"));

        ModernFixCompat.init();
        HeavyModLoadMitigator.init();
        BorderlessFullscreenController.init();
        VerticalSyncController.init();
        ShaderPipelineResetter.init();
        InternalRenderProfiler.init();
        RealtimeFpsOverlay.init();
        IntegratedServerTickOptimizer.init();
        SplitScreenCoordinator.init();
        LogIssueNotifier.init();

        if (ModList.get().isLoaded("tacz")) {
            TaczDynamicLightsCompat.init();
            TaczOculusRenderCompat.init();
        }
    }

    public static SodiumGameOptions options() {
        // Null only before the constructor has run; failing loudly here shows early access instead
        // of handing out null.
        if (CONFIG == null) {
            throw new IllegalStateException("Config not yet available");
        }

        return CONFIG;
    }

    public static Logger logger() {
        return LOGGER;
    }
}
