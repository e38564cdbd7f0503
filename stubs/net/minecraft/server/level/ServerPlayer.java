// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

/** The server's copy of a logged-in player. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    private final List<Component> received = new CopyOnWriteArrayList<>();
    private Entity camera = this;

    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    /** Switches the game mode and its abilities; false when already in it. */
    public boolean m_143403_(GameType gameType) {
        // No Forge game-mode event is posted, unlike Forge's player.
        if (f_8941_.m_9290_() == gameType) {
            return false;
        }
        f_8941_.set(gameType);
        gameType.m_46398_(m_150110_());
        return true;
    }

    public Entity m_8954_() {
        return camera;
    }

    /** Views the world through another entity; null means the player's own eyes. */
    public void m_9213_(Entity entity) {
        camera = entity == null ? this : entity;
    }

    /** Moves to a place in any level; a move to another level takes the player out of the old one. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            ServerLevel from = m_284548_();
            from.removeEntity(this);
            setLevel(level);
            level.addPlayer(this);
        }
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** A chat line from the server to this player. */
    public void m_213846_(Component message) {
        received.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Action-bar text is stored with a prefix; Minecraft shows it above the hotbar, not in
        // chat.
        received.add(actionBar ? Component.m_237113_("[action bar] ").m_7220_(message) : message);
    }

    /** Every message this player has been sent, oldest first. */
    public List<Component> receivedMessages() {
        return received;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, server, m_284548_(), server.m_129944_(m_36316_()), m_5446_());
    }
}
