// Stand-in for the host (Minecraft 1.20.1): a ghast, charging while it is about to shoot.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Ghast extends LivingEntity {
    private boolean charging;

    public Ghast(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_32756_() {
        return this.charging;
    }

    /** setCharging. */
    public void m_32758_(boolean charging) {
        this.charging = charging;
    }
}
