// Stand-in for the host (Minecraft 1.20.1): the toasts shown in the corner; SystemToast logs each one.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
}
