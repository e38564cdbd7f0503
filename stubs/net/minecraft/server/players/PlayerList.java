// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players on the server and the operators among them. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> ops = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Logs a player in: it joins its level and Forge's logged-in event is posted. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.m_284548_().addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: Forge's logged-out event is posted, then it leaves its level. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    /** Makes the player an operator at the server's operator level. */
    public void m_5749_(GameProfile profile) {
        ops.put(profile.getId(), server.m_7022_());
    }

    /** The permission level of that profile: its operator level, or 0. */
    public int permissionLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    /** Sends a system message to every player, in chat or above the hotbar. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            if (overlay) {
                player.m_5661_(message, true);
            } else {
                player.m_213846_(message);
            }
        }
    }
}
