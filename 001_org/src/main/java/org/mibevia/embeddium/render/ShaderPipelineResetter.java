/*
 * Queues renderer reloads after the shader state changes. The change is reported either through
 * onShaderStateChanged or found by a per-tick poll of ShaderModBridge that compares the enabled
 * flag and pack name with the last values seen. Each change refreshes the bridge, clears the
 * dynamic-light caches and queues two reloads. The END-phase tick handler then runs them one at a
 * time, with one idle tick before each. pendingRenderReloads and delayTicks are the countdown
 * shared by the notification and the tick handler.
 */
package org.mibevia.embeddium.render;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.mibevia.embeddium.dynamiclights.DynamicLightManager;
import org.mibevia.embeddium.dynamiclights.ShaderDynamicLightsCompat;

public final class ShaderPipelineResetter {
    private static boolean initialized;
    private static int pendingRenderReloads;
    private static int delayTicks;
    private static boolean observedShaderState;
    private static String observedShaderPack = "";
    /**
     * The first poll only stores a baseline, so the starting state does not count as a change.
     */
    private static boolean hasObservedShaderState;

    private ShaderPipelineResetter() {
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(ShaderPipelineResetter::onClientTick);
    }

    public static void onShaderStateChanged(boolean shadersEnabled, String shaderPackName) {
        ShaderModBridge.refreshShaderState();
        ShaderDynamicLightsCompat.resetCache();
        DynamicLightManager.getInstance().invalidateSourceCaches();
        // A new notification resets both counters, so a change during a pending run starts over
        // with two reloads. For a change seen in tick T: T uses the delay, T+1 reloads, T+2 waits,
        // T+3 reloads.
        pendingRenderReloads = 2;
        delayTicks = 1;

        SodiumClientMod.logger().debug(
                "Scheduled {} post-shader renderer reset(s) after shader state changed to {} ({})",
                pendingRenderReloads,
                shadersEnabled ? "enabled" : "disabled",
                shaderPackName);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        detectShaderStateDrift();

        if (pendingRenderReloads <= 0) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91060_ == null) {
            // With no world or renderer, the queue is dropped instead of left waiting.
            pendingRenderReloads = 0;
            return;
        }

        if (delayTicks > 0) {
            delayTicks--;
            return;
        }

        minecraft.f_91060_.m_109818_();
        ShaderModBridge.refreshShaderState();
        ShaderDynamicLightsCompat.resetCache();
        pendingRenderReloads--;
        // Setting delayTicks again puts one idle tick between the two reloads.
        delayTicks = 1;
    }

    private static void detectShaderStateDrift() {
        if (!ShaderModBridge.isShaderModPresent()) {
            return;
        }

        ShaderModBridge.refreshShaderState();
        boolean currentShaderState = ShaderModBridge.areShadersEnabled();
        String currentShaderPack = ShaderModBridge.getConfiguredShaderPackName();

        if (!hasObservedShaderState) {
            observedShaderState = currentShaderState;
            observedShaderPack = currentShaderPack;
            hasObservedShaderState = true;
            return;
        }

        // A change is reported when either the enabled flag or the pack name differs.
        if (observedShaderState == currentShaderState && observedShaderPack.equals(currentShaderPack)) {
            return;
        }

        observedShaderState = currentShaderState;
        observedShaderPack = currentShaderPack;
        onShaderStateChanged(currentShaderState, currentShaderPack);
    }
}
