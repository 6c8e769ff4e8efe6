// Stand-in for the host (Minecraft 1.20.1): a player on the client, with the field-of-view modifier the game renderer reads.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(Level level) {
        super(level);
    }

    /** getFieldOfViewModifier: a spyglass scoped in first person narrows the view to a tenth. */
    public float m_108565_() {
        return Minecraft.m_91087_().f_91066_.m_92176_().m_90612_() && this.m_150108_() ? 0.1F : 1.0F;
    }
}
