package weldebex.addedwhatif;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** What a player was last told, as the tests read it. */
public final class Messages {
    private Messages() {}

    public static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        // Throws when the player has been told nothing yet, because the index is then -1.
        return messages.get(messages.size() - 1).getString();
    }
}
