// Stand-in for net.minecraftforge.network.simple.SimpleChannel (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * One mod channel. Both sides live in this JVM: a message is encoded with its codec, decoded again
 * and the copy handed to the other side's handler, with the sending player as sender when it went
 * to the server and none when it came from the server.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
        if (byIndex.putIfAbsent(index, codec) != null) {
            throw new IllegalArgumentException("discriminator " + index + " is already taken on " + name);
        }
        byType.put(type, codec);
    }

    /** Sends to the client of each target player; players with no client of this mod get nothing. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Connection connection = player.f_8906_ == null ? null : player.f_8906_.f_9742_;
            if (isRemotePresent(connection)) {
                deliver(message, null);
            }
        }
    }

    /** Sends from this JVM's client to the server, as the client's own player. */
    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        Connection connection = client == null || client.m_91403_() == null ? null : client.m_91403_().m_104910_();
        if (connection == null || connection.serverPlayer() == null) {
            throw new IllegalStateException("no connection to a server");
        }
        deliver(message, connection.serverPlayer());
    }

    /** Whether the other end of the connection has this channel at an accepted version. */
    public boolean isRemotePresent(Connection connection) {
        // Tests this side's own version against both predicates; Forge instead checks the channels
        // the remote end announced.
        return connection != null && connection.hasClient()
                && clientAccepts.test(version.get()) && serverAccepts.test(version.get());
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(codec.index());
        codec.encoder().accept(message, buf);
        Codec<M> received = (Codec<M>) byIndex.get((int) buf.readUnsignedByte());
        M copy = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the caller's thread; Forge runs it on the network thread.
        received.handler().accept(copy, () -> context);
    }
}
