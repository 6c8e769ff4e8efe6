// Stand-in for the host (Minecraft 1.20.1): the toasts shown in the corner.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    public final List<String> shown = new ArrayList<>();
}
