package weldebex.addedwhatif.platform.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

public final class PacketByteBufs {
    private PacketByteBufs() {}

    /** An empty, growable buffer to write a payload into. */
    public static FriendlyByteBuf create() {
        // Grows as the payload is written, so no size needs to be known in advance.
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /** A buffer that reads the given bytes, without copying them. */
    public static FriendlyByteBuf wrap(byte[] data) {
        // The array is shared, so changing it after this call changes what is read.
        return new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
    }
}
