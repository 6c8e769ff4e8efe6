/*
 * Turns on stencil for a client framebuffer object once, but only when ModList reports the oculus
 * mod id as loaded. init registers a listener for client ticks. On each END tick, the listener
 * calls enableStencil on the object returned by the second client accessor, as soon as both
 * checked accessors are non-null. After a success it does nothing more.
 */
package org.mibevia.embeddium.compat.tacz;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

public final class TaczOculusRenderCompat {
    private static boolean initialized;
    private static boolean preparedStencil;
    private static boolean warnedStencil;

    private TaczOculusRenderCompat() {
    }

    /**
     * Repeated calls are harmless. When the mod id is absent, initialized stays false, so a later
     * call checks ModList again.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        if (!ModList.get().isLoaded("oculus")) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(TaczOculusRenderCompat::onClientTick);
        SodiumClientMod.logger().info("Enabled TACZ/Oculus render compatibility");
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // After one success every later tick returns here, so enableStencil runs at most once
        // successfully. The START phase is ignored.
        if (preparedStencil || event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Neither object exists early in client startup, so the attempt waits for a later tick
        // rather than failing.
        if (minecraft.m_91268_() == null || minecraft.m_91385_() == null) {
            return;
        }

        try {
            minecraft.m_91385_().enableStencil();
            preparedStencil = true;
            SodiumClientMod.logger().info("Prepared stencil attachment for TACZ/Oculus item rendering");
        } catch (Throwable throwable) {
            if (!warnedStencil) {
                warnedStencil = true;
                SodiumClientMod.logger().warn("Could not prepare stencil attachment for TACZ/Oculus item rendering", throwable);
            }
        }
    }
}
