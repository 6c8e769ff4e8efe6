// Stand-in for the host (Minecraft 1.20.1): the local player; chat lines it is shown land in the chat list.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public final List<Component> chat = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    public int selectedSlot;

    public LocalPlayer(Level level) {
        super(level);
    }

    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        this.sounds.add(sound.location());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        this.chat.add(message);
        org.slf4j.LoggerFactory.getLogger("Chat").info("[CHAT] {}", message.getString());
    }
}
