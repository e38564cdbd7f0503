package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;
import weldebex.addedwhatif.platform.network.PacketSender;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Server-side connection hooks. The handler passed to a listener is the one for the player who
 * joined or left.
 */
public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    /** Fired when a player has logged in; the sender sends to that player only. */
    public static final Event<Join> JOIN = new Event<>();

    /** Fired when a player logs out. */
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    @FunctionalInterface
    public interface Join {
        /**
         * Whatever is sent through this sender reaches only the player who joined.
         */
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
