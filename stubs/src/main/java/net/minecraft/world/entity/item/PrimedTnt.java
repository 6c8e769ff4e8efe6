// Stand-in for the host (Minecraft 1.20.1).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Lacks Minecraft's fuse and explosion.
 */
public class PrimedTnt extends Entity {
    public PrimedTnt(EntityType<?> type, Level level) {
        super(type, level);
    }
}
