// Stand-in for the host (Minecraft 1.20.1): a magma cube of a size.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class MagmaCube extends LivingEntity {
    private int size = 1;

    public MagmaCube(EntityType<?> type, Level level) {
        super(type, level);
    }

    public int m_33632_() {
        return this.size;
    }

    /** setSize. */
    public void m_7839_(int size, boolean resetHealth) {
        this.size = size;
    }
}
