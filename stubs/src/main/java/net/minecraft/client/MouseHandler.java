// Stand-in for the host (Minecraft 1.20.1): mouse input; scrolling moves the hotbar selection.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** onScroll. */
    public void m_91526_(long window, double xOffset, double yOffset) {
        if (this.minecraft.f_91074_ != null && yOffset != 0) {
            this.minecraft.f_91074_.selectedSlot = Math.floorMod(this.minecraft.f_91074_.selectedSlot - (int) Math.signum(yOffset), 9);
        }
    }
}
