// Stand-in for the host (Minecraft 1.20.1): a creeper with its swell progress.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends LivingEntity {
    private float swelling;

    public Creeper(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float m_32320_(float partialTick) {
        return this.swelling;
    }

    public void setSwelling(float swelling) {
        this.swelling = swelling;
    }
}
