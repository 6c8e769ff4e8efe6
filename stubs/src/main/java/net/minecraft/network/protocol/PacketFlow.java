// Stand-in for the host (Minecraft 1.20.1): a packet's direction.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
