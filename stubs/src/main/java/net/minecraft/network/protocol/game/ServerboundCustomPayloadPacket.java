// Stand-in for the host (Minecraft 1.20.1) with Forge's index: a mod channel packet to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public class ServerboundCustomPayloadPacket implements Packet<Object> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;
    private final int index;

    public ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data, int index) {
        this.identifier = identifier;
        this.data = data;
        this.index = index;
    }

    public ResourceLocation m_179589_() {
        return this.identifier;
    }

    public int getIndex() {
        return this.index;
    }

    public FriendlyByteBuf getInternalData() {
        return this.data;
    }
}
