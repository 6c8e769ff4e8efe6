// Stand-in for the host (Minecraft 1.20.1): chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237115_(String translationKey) {
        return new MutableComponent(translationKey);
    }

    String getString();
}
