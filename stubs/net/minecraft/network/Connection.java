// Stand-in for net.minecraft.network.Connection (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * The link between a player's client and the server. Both ends live in this JVM, so one object
 * serves both sides: it knows the server's player and whether a client is attached at all (a
 * player joined by a test without a client has none).
 */
public class Connection {
    private final boolean client;
    private ServerPlayer serverPlayer;

    public Connection(boolean client) {
        this.client = client;
    }

    public boolean hasClient() {
        return client;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void setServerPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }
}
