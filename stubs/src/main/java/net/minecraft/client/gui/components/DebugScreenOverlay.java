// Stand-in for the host (Minecraft 1.20.1): the F3 overlay; its left column is the game information.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class DebugScreenOverlay {
    private final Minecraft minecraft;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getGameInformation. */
    protected List<String> m_94075_() {
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft 1.20.1 (stand-in)");
        if (this.minecraft.f_91074_ != null) {
            lines.add(String.format("XYZ: %.3f / %.5f / %.3f", this.minecraft.f_91074_.m_20185_(), this.minecraft.f_91074_.m_20186_(), this.minecraft.f_91074_.m_20189_()));
        }
        return lines;
    }

    /** render: the left column, a line every 9 pixels. */
    public void m_94056_(GuiGraphics graphics) {
        int y = 2;
        for (String line : this.m_94075_()) {
            graphics.m_280056_(this.minecraft.f_91062_, line, 2, y, 0xE0E0E0, false);
            y += 9;
        }
    }
}
