// Stand-in for the host (Minecraft 1.20.1): a screen; renderWithTooltip (m_280264_) draws it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the title at the corner; the game's Screen draws its widgets instead.
        graphics.m_280056_(new net.minecraft.client.gui.Font(), this.title.getString(), 0, 0, 0xFFFFFFFF, true);
    }

    /** renderWithTooltip. */
    public void m_280264_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
