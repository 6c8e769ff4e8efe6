// Stand-in for the host (Minecraft 1.20.1).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Lacks Minecraft's fireball attack and AI.
 */
public class Blaze extends LivingEntity {
    public Blaze(EntityType<?> type, Level level) {
        super(type, level);
    }
}
