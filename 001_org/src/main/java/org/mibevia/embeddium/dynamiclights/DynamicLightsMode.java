/*
 * Defines the selectable dynamic light modes. Each one pairs an update interval in milliseconds,
 * from 0 for OFF to 16 for REALTIME, with a display name that is built once from its translation
 * key when the enum is loaded.
 */
package org.mibevia.embeddium.dynamiclights;

import me.jellysquid.mods.sodium.client.gui.options.TextProvider;

import net.minecraft.network.chat.Component;

public enum DynamicLightsMode implements TextProvider {
    OFF(0, "sodium.options.dynamic_lights.mode.off"),
    SLOW(500, "sodium.options.dynamic_lights.mode.slow"),
    FAST(150, "sodium.options.dynamic_lights.mode.fast"),
    REALTIME(16, "sodium.options.dynamic_lights.mode.realtime");

    private final int updateIntervalMillis;
    private final Component name;

    DynamicLightsMode(int updateIntervalMillis, String translationKey) {
        this.updateIntervalMillis = updateIntervalMillis;
        this.name = Component.m_237115_(translationKey);
    }

    public int getUpdateIntervalMillis() {
        return this.updateIntervalMillis;
    }

    @Override
    public Component getLocalizedName() {
        return this.name;
    }
}
