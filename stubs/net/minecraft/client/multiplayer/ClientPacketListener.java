// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

/** The client's end of its connection to the server. */
public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection m_104910_() {
        return connection;
    }
}
