package mod.lwhrvw.astrocraft;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. The config is read when the class loads, before any renderer reads it.
 */
@Mod("astrocraft")
public class Astrocraft {
    public static final Logger LOGGER = LoggerFactory.getLogger("astrocraft");
    public static AstrocraftConfig CONFIG = AstrocraftConfig.load(FMLPaths.CONFIGDIR.get().resolve("astrocraft.json"));

    public Astrocraft() {
        StarRenderer.reloadConfig();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(Astrocraft::registerReloadListener);
    }

    private static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        // The catalogue and the planets come from resources, so they are loaded again on each
        // resource reload, and every star buffer is rebuilt from them.
        event.registerReloadListener(new SimplePreparableReloadListener<Void>() {
            @Override
            protected Void m_5944_(ResourceManager resources, ProfilerFiller profiler) {
                return null;
            }

            @Override
            protected void m_5787_(Void preparations, ResourceManager resources, ProfilerFiller profiler) {
                DeepskyManager.load(resources);
                PlanetManager.load(resources);
                ConstellationRenderer.load(resources);
                for (StarRenderer.Level level : StarRenderer.Level.values()) StarRenderer.updateBuffers(level);
            }
        });
    }

    /** The client level's day time, or 0 without a level. */
    public static long getWorldTime() {
        Minecraft client = Minecraft.m_91087_();
        return client.f_91073_ != null ? client.f_91073_.m_46468_() : 0;
    }

    public static void log(String message) {
        LOGGER.info(message);
    }
}
