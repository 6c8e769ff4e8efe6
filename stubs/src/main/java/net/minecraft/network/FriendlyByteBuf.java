// Stand-in for the host (Minecraft 1.20.1): the packet buffer, over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Minecraft's FriendlyByteBuf extends netty's ByteBuf; this stub wraps one and exposes only a few
 * methods.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public int readerIndex() {
        return this.source.readerIndex();
    }

    public FriendlyByteBuf readerIndex(int index) {
        this.source.readerIndex(index);
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        int position = 0;
        byte current;
        do {
            current = this.source.readByte();
            value |= (current & 0x7F) << position++ * 7;
            if (position > 5) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) == 0x80);
        return value;
    }
}
