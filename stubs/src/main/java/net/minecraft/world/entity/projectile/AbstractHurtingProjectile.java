// Stand-in for the host (Minecraft 1.20.1).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Concrete and a direct Entity here; in Minecraft it is abstract and extends Projectile.
 */
public class AbstractHurtingProjectile extends Entity {
    public AbstractHurtingProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
