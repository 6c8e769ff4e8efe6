// Stand-in for the host (Minecraft 1.20.1): system toasts.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    /** addOrUpdate. */
    public static void m_94869_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        // Only logs here; the game adds or updates a visible toast.
        org.slf4j.LoggerFactory.getLogger("Toast").info("[TOAST] {}: {}", title.getString(), message == null ? "" : message.getString());
    }

    public enum SystemToastIds {
        TUTORIAL_HINT, NARRATOR_TOGGLE, WORLD_BACKUP, PACK_LOAD_FAILURE, WORLD_ACCESS_FAILURE, PACK_COPY_FAILURE, PERIODIC_NOTIFICATION
    }
}
