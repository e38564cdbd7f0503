// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** The player this client controls; its game mode is the one the server gave it. */
public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    private GameType gameType() {
        // Reads the server player; Minecraft reads the client's player-list entry.
        ServerPlayer server = connection.m_104910_().serverPlayer();
        return server == null ? GameType.SURVIVAL : server.f_8941_.m_9290_();
    }

    @Override
    public boolean m_5833_() {
        return gameType() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return gameType() == GameType.CREATIVE;
    }

    /** One client tick of this player; the flight and dash mixins hook its start. */
    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    /** Shows the message in this client's chat or above the hotbar. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        minecraft.receive(actionBar ? Component.m_237113_("[action bar] ").m_7220_(message) : message);
    }
}
