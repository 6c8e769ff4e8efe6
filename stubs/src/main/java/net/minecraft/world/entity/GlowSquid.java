// Stand-in for the host (Minecraft 1.20.1): a glow squid, dark for some ticks after it is hurt.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class GlowSquid extends LivingEntity {
    private int darkTicksRemaining;

    public GlowSquid(EntityType<?> type, Level level) {
        super(type, level);
    }

    public int m_147128_() {
        return this.darkTicksRemaining;
    }

    /** setDarkTicks. */
    public void m_147119_(int darkTicks) {
        this.darkTicksRemaining = darkTicks;
    }
}
