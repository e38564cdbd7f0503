package weldebex.addedwhatif.platform.network;

import weldebex.addedwhatif.Addedwhatif;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side receiver registry: {@code registerGlobalReceiver} stores a
 * {@link PlayChannelHandler} keyed by logical channel id, and {@link #dispatch} routes an incoming
 * {@link Payload} to it on the client. The {@link FriendlyByteBuf} is built at dispatch time.
 *
 * <p>Client-only: reached through {@link ClientNetworkBridge} on the client dist.
 */
public final class ClientPlayNetworking {

    private ClientPlayNetworking() {
    }

    /**
     * ConcurrentHashMap allows registration and network-thread lookup to overlap without extra
     * locking.
     */
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    /** Registers the single S2C receiver for {@code channel}. Last registration wins. */
    public static void registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    /** Convenience send on the client side: drains {@code buf} and forwards to the server. */
    public static void send(ResourceLocation channel, FriendlyByteBuf buf) {
        // Only the currently readable bytes are sent; bytes before readerIndex are not included.
        AwifNetwork.CHANNEL.sendToServer(new Payload(channel, AwifNetwork.drain(buf)));
    }

    /**
     * Whether the server has this mod's channel. The check is made for the single
     * {@link AwifNetwork#CHANNEL} as a whole, not per logical {@code channel}.
     */
    public static boolean canSend(ResourceLocation channel) {
        Minecraft client = Minecraft.m_91087_();
        // With no world joined the connection is null, so nothing can be sent.
        if (client == null || client.m_91403_() == null) {
            return false;
        }
        try {
            return AwifNetwork.CHANNEL.isRemotePresent(client.m_91403_().m_104910_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Routes {@code msg} to its registered receiver, if any. Package-private dispatch entry. */
    static void dispatch(Payload msg) {
        PlayChannelHandler handler = RECEIVERS.get(msg.id());
        if (handler == null) {
            // Payloads for unregistered ids are dropped silently, with no reply to the sender.
            return; // unknown channel: ignore
        }
        Minecraft client = Minecraft.m_91087_();
        if (client == null) {
            return;
        }
        FriendlyByteBuf buf = AwifNetwork.wrap(msg.data());
        // Replies from a client handler always go to the server, whatever channel the handler
        // passes.
        PacketSender responder = ClientPlayNetworking::send;
        try {
            // The handler runs on whatever thread Payload.handle was called on, since nothing here
            // enqueues work; the listener may be null when no connection exists.
            handler.receive(client, client.m_91403_(), buf, responder);
        } catch (Throwable t) {
            // A throwing handler is logged and swallowed so that one bad payload cannot break the
            // client's packet processing.
            Addedwhatif.LOGGER.warn("[net] client receiver for {} threw", msg.id(), t);
        }
    }

    /** Client S2C handler contract. */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(Minecraft client, ClientPacketListener listener, FriendlyByteBuf buf, PacketSender sender);
    }
}
