// Stand-in for the host (Minecraft 1.20.1): a server; m_5705_ runs one tick between Forge's ServerTickEvent START and END.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class MinecraftServer {
    public abstract boolean m_6982_();

    /** tickServer: the work is the given task, standing for the level ticks. */
    public void m_5705_(BooleanSupplier haveTime, Runnable levelTicks) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        levelTicks.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }
}
