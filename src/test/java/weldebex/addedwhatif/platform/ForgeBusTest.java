/*
 * Starts a game and posts Forge events to it, checking that the mod's listeners register its
 * commands, that those commands refuse a player without operator rights, and that damage is
 * cancelled for an entity carrying the "addedwhatif_kai" tag. All three tests share the static
 * game and its player. The damage test removes the tag in a finally block so the player is left
 * untagged for the other tests.
 */
package weldebex.addedwhatif.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forge events reach the mod's Fabric-style listeners through ForgeBus. */
class ForgeBusTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void registerCommandsEventBuildsTheModsCommandsThatThenAnswer() throws CommandSyntaxException {
        // A fresh dispatcher holds only what the event's listeners register, so finding
        // awifvillagers proves the event was delivered to them.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        game.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {}));
        assertNotNull(dispatcher.getRoot().getChild("awifvillagers"));

        ServerPlayer player = game.player();
        // Runs through this dispatcher as the launcher's player; the reply is the last message
        // that player received.
        assertEquals(1, dispatcher.execute("awifvillagers reload", player.m_20203_()));
        List<Component> messages = player.receivedMessages();
        // getString keeps the leading formatting prefix, so the expected text includes it.
        assertEquals("§aAddedWhatIf villager config reloaded.", messages.get(messages.size() - 1).getString());
    }

    @Test
    void commandsThatNeedOperatorsRefuseOtherPlayers() {
        ServerPlayer guest = game.join("Guest");
        // A rejected requirement is reported as an unknown command, with any detail after that
        // text, hence the startsWith check and result 0.
        assertEquals(0, game.run(guest, "awifvillagers reload"));
        List<Component> messages = guest.receivedMessages();
        assertTrue(messages.get(messages.size() - 1).getString().startsWith("Unknown or incomplete command"));
    }

    @Test
    void aDeniedAttackIsCanceledBeforeTheHealthDrops() {
        ServerPlayer player = game.player();
        player.m_20049_("addedwhatif_kai");
        DamageSource generic = player.m_9236_().m_269111_().m_269264_();
        try {
            float before = player.m_21223_();
            // While tagged, the call returns false and the value read beforehand is unchanged, so
            // the attack is cancelled before any health is lost.
            assertFalse(player.m_6469_(generic, 5.0F));
            assertEquals(before, player.m_21223_());
        } finally {
            // Removing the tag in finally keeps a failed assertion from leaving the shared player
            // tagged.
            player.m_20137_("addedwhatif_kai");
        }
        assertTrue(player.m_6469_(generic, 5.0F));
        // Untagged, the same 5.0 now lands; 15.0 is what remains when the hit comes off a health
        // of 20.0.
        assertEquals(15.0F, player.m_21223_());
    }
}
