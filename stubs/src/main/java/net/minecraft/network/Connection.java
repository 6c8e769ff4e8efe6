// Stand-in for the host (Minecraft 1.20.1): a connection; channelRead0 is where a packet arrives and
// m_129512_ (send) where one leaves. The stand-in keeps the packets that arrive instead of a network channel.
package net.minecraft.network;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow f_129467_;
    public final List<Packet<?>> received = new ArrayList<>();

    public Connection(PacketFlow receiving) {
        this.f_129467_ = receiving;
    }

    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        this.received.add(packet);
    }

    /** The network side hands a packet that arrived to the connection. */
    public void receive(Packet<?> packet) {
        this.channelRead0(null, packet);
    }

    public void m_129512_(Packet<?> packet) {
    }
}
