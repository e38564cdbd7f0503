package weldebex.addedwhatif.platform.network;

import weldebex.addedwhatif.Addedwhatif;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Single Forge {@link SimpleChannel} for every AWiF custom payload. One channel carries a
 * {@link Payload} holding the logical channel ResourceLocation + raw bytes, and dispatch is routed
 * by id.
 *
 * The payload type is registered in {@link #bootstrap()} exactly once.
 */
public final class AwifNetwork {

    private AwifNetwork() {
    }

    private static final String VERSION = "1";

    /**
     * Client and server must report the same VERSION string, or Forge rejects the connection for
     * this channel; bump VERSION whenever the Payload wire format changes.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Addedwhatif.id("main"),
            () -> VERSION,
            version -> VERSION.equals(version),
            version -> VERSION.equals(version));

    private static boolean bootstrapped = false;

    /** Registers the single payload codec. Repeated calls do nothing. */
    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        // The flag is set before registration, so a failing registerMessage is never retried by a
        // later call.
        bootstrapped = true;
        // Discriminator 0 is the only message id on this channel; every logical channel shares it
        // and is told apart by Payload.id.
        CHANNEL.<Payload>registerMessage(0,
                Payload.class,
                Payload::encode,
                Payload::decode,
                Payload::handle);
    }

    /** Copies every readable byte from {@code buf} into a fresh array without moving its reader index. */
    public static byte[] drain(FriendlyByteBuf buf) {
        byte[] data = new byte[buf.readableBytes()];
        // An absolute getBytes leaves readerIndex untouched, so the caller's buffer can still be
        // read afterwards.
        buf.getBytes(buf.readerIndex(), data);
        return data;
    }

    /** Wraps raw payload bytes in a buffer for the receiver. */
    public static FriendlyByteBuf wrap(byte[] data) {
        return PacketByteBufs.wrap(data);
    }

    /** The logical channel id carried by {@code payload}. */
    public static ResourceLocation channelOf(Payload payload) {
        return payload.id();
    }

}
