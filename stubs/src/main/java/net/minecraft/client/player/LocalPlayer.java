// Stand-in for the host (Minecraft 1.20.1): the local player; chat lines it is shown land in the chat list.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final List<Component> chat = new ArrayList<>();
    public final List<String> sounds = new ArrayList<>();
    public int selectedSlot;
    private boolean scoping;

    public LocalPlayer(Level level) {
        super(level);
    }

    /** isScoping: looking through a spyglass. */
    public boolean m_150108_() {
        return this.scoping;
    }

    public void setScoping(boolean scoping) {
        this.scoping = scoping;
    }

    /** getFieldOfViewModifier: a spyglass narrows the view to a tenth. */
    public float m_108565_() {
        return this.scoping ? 0.1F : 1.0F;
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
