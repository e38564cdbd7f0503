// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command, where, and with which permission level; feedback goes back to it. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Component displayName;

    public CommandSourceStack(Entity entity, MinecraftServer server, ServerLevel level, int permissionLevel,
            Component displayName) {
        this.entity = entity;
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.displayName = displayName;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    /** The player running the command, or null when it is not a player. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    /**
     * Tells the source; with broadcast, the other operators are told too, as the real admin
     * feedback is.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        tell(text);
        // Ignores the sendCommandFeedback and logAdminCommands rules, which Minecraft checks
        // before broadcasting.
        if (broadcast) {
            Component notice = Component.m_237113_("[" + displayName.getString() + ": ").m_7220_(text).m_130946_("]")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != entity && server.m_129944_(player.m_36316_()) >= 2) {
                    player.m_213846_(notice);
                }
            }
        }
    }

    public void m_81352_(Component message) {
        tell(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            server.m_213846_(message);
        }
    }
}
