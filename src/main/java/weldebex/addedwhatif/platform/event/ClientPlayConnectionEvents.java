package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;
import weldebex.addedwhatif.platform.network.PacketSender;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Client connection hooks in the Fabric shape. Each field is one shared list, and every listener
 * in it is called on each join or leave.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    /** Fired when the client has joined a world; the sender sends to the server. */
    public static final Event<Join> JOIN = new Event<>();

    /** Fired when the client leaves a world. */
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    @FunctionalInterface
    public interface Join {
        /**
         * The sender given here sends to the server, not to other players.
         */
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
