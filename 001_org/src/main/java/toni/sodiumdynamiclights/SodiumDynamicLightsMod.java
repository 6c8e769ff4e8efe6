/*
 * Registers the mod with Forge and, on the client mod event bus, adds a resource reload listener
 * that rebuilds ItemLightRegistry from the new resource manager. The first stage of the listener
 * prepares nothing, so the whole rebuild runs in the second stage on every client resource reload.
 */
package toni.sodiumdynamiclights;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

import org.mibevia.embeddium.dynamiclights.ItemLightRegistry;

/**
 * Forge entry point that reloads the held-item light registry with client resources.
 */
@Mod("sodiumdynamiclights")
@Mod.EventBusSubscriber(modid = "sodiumdynamiclights", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SodiumDynamicLightsMod {
    public SodiumDynamicLightsMod() {
        // IGNORE_ALL_VERSION tells Forge's display test to ignore this mod when comparing mod
        // lists across a connection, so the other side need not have it.
        ModLoadingContext.get().registerExtensionPoint(
                IExtensionPoint.DisplayTest.class,
                IExtensionPoint.DisplayTest.IGNORE_ALL_VERSION
        );
    }

    @SubscribeEvent
    public static void registerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimplePreparableReloadListener<Object>() {
            @Override
            protected Object m_5944_(ResourceManager resources, ProfilerFiller profiler) {
                // Nothing is prepared here, and the apply stage does not use the null it receives.
                return null;
            }

            @Override
            protected void m_5787_(Object preparations, ResourceManager resources, ProfilerFiller profiler) {
                // The registry is rebuilt from the freshly loaded resources each time resources
                // reload.
                ItemLightRegistry.reload(resources);
            }
        });
    }
}
