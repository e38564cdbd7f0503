// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
        connection.setServerPlayer(player);
    }
}
