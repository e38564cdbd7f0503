package weldebex.addedwhatif.platform.network;

import weldebex.addedwhatif.Addedwhatif;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side receiver registry: {@code registerGlobalReceiver} stores a
 * {@link PlayChannelHandler} keyed by logical channel id, and {@link #dispatch} routes an incoming
 * {@link Payload} to it. The {@link FriendlyByteBuf} is built at dispatch time.
 *
 * <p>Server-side: reached from {@link Payload#handle} when {@code context.getSender() != null}.
 */
public final class ServerPlayNetworking {

    private ServerPlayNetworking() {
    }

    /**
     * Separate from the client map, so one id can have both a C2S and an S2C receiver.
     */
    private static final Map<ResourceLocation, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    /** Registers the single C2S receiver for {@code channel}. Last registration wins. */
    public static void registerGlobalReceiver(ResourceLocation channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    /** Convenience send on the server side: drains {@code buf} and routes via the single {@link AwifNetwork#CHANNEL}. */
    public static void send(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
        // A null player makes the send a silent no-op rather than an exception.
        if (player == null) {
            return;
        }
        // The buffer is drained at send time, so a caller changing it afterwards does not affect
        // the packet.
        AwifNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Payload(channel, AwifNetwork.drain(buf)));
    }

    /**
     * Whether {@code player}'s client has this mod's channel. The check is made for the single
     * {@link AwifNetwork#CHANNEL} as a whole, not per logical {@code channel}.
     */
    public static boolean canSend(ServerPlayer player, ResourceLocation channel) {
        // A player without a connection, such as one not yet logged in or already gone, reports
        // false.
        if (player == null || player.f_8906_ == null) {
            return false;
        }
        try {
            return AwifNetwork.CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Routes {@code msg} to its registered receiver, if any. Package-private dispatch entry. */
    static void dispatch(ServerPlayer player, Payload msg) {
        PlayChannelHandler handler = RECEIVERS.get(msg.id());
        if (handler == null) {
            return; // unknown channel: ignore
        }
        MinecraftServer server = player.m_20194_();
        // No server means the player is not attached to a running world, so the payload is
        // dropped.
        if (server == null) {
            return;
        }
        FriendlyByteBuf buf = AwifNetwork.wrap(msg.data());
        // Replies are bound to the player who sent the incoming payload.
        PacketSender responder = (channel, outBuf) -> ServerPlayNetworking.send(player, channel, outBuf);
        try {
            // Like the client side, the handler runs on the calling thread, with no hop to the
            // server thread; handlers must schedule world access themselves.
            handler.receive(server, player, player.f_8906_, buf, responder);
        } catch (Throwable t) {
            // One malformed/misbehaving payload must not crash the server — swallow + warn.
            Addedwhatif.LOGGER.warn("[net] server receiver for {} threw", msg.id(), t);
        }
    }

    /** Server C2S handler contract. */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, ServerPlayer player, ServerGamePacketListenerImpl connection,
                FriendlyByteBuf buf, PacketSender sender);
    }
}
