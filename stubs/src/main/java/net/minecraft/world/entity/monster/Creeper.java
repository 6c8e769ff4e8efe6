// Stand-in for the host (Minecraft 1.20.1): a creeper with its swell progress.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends LivingEntity {
    private int oldSwell;
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** getSwelling: the swell between the last two ticks, 0 to 1 over 28 ticks. */
    public float m_32320_(float partialTick) {
        return (this.oldSwell + (this.swell - this.oldSwell) * partialTick) / 28.0F;
    }

    /** setSwellDir: 1 while it swells toward exploding, -1 while it settles. */
    public void m_32283_(int swellDir) {
        this.swellDir = swellDir;
    }

    /** tick: the swell moves one step in its direction, up to 30. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.oldSwell = this.swell;
        this.swell = Math.max(0, Math.min(30, this.swell + this.swellDir));
    }
}
