// Stand-in for the host (Minecraft 1.20.1): GUI drawing; records what was drawn so a run can read it back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /** fill. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        this.drawn.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        this.drawn.add(String.format("text \"%s\" at %d,%d #%08X%s", text, x, y, color, shadow ? " shadow" : ""));
        return x + font.m_92895_(text);
    }
}
