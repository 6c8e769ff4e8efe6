/*
 * Hooks the network connection at the start of packet receipt and at the start of packet sending,
 * and reports each packet with its direction to the trace logger.
 */
package me.jellysquid.mods.sodium.mixin.features.network;

import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

import org.mibevia.embeddium.network.PacketTraceLogger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts each packet that arrives on, or leaves through, the connection.
 */
@Mixin(Connection.class)
public class ConnectionMixin {
    /**
     * The direction this connection receives packets in, as the host stores it; both hooks derive
     * their direction label from it.
     */
    @Shadow
    @Final
    private PacketFlow f_129467_;

    @Inject(method = "channelRead0", at = @At("HEAD"))
    private void embeddium$traceInbound(ChannelHandlerContext context, Packet<?> packet, CallbackInfo ci) {
        PacketTraceLogger.inbound(packet, this.f_129467_);
    }

    @Inject(method = "m_129512_", at = @At("HEAD"))
    private void embeddium$traceOutbound(Packet<?> packet, CallbackInfo ci) {
        // Outgoing packets travel the other way, so the flow is flipped: a connection receiving
        // CLIENTBOUND packets sends SERVERBOUND ones, and the reverse.
        PacketTraceLogger.outbound(packet, this.f_129467_ == PacketFlow.CLIENTBOUND ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND);
    }
}
