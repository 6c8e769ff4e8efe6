// Stand-in for the host (Minecraft 1.20.1): the pause menu.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237113_(showPauseMenu ? "Game Menu" : "Paused"));
    }
}
