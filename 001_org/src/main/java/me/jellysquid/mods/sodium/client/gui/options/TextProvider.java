/*
 * Implemented by values that supply a translated display name as a chat component.
 */
package me.jellysquid.mods.sodium.client.gui.options;

import net.minecraft.network.chat.Component;

public interface TextProvider {
    Component getLocalizedName();
}
