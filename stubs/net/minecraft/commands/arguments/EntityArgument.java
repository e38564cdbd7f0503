// Stand-in for net.minecraft.commands.arguments.EntityArgument (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.commands.arguments;

import java.util.Collection;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** A player selector argument: a name, or @a, @p, @r, @s. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw new CommandSyntaxException("Missing selector type", reader.getString(), start);
            }
            char kind = reader.peek();
            reader.skip();
            // Only these four letters pass here, and nothing after the letter is read; the game
            // also parses @e and then refuses it for a player argument, and it reads bracketed
            // options such as [distance=..5].
            if ("aprs".indexOf(kind) < 0) {
                throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader.getString(), start);
            }
            return new EntitySelector(kind, null);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException("Expected a player name or selector", reader.getString(), start);
        }
        return new EntitySelector('n', name);
    }

    /** The players the argument picks; none found is an error, as in the real game. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }
}
