// Stand-in for the host (Minecraft 1.20.1): a screen over a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AbstractContainerScreen<T> extends Screen {
    public AbstractContainerScreen(T menu, Component title) {
        super(title);
    }
}
