// Stand-in for the host (Minecraft 1.20.1): a packet handled by a listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
