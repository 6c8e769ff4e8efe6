// Stand-in for the host (Minecraft 1.20.1): the single-player server inside the client.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    @Override
    public boolean m_6982_() {
        return false;
    }
}
