// Stand-in for the host (Minecraft 1.20.1).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Overrides nothing, unlike Minecraft's glow frame.
 */
public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }
}
