// Stand-in for the gun mod: posted on Forge's bus when a gun fires, on each logical side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class GunFireEvent extends Event {
    private final LivingEntity shooter;
    private final LogicalSide side;

    public GunFireEvent(LivingEntity shooter, LogicalSide side) {
        this.shooter = shooter;
        this.side = side;
    }

    public LivingEntity getShooter() {
        return this.shooter;
    }

    public LogicalSide getLogicalSide() {
        return this.side;
    }
}
