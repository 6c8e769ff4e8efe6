// Stand-in for the host (Minecraft 1.20.1): a player; spectator mode is plain state.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private boolean spectator;
    private boolean scoping;

    public Player(Level level) {
        super(EntityType.f_20532_, level);
    }

    @Override
    public boolean m_5833_() {
        return this.spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** isScoping: looking through a spyglass. */
    public boolean m_150108_() {
        return this.scoping;
    }

    public void setScoping(boolean scoping) {
        this.scoping = scoping;
    }

    @Override
    public float m_20192_() {
        // Fixed here; Minecraft lowers it when crouching or swimming.
        return 1.62F;
    }

    /**
     * Drops the message; Minecraft shows it.
     */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
